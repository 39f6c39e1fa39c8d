/*
 * Builds and drives a Swing configuration screen for a six-axis force sensor: a settings column
 * (sensor choice, port, auto activation, start and stop), two read-only readouts and a live line
 * chart. buildUI must run before onViewOpen, because onViewOpen writes into the combo boxes, check
 * box and port field that initConfigPanel creates, and it stores the contribution that the control
 * listeners write settings into. The start and stop buttons drive the daemon of the daemon
 * service. The daemon's state callback then starts or stops the data processing object and toggles
 * the controls, and each data-changed callback from that object schedules a refresh of the fields
 * and chart on the Swing event thread.
 */
package cn.welterix.forcecontrol.impl;

import cn.welterix.forcecontrol.impl.resource.ImageHelper;
import cn.welterix.forcecontrol.impl.resource.ResourceSupport;
import cn.welterix.robot.commons.lang.ImageUtils;
import cn.welterix.robot.commons.lang.SystemUtils;
import cn.welterix.robot.plugin.contribution.configuration.ConfigurationViewAPIProvider;
import cn.welterix.robot.plugin.contribution.configuration.SwingConfigurationNodeView;
import cn.welterix.robot.plugin.contribution.daemon.DaemonContribution;
import cn.welterix.robot.plugin.contribution.daemon.DaemonStateListener;
import cn.welterix.robot.plugin.ui.model.BaseKeyboardCallback;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.time.Millisecond;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYDataset;

public class ForceControlNodeView implements SwingConfigurationNodeView<ForceControlContribution> {
    private final ResourceBundle resourceBundle;
    private final ConfigurationViewAPIProvider configurationViewApiProvider;
    private final ForceControlDaemonServiceImpl forceControlDaemonService;
    /**
     * Green and red copies of the same LED image, both passed a scale of 25, shown beside the
     * state text for running and stopped.
     */
    private final ImageIcon runIcon = ImageUtils.changeColorAndScale(ImageHelper.loadImage("led.png"),
        Color.GREEN, 25D);
    private final ImageIcon stopIcon = ImageUtils.changeColorAndScale(ImageHelper.loadImage("led.png"),
        Color.RED, 25D);

    /**
     * At least one integer digit and exactly four decimals, with English symbols so the separator
     * is always a dot; for example -1.5 becomes -1.5000 and 0.123456 becomes 0.1235.
     */
    private final DecimalFormat df = new DecimalFormat("#0.0000",
        new DecimalFormatSymbols(Locale.ENGLISH));

    private JLabel stateLabel;
    private JCheckBox checkBox;
    /**
     * Fixed choices for the host combo box; onViewOpen picks index 1 or 0 from platform checks and
     * then disables the box.
     */
    private String[] hostItems = {"127.0.0.1", "203.0.113.9"};
    private JComboBox ipComboBox;
    private JTextField portName;
    private JComboBox companyComboBox;
    private JButton startButton;
    private JButton stopButton;
    private JLabel messageLabel;

    private DaemonStateListener listener;
    private DataChangedListener dataChangedListener;
    /**
     * Six entries each, indexed Fx, Fy, Fz, Mx, My, Mz; the fields are created by initDataPanel
     * and written by updateForceData.
     */
    private JTextField[] tcpForceTextField = new JTextField[6];
    private JTextField[] sensorTextField = new JTextField[6];

    private DataProcessing dataProcessing;

    /**
     * Last non-empty message shown, so a repeated identical message is neither printed again nor
     * set on the label again.
     */
    private String lastMessage = "";
    /**
     * Series for the six TCP force values, created in createDataset; only the TCP values are
     * charted, not the raw sensor wrench.
     */
    private TimeSeries[] timeSeries = new TimeSeries[6];
    /**
     * Set in onViewOpen; the combo box, check box, port field and start button listeners all write
     * settings into it.
     */
    private ForceControlContribution contribution;

    /**
     * Creates the view of the force control configuration node.
     *
     * @param configurationViewApiProvider the configuration view api provider
     * @param forceControlDaemonService the daemon service supplying the sensor data
     */
    public ForceControlNodeView(ConfigurationViewAPIProvider configurationViewApiProvider,
                                ForceControlDaemonServiceImpl forceControlDaemonService) {
        this.forceControlDaemonService = forceControlDaemonService;
        this.configurationViewApiProvider = configurationViewApiProvider;

        resourceBundle = ResourceSupport.getDefaultResourceBundle();
        dataProcessing = this.forceControlDaemonService.getDataProcessing();
        // Both callbacks are kept in fields so that unRegisterStateListener can remove the very
        // same instances that registerStateListener added; a newly built lambda would not match on
        // removal.
        listener = this::updateState;
        dataChangedListener = () -> updateForceData();
    }
    /**
     * Builds the ui and adds all the elements to the given panel.
     *
     * @param jPanel the parent panel
     */
    @Override
    public void buildUI(JPanel jPanel, ForceControlContribution configurationContribution) {
        jPanel.setLayout(new GridBagLayout());

        GridBagConstraintsFactory gbc = new GridBagConstraintsFactory();
        gbc.setDefaultInsets(new Insets(0,5,5,5));

        jPanel.add(initConfigPanel(),gbc.createExpandingHorizontal(0,0,1,1));
        jPanel.add(initDataPanel(tcpForceTextField,resourceBundle.getString("Inside")),gbc.createExpandingHorizontal(1,0,1,1));
        jPanel.add(initDataPanel(sensorTextField,resourceBundle.getString("Sensor")),gbc.createExpandingHorizontal(2,0,1,1));
        // The chart must be built here because createDataset fills the timeSeries array that
        // updateForceData indexes.
        jPanel.add(createTimeSeriesChart(),gbc.createExpanding(0,1,3,2));
    }

    /**
     * Creates six fresh text fields inside the caller's array, so the arrays passed from buildUI
     * are filled here; the first three rows are forces in N, the last three moments in N·m.
     */
    private JPanel initDataPanel(JTextField[] textFields,String name){
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        panel.setBorder(new LineBorder(Color.LIGHT_GRAY,1));
        GridBagConstraintsFactory gbc = new GridBagConstraintsFactory();
        gbc.setDefaultInsets(new Insets(0,5,5,5));

        textFields[0] = new JTextField();
        textFields[1] = new JTextField();
        textFields[2] = new JTextField();
        textFields[3] = new JTextField();
        textFields[4] = new JTextField();
        textFields[5] = new JTextField();

        JLabel label = new JLabel(name);
        label.setHorizontalAlignment(SwingConstants.CENTER);
        panel.add(label,gbc.createExpandingHorizontal(0,0,1,1));
        panel.add(createPanel(textFields[0],"Fx:","N"),gbc.createCollapsing(0,1,1,1));
        panel.add(createPanel(textFields[1],"Fy:","N"),gbc.createCollapsing(0,2,1,1));
        panel.add(createPanel(textFields[2],"Fz:","N"),gbc.createCollapsing(0,3,1,1));
        panel.add(createPanel(textFields[3],"Mx:","N·m"),gbc.createCollapsing(0,4,1,1));
        panel.add(createPanel(textFields[4],"My:","N·m"),gbc.createCollapsing(0,5,1,1));
        panel.add(createPanel(textFields[5],"Mz:","N·m"),gbc.createCollapsing(0,6,1,1));

        return panel;
    }

    private JPanel createPanel(JTextField component, String name, String unit) {
        // The field only displays values, so it is disabled; equal preferred, minimum and maximum
        // sizes keep the BoxLayout row from stretching it.
        component.setEnabled(false);
        component.setPreferredSize(new Dimension(100,32));
        component.setMinimumSize(new Dimension(100,32));
        component.setMaximumSize(new Dimension(100,32));
        component.setText("0.00");

        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel,BoxLayout.X_AXIS));
        panel.setOpaque(false);
        JLabel nameLabel = new JLabel(name);
        nameLabel.setPreferredSize(new Dimension(35,32));
        nameLabel.setMinimumSize(new Dimension(35,32));
        panel.add(nameLabel);
        panel.add(Box.createHorizontalStrut(10));
        panel.add(component);
        panel.add(Box.createHorizontalStrut(10));
        JLabel unitLabel = new JLabel(unit);
        unitLabel.setPreferredSize(new Dimension(60,32));
        unitLabel.setMaximumSize(new Dimension(60,32));
        panel.add(unitLabel);
        return panel;
    }

    private JPanel initConfigPanel(){
        JPanel jPanel = new JPanel();
        jPanel.setBorder(new LineBorder(Color.LIGHT_GRAY,1));
        jPanel.setLayout(new GridBagLayout());
        GridBagConstraintsFactory gbc = new GridBagConstraintsFactory();

        gbc.setDefaultInsets(new Insets(0, 5, 5, 5));
        JLabel companyLabel = new JLabel(resourceBundle.getString("Company"));
        companyComboBox = new JComboBox();
        companyComboBox.setRenderer(new ItemRenderer());
        // Without a data processing object the model stays empty, so getSelectedIndex returns -1
        // and the start button treats that as no sensor chosen.
        if(dataProcessing != null){
            companyComboBox.setModel(new DefaultComboBoxModel<>(dataProcessing.getModel()));
        }

        JLabel modelsLabel = new JLabel(resourceBundle.getString("Models"));
        JTextField modelsTextField = new JTextField();

        JLabel baudRateLabel = new JLabel(resourceBundle.getString("BaudRate"));
        JTextField baudRateTextField = new JTextField();
        modelsTextField.setEnabled(false);
        baudRateTextField.setEnabled(false);

        // Every selection change, including the one onViewOpen makes, saves the index into the
        // contribution; a sensor entry clears the red warning border and shows its models and baud
        // rate, any other entry blanks both fields.
        companyComboBox.addActionListener(e -> {
            Object selectedItem = companyComboBox.getSelectedItem();
            contribution.setSelectIndex(companyComboBox.getSelectedIndex());
            if (selectedItem instanceof SensorType) {
                companyComboBox.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY, 1));
                SensorType sensorType = (SensorType) selectedItem;
                modelsTextField.setText(sensorType.getModels());
                baudRateTextField.setText(sensorType.getBaudRate().name());
            } else {
                modelsTextField.setText("");
                baudRateTextField.setText("");
            }

        });


        ipComboBox = new JComboBox(hostItems);
        ipComboBox.setPreferredSize(new Dimension(200,40));

        JLabel portNameLabel = new JLabel(resourceBundle.getString("PortName"));
        // On the robot the port field gets one default device name and stays editable; elsewhere
        // another default is shown and the field is disabled.
        portName = new JTextField(SystemUtils.isRobot()?"ttyTCI0":"ttyUSB0");
        portName.setEnabled(SystemUtils.isRobot());
        portName.setPreferredSize(new Dimension(100,40));

        stateLabel = new JLabel(resourceBundle.getString("stopped"));
        stateLabel.setPreferredSize(new Dimension(200,40));

        checkBox = new JCheckBox(resourceBundle.getString("autoActivation"));

        startButton = new JButton(resourceBundle.getString("start"));
        startButton.setPreferredSize(new Dimension(160,40));
        startButton.setMinimumSize(new Dimension(160,40));
        startButton.setMaximumSize(new Dimension(160,40));
        checkBox.addActionListener(e -> contribution.setAutoActivation(checkBox.isSelected()));

        // Clicking the port field opens the platform letter keyboard prefilled with the current
        // text; only confirming with OK updates both the field and the contribution.
        portName.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                super.mouseClicked(e);
                configurationViewApiProvider.getConfigurationAPIProvider().getComponentHubService().
                        getKeyboardService().showLetterKeyboard(portName.getText(), "", new BaseKeyboardCallback<String>(){
                            @Override
                            public void onOk(String value) {
                                portName.setText(value);
                                contribution.setPortName(value);
                            }
                        });
            }
        });

        // With index 0 or -1 the combo box gets a red border and the index is saved, whether or
        // not the daemon runs; with a sensor chosen while the daemon already runs, nothing
        // happens.
        startButton.addActionListener(e -> {
            DaemonContribution.State state = forceControlDaemonService.getDaemon().getState();
            if(state == DaemonContribution.State.RUNNING || companyComboBox.getSelectedIndex() <= 0){
                if(companyComboBox.getSelectedIndex() <= 0){
                    companyComboBox.setBorder(BorderFactory.createLineBorder(Color.RED, 1));
                    contribution.setSelectIndex(companyComboBox.getSelectedIndex());
                }
            }else {
                Object selectedItem = companyComboBox.getSelectedItem();
                contribution.setSelectIndex(companyComboBox.getSelectedIndex());
                if (selectedItem instanceof SensorType) {
                    SensorType sensorType = (SensorType) selectedItem;
                    // The script argument is False for ELITE sensors and True for all others, and
                    // the script is sent before the daemon is started.
                    String enableArg = sensorType.getCompany()==Company.ELITE?"False":"True";
                    configurationViewApiProvider.getConfigurationAPIProvider().getRpcService()
                            .runSecScript("ft_enable_func",stringBuilder -> {
                                stringBuilder.append("ft_rtsi_input_enable(" + enableArg + ", sensor_mass=0.0, sensor_measuring_offset=[0.0, 0.0, 0.0], sensor_cog=[0.0, 0.0, 0.0])");
                            });
                }
                // Starting the daemon does not start reading by itself; updateState starts the
                // data processing once the daemon reports RUNNING.
                forceControlDaemonService.getDaemon().start();
            }
        });

        stopButton = new JButton(resourceBundle.getString("stop"));
        stopButton.setPreferredSize(new Dimension(160,40));
        stopButton.setMinimumSize(new Dimension(160,40));
        stopButton.setMaximumSize(new Dimension(160,40));
        // Stop acts only while the daemon runs: it sends the same script with False, then stops
        // the daemon, whose state callback stops the data processing.
        stopButton.addActionListener(e -> {
            DaemonContribution.State state = forceControlDaemonService.getDaemon().getState();
            if(state == DaemonContribution.State.RUNNING){
                configurationViewApiProvider.getConfigurationAPIProvider().getRpcService()
                        .runSecScript("ft_enable_func",stringBuilder -> {
                            stringBuilder.append("ft_rtsi_input_enable(False, sensor_mass=0.0, sensor_measuring_offset=[0.0, 0.0, 0.0], sensor_cog=[0.0, 0.0, 0.0])");
                        });
                forceControlDaemonService.getDaemon().stop();
            }
        });

        messageLabel = new JLabel();

        // Add all elements to the panel
        jPanel.add(stateLabel, gbc.createCollapsing(0,0,1, 1));
        jPanel.add(checkBox, gbc.createCollapsing(1,0,1, 1));
        jPanel.add(companyLabel, gbc.createCollapsing(0,1,1, 1));
        jPanel.add(companyComboBox, gbc.createCollapsing(1,1,1, 1));
        jPanel.add(modelsLabel, gbc.createCollapsing(0,2,1, 1));
        jPanel.add(modelsTextField, gbc.createCollapsing(1,2,1, 1));
        jPanel.add(baudRateLabel, gbc.createCollapsing(0,3,1, 1));
        jPanel.add(baudRateTextField, gbc.createCollapsing(1,3,1, 1));
        jPanel.add(portNameLabel, gbc.createCollapsing(0,4,1, 1));
        jPanel.add(portName, gbc.createCollapsing(1,4,1, 1));
        jPanel.add(startButton, gbc.createCollapsing(0,5,1, 1));
        jPanel.add(stopButton, gbc.createCollapsing(1,5,1, 1));
        jPanel.add(messageLabel, gbc.createCollapsing(0,6,4, 1));

        return jPanel;
    }

    /**
     * Values are read inside invokeLater, so the fields, the series and lastMessage are only
     * touched on the event thread and show the values current when the task runs.
     */
    private void updateForceData(){
        if(dataProcessing == null) return;

        SwingUtilities.invokeLater(() -> {
            String message = dataProcessing.getMessage();
            double[] tcpForce = dataProcessing.getActualTCPForce();
            double[] rawWrench = dataProcessing.getForceRawWrench();

            // Both arrays must hold at least six values, otherwise the body never runs and neither
            // readout nor chart changes; values past index 5 are ignored.
            for(int i = 0; tcpForce.length >= 6 && rawWrench.length >= 6 && i < 6; i++) {
                tcpForceTextField[i].setText(df.format(tcpForce[i]));
                sensorTextField[i].setText(df.format(rawWrench[i]));

                // addOrUpdate keys the point by the current millisecond, so two updates in the
                // same millisecond replace one point instead of adding two; with the limit of 30,
                // the oldest point drops off.
                timeSeries[i].addOrUpdate(new Millisecond(), tcpForce[i]);
            }

            // An empty message leaves the label unchanged; a new message is printed once and set
            // as HTML text.
            if(!message.isEmpty()){
                if(!message.equals(lastMessage)){
                    lastMessage = message;
                    System.out.println(message);
                    messageLabel.setText("<html>" + message + "</html>");
                }
            }
        });
    }

    /**
     * On RUNNING, reading starts with the selected combo index and the port text; any other state
     * counts as stopped and stops reading. Controls are toggled in both cases.
     */
    private void updateState(DaemonContribution.State state) {
        if( state == DaemonContribution.State.RUNNING) {
            int selectedIndex = companyComboBox.getSelectedIndex();
            dataProcessing.start(selectedIndex,portName.getText());
            updateUI(true);
        } else {
            dataProcessing.stop();
            updateUI(false);
        }
    }

    private void updateUI(boolean isRunning) {
        // Start, port, check box and sensor choice are usable only while stopped, and stop only
        // while running.
        stateLabel.setText(resourceBundle.getString(isRunning ? "running" : "stopped"));
        stateLabel.setIcon(isRunning ? runIcon : stopIcon);
        startButton.setEnabled(!isRunning);
        stopButton.setEnabled(isRunning);
        portName.setEnabled(!isRunning);
        checkBox.setEnabled(!isRunning);
        companyComboBox.setEnabled(!isRunning);
    }

    /**
     * Binds the view to the given contribution and refreshes the controls from its settings.
     */
    public void onViewOpen(ForceControlContribution contribution) {
        // The contribution is stored first because setSelectedIndex below fires the combo
        // listener, which writes into it.
        this.contribution = contribution;
        // Index 1 only on the robot when the architecture is not aarch64, otherwise index 0.
        ipComboBox.setSelectedIndex(SystemUtils.isRobot() &&
                !System.getProperty("os.arch").equals("aarch64") ? 1 : 0);
        ipComboBox.setEnabled(false);
        checkBox.setSelected(this.contribution.getAutoActivation());
        // The saved index must lie between -1 and the model size minus one, or setSelectedIndex
        // throws IllegalArgumentException.
        companyComboBox.setSelectedIndex(this.contribution.getSelectIndex());
        portName.setText(this.contribution.getPortName());
        updateUI(forceControlDaemonService.getDaemon().getState() == DaemonContribution.State.RUNNING);
    }

    /**
     * Must be balanced by unRegisterStateListener, which contributionViewDestruction calls.
     */
    void registerStateListener(){
        forceControlDaemonService.getDaemon().addDaemonStateListener(listener);
        dataProcessing.addDataChangedListener(dataChangedListener);
    }

    void unRegisterStateListener(){
        forceControlDaemonService.getDaemon().removeDaemonStateListener(listener);
        if(dataProcessing != null){
            dataProcessing.removeDataChangedListener(dataChangedListener);
        }
    }

    /**
     * Shows the company name for sensor entries and a localized prompt for any other value,
     * including null when nothing is selected.
     */
    class ItemRenderer extends BasicComboBoxRenderer {
        @Override
        public Component getListCellRendererComponent(JList list, Object value,
                                                      int index, boolean isSelected,
                                                      boolean cellHasFocus) {
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

            if (value instanceof SensorType) {
                SensorType item = (SensorType) value;
                setText(item.getCompanyName());
            } else {
                setText(resourceBundle.getString("select"));
            }
            return this;
        }
    }

    /**
     * Series are created in the order Fx to Mz so each series index matches the field index used
     * in updateForceData; each keeps at most 30 points.
     */
    private XYDataset createDataset() {
        TimeSeriesCollection dataset = new TimeSeriesCollection();
        timeSeries[0] = new TimeSeries("Fx");
        timeSeries[1] = new TimeSeries("Fy");
        timeSeries[2] = new TimeSeries("Fz");
        timeSeries[3] = new TimeSeries("Mx");
        timeSeries[4] = new TimeSeries("My");
        timeSeries[5] = new TimeSeries("Mz");

        timeSeries[0].setMaximumItemCount(30);
        timeSeries[1].setMaximumItemCount(30);
        timeSeries[2].setMaximumItemCount(30);
        timeSeries[3].setMaximumItemCount(30);
        timeSeries[4].setMaximumItemCount(30);
        timeSeries[5].setMaximumItemCount(30);

        dataset.addSeries(timeSeries[0]);
        dataset.addSeries(timeSeries[1]);
        dataset.addSeries(timeSeries[2]);
        dataset.addSeries(timeSeries[3]);
        dataset.addSeries(timeSeries[4]);
        dataset.addSeries(timeSeries[5]);
        return dataset;
    }

    private Component createTimeSeriesChart() {
        // Empty title and axis labels, legend on, tooltips and URLs off.
        JFreeChart timeSeriesChart = ChartFactory.createTimeSeriesChart("", "", "",
                createDataset(), true, false, false);
        timeSeriesChart.setBackgroundPaint(Color.white);
        XYPlot plot = timeSeriesChart.getXYPlot();
        setXYPlot(plot);
        ChartPanel chartPanel = new ChartPanel(timeSeriesChart);
        chartPanel.setDisplayToolTips(true);
        chartPanel.setEnabled(false);

        return chartPanel;
    }

    /**
     * Point markers are turned on only when the plot's renderer is a line-and-shape renderer;
     * other renderers keep their defaults.
     */
    private void setXYPlot(XYPlot plot){
        plot.setDomainGridlinePaint(Color.LIGHT_GRAY);
        plot.setRangeGridlinePaint(Color.LIGHT_GRAY);
        XYItemRenderer baseRenderer = plot.getRenderer();
        plot.setDomainPannable(true);
        plot.setRangePannable(true);
        if (baseRenderer instanceof XYLineAndShapeRenderer) {
            XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer) baseRenderer;
            renderer.setDefaultShapesVisible(true);
            renderer.setDefaultShapesFilled(true);
        }
    }

    /**
     * Detaches the daemon state listener and the data listener when the view is destroyed.
     */
    public void contributionViewDestruction() {
        unRegisterStateListener();
    }
}
