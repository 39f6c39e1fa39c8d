/*
 * Shows live force/torque readings in a navbar view: two panels of six read-only fields, one for
 * TCP force and one for the raw sensor wrench, plus a time-series chart of the TCP force. The
 * constructor takes the DataProcessing from the daemon service and wraps updateForceData as a
 * listener; openView registers it and closeView removes it, so readings arrive only while the view
 * is open. Each notification hops onto the Swing event thread, reads both arrays and writes them
 * into the fields and chart series. buildUI must run before the first notification, because it
 * fills the field and series arrays that updateForceData writes to.
 */
package cn.welterix.forcecontrol.impl;

import cn.welterix.forcecontrol.impl.resource.ResourceSupport;
import cn.welterix.robot.plugin.contribution.navbar.NavbarContribution;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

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

public class ForceNavbarContributionImpl implements NavbarContribution {
    private final ResourceBundle resourceBundle;
    /**
     * Four fixed decimals with English symbols, so the separator is always a dot whatever the
     * default locale; e.g. 1.5 becomes "1.5000" and 0.00012 becomes "0.0001".
     */
    private final DecimalFormat df = new DecimalFormat("#0.0000",
            new DecimalFormatSymbols(Locale.ENGLISH));

    /**
     * Index 0 to 5 maps to Fx, Fy, Fz, Mx, My, Mz in all three arrays; they stay empty until
     * buildUI fills them.
     */
    private JTextField[] tcpForceTextField = new JTextField[6];
    private JTextField[] sensorTextField = new JTextField[6];
    private TimeSeries[] timeSeries = new TimeSeries[6];

    private DataChangedListener dataChangedListener;
    private DataProcessing dataProcessing;

    public ForceNavbarContributionImpl(ForceControlDaemonServiceImpl forceControlDaemonService) {
        resourceBundle = ResourceSupport.getDefaultResourceBundle();
        dataProcessing = forceControlDaemonService.getDataProcessing();
        // Kept in a field so the same listener instance is passed to both add and remove; a fresh
        // method reference in closeView would be a different object.
        dataChangedListener = this::updateForceData;
    }

    @Override
    public void buildUI(JPanel parent) {
        parent.setLayout(new GridBagLayout());
        parent.setPreferredSize(new Dimension(650, 400));

        GridBagConstraintsFactory gbc = new GridBagConstraintsFactory();
        gbc.setDefaultInsets(new Insets(5, 5, 5, 5));

        // Each data panel fills the array passed to it, and createTimeSeriesChart fills
        // timeSeries, so after buildUI every array read by updateForceData is populated.
        parent.add(initDataPanel(tcpForceTextField, resourceBundle.getString("Inside")),
                gbc.createExpandingHorizontal(0, 0, 1, 1));
        parent.add(initDataPanel(sensorTextField, resourceBundle.getString("Sensor")),
                gbc.createExpandingHorizontal(1, 0, 1, 1));

        parent.add(createTimeSeriesChart(), gbc.createExpanding(0, 1, 2, 2));
    }

    private JPanel initDataPanel(JTextField[] textFields, String name) {
        JPanel jPanel = new JPanel();
        jPanel.setLayout(new GridBagLayout());
        jPanel.setBorder(new LineBorder(Color.LIGHT_GRAY, 1));

        GridBagConstraintsFactory gbc = new GridBagConstraintsFactory();
        gbc.setDefaultInsets(new Insets(0, 5, 5, 5));

        // New fields replace whatever the array held, so a second buildUI leaves updates going
        // only to the newest panels.
        textFields[0] = new JTextField();
        textFields[1] = new JTextField();
        textFields[2] = new JTextField();
        textFields[3] = new JTextField();
        textFields[4] = new JTextField();
        textFields[5] = new JTextField();

        JLabel label = new JLabel(name);
        label.setHorizontalAlignment(JLabel.CENTER);
        jPanel.add(label, gbc.createExpandingHorizontal(0, 0, 2, 1));
        // The label order here fixes which array index shows which axis and must match the series
        // order in createDataset.
        jPanel.add(createPanel(textFields[0], "Fx:", "N"), gbc.createCollapsing(0, 1, 1, 1));
        jPanel.add(createPanel(textFields[1], "Fy:", "N"), gbc.createCollapsing(0, 2, 1, 1));
        jPanel.add(createPanel(textFields[2], "Fz:", "N"), gbc.createCollapsing(0, 3, 1, 1));
        jPanel.add(createPanel(textFields[3], "Mx:", "N·m"), gbc.createCollapsing(1, 1, 1, 1));
        jPanel.add(createPanel(textFields[4], "My:", "N·m"), gbc.createCollapsing(1, 2, 1, 1));
        jPanel.add(createPanel(textFields[5], "Mz:", "N·m"), gbc.createCollapsing(1, 3, 1, 1));

        return jPanel;
    }

    private JPanel createPanel(JTextField component, String name, String unit) {
        // Disabled so the fields are display only; the initial "0.00" has two decimals while
        // updates use the four-decimal df format.
        component.setEnabled(false);
        // Equal preferred, minimum and maximum sizes pin the field at 70 by 32 so BoxLayout does
        // not stretch it.
        component.setPreferredSize(new Dimension(70, 32));
        component.setMinimumSize(new Dimension(70, 32));
        component.setMaximumSize(new Dimension(70, 32));
        component.setText("0.00");
        JPanel forcePanel = new JPanel();
        forcePanel.setLayout(new BoxLayout(forcePanel, BoxLayout.X_AXIS));
        forcePanel.setOpaque(false);
        
        JLabel nameLabel = new JLabel(name);
        nameLabel.setPreferredSize(new Dimension(35, 32));
        nameLabel.setMinimumSize(new Dimension(35, 32));
        forcePanel.add(nameLabel);
        
        forcePanel.add(Box.createHorizontalStrut(10));
        forcePanel.add(component);
        forcePanel.add(Box.createHorizontalStrut(10));
        
        JLabel unitLabel = new JLabel(unit);
        unitLabel.setPreferredSize(new Dimension(60, 32));
        unitLabel.setMaximumSize(new Dimension(60, 32));
        forcePanel.add(unitLabel);
        
        return forcePanel;
    }

    private Component createTimeSeriesChart() {
        // Empty title and axis labels; the three flags turn the legend on and tooltips and URLs
        // off.
        final JFreeChart result = ChartFactory.createTimeSeriesChart("", "", "", createDataset(),
                true, false, false);
        result.setBackgroundPaint(Color.white);
        final XYPlot plot = result.getXYPlot();

        setXYPlot(plot);

        ChartPanel chartPanel = new ChartPanel(result);

        chartPanel.setDisplayToolTips(true);
        chartPanel.setEnabled(false);
        return chartPanel;
    }

    private void setXYPlot(XYPlot plot) {
        plot.setDomainGridlinePaint(Color.LIGHT_GRAY);
        plot.setRangeGridlinePaint(Color.LIGHT_GRAY);

        XYItemRenderer itemRenderer = plot.getRenderer();
        plot.setDomainPannable(true);
        plot.setRangePannable(true);

        // Shape markers are enabled only for a line-and-shape renderer; any other renderer keeps
        // its defaults.
        if (itemRenderer instanceof XYLineAndShapeRenderer) {
            XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer) itemRenderer;
            renderer.setDefaultShapesVisible(true);
            renderer.setDefaultShapesFilled(true);
        }
    }

    private void updateForceData() {
        // Returns before queueing any work when there is no data source.
        if (dataProcessing == null)
            return;
        // Swing components must be touched on the event thread; the arrays are read inside the
        // runnable, so the values shown are those current when it runs, not at notification time.
        SwingUtilities.invokeLater(() -> {
            double[] tcpForce = dataProcessing.getActualTCPForce();
            double[] rawWrench = dataProcessing.getForceRawWrench();

            // The length checks sit in the loop condition, so if either array has fewer than six
            // entries nothing is updated; only TCP force is charted, the raw wrench goes to the
            // fields alone.
            for (int i = 0; tcpForce.length >= 6
                    && rawWrench.length >= 6 && i < 6; i++) {
                tcpForceTextField[i].setText(df.format(tcpForce[i]));
                sensorTextField[i].setText(df.format(rawWrench[i]));
                // The point is stamped with the current millisecond; addOrUpdate overwrites rather
                // than duplicates when two updates land in the same millisecond.
                this.timeSeries[i]
                        .addOrUpdate(new Millisecond(), tcpForce[i]);
            }
        });
    }

    private XYDataset createDataset() {
        TimeSeriesCollection dataset = new TimeSeriesCollection();

        timeSeries[0] = new TimeSeries("Fx");
        timeSeries[1] = new TimeSeries("Fy");
        timeSeries[2] = new TimeSeries("Fz");
        timeSeries[3] = new TimeSeries("Mx");
        timeSeries[4] = new TimeSeries("My");
        timeSeries[5] = new TimeSeries("Mz");

        // Each series keeps at most 30 points; adding a 31st drops the oldest, so the chart
        // scrolls.
        timeSeries[0].setMaximumItemCount(30);
        timeSeries[1].setMaximumItemCount(30);
        timeSeries[2].setMaximumItemCount(30);
        timeSeries[3].setMaximumItemCount(30);
        timeSeries[4].setMaximumItemCount(30);
        timeSeries[5].setMaximumItemCount(30);

        // Added in index order so the chart's series index matches the array index.
        dataset.addSeries(timeSeries[0]);
        dataset.addSeries(timeSeries[1]);
        dataset.addSeries(timeSeries[2]);
        dataset.addSeries(timeSeries[3]);
        dataset.addSeries(timeSeries[4]);
        dataset.addSeries(timeSeries[5]);

        return dataset;
    }

    @Override
    public void openView() {
        dataProcessing.addDataChangedListener(dataChangedListener);
    }

    @Override
    public void closeView() {
        dataProcessing.removeDataChangedListener(dataChangedListener);
    }

    /**
     * Asks the host to show this view as a floating window.
     */
    public ViewDisplayMode getViewDisplayType() {
        return ViewDisplayMode.FLOATING_WINDOW;
    }

}
