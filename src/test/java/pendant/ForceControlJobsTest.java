/*
 * Drives the force-control plug-in through its OSGi services and Swing screens. Each test gets a
 * fresh Pendant with the settings node already open in a panel, and a temporary device folder
 * whose ttyUSB0 file supplies the sensor readings. Scripts sent to the controller are recorded in
 * a list instead of printed. Tests find components by type, label text or icon and then poll with
 * waitFor or staysFor, since the daemon and the force polling change the screen from other
 * threads.
 */
package pendant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.welterix.forcecontrol.impl.DataProcessing;
import cn.welterix.forcecontrol.impl.ForceControlContribution;
import cn.welterix.forcecontrol.impl.ForceControlDaemonServiceImpl;
import cn.welterix.robot.commons.lang.WaitUtils;
import cn.welterix.robot.plugin.contribution.configuration.SwingConfigurationNodeService;
import cn.welterix.robot.plugin.contribution.daemon.DaemonContribution.State;
import cn.welterix.robot.plugin.contribution.daemon.DaemonService;
import cn.welterix.robot.plugin.contribution.navbar.NavbarContribution;
import cn.welterix.robot.plugin.domain.robotstate.RobotMode;
import cn.welterix.robot.plugin.domain.robotstate.SafetyMode;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

import org.jfree.chart.ChartPanel;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/** The plug-in's jobs, joined as the pendant stand-in joins them, with a device file of the test's own. */
class ForceControlJobsTest {
    /**
     * One reading as fx,fy,fz,mx,my,mz; the screen is expected to show each value with four
     * decimals, so 1.5 becomes "1.5000" and Fz 10.0 becomes "10.0000".
     */
    private static final String READING = "1.5,-2.25,10.0,0.125,-0.5,0.0625";
    /**
     * Tail shared by the enable and disable scripts, with zero sensor mass, measuring offset and
     * centre of gravity; tests prefix "ft_rtsi_input_enable(True" or "(False" to get the whole
     * expected script.
     */
    private static final String ENABLE = ", sensor_mass=0.0, sensor_measuring_offset=[0.0, 0.0, 0.0], "
            + "sensor_cog=[0.0, 0.0, 0.0])";

    /**
     * JUnit makes a new folder for each test, so a reading fed in one test never shows up in
     * another.
     */
    @TempDir
    Path devices;
    /**
     * Filled by whichever thread asks the controller to run a script and read by the test thread
     * while polling, hence a thread-safe list.
     */
    private final List<String> scripts = new CopyOnWriteArrayList<>();
    private Pendant pendant;
    private DataProcessing processing;
    private JPanel screen;

    @BeforeEach
    void startPendant() throws Exception {
        // Written first, so the device file already holds a reading before the plug-in can start
        // polling it.
        feed(READING);
        System.setProperty("forcecontrol.devices", devices.toString());
        pendant = new Pendant();
        // Replaces the printing RpcService so each script's text is kept in order; the script name
        // is ignored. It is set before openNode, because the node reaches the controller through
        // getRpcService, which returns this field.
        pendant.rpcService = (name, script) -> {
            StringBuilder text = new StringBuilder();
            script.accept(text);
            scripts.add(text.toString());
        };
        // Kept apart from pendant so that closePendant can still stop the polling after a test has
        // set pendant to null.
        processing = ((ForceControlDaemonServiceImpl) pendant.daemonService).getDataProcessing();
        screen = pendant.openNode();
    }

    @AfterEach
    void closePendant() throws Exception {
        // The registration test stops the framework itself and then nulls pendant, which would
        // make a second close fail.
        if (pendant != null) {
            pendant.close();
        }
        // the pendant's process ends here; Activator.stop leaves the polling to it
        processing.stop();
    }

    @Test
    void pluginRegistersItsServicesAndStopUnregistersThemAndStopsTheDaemon() throws Exception {
        BundleContext context = pendant.framework.getBundleContext();
        ServiceReference<DaemonService> daemonReference = context.getServiceReference(DaemonService.class);
        assertTrue(pendant.daemonService instanceof ForceControlDaemonServiceImpl);
        assertNotNull(pendant.nodeService);
        assertNotNull(pendant.navbarService);
        pendant.daemon.start();

        pendant.activator.stop(context);

        // OSGi returns null from getBundle once the service is unregistered, so this proves
        // Activator.stop removed the daemon service.
        assertNull(daemonReference.getBundle());
        assertNull(context.getServiceReference(SwingConfigurationNodeService.class));
        assertEquals(State.STOPPED, pendant.daemon.getState());
        pendant.framework.stop();
        pendant = null;
    }

    @Test
    void daemonServiceInstallsAndNamesTheExecutableOfThisArch() {
        // For example, with os.arch amd64 the expected folder is file:daemon/amd64/ and the
        // executable is file:daemon/amd64/ForceControl.
        String folder = "file:daemon/" + System.getProperty("os.arch") + "/";
        assertEquals(folder, pendant.daemon.installed.toString());
        assertEquals(folder + "ForceControl", pendant.daemonService.getExecutable().toString());
        assertEquals(pendant.daemon, ((ForceControlDaemonServiceImpl) pendant.daemonService).getDaemon());
    }

    @Test
    void settingsScreenOpensWithTheSavedSettings() {
        // The view is closed while the model changes, so the checks below show that onViewOpen
        // itself reloads the screen from the saved values.
        pendant.node.onViewClose();
        pendant.model.set("autoActivation", true);
        pendant.model.set("selectIndex", 3);
        pendant.model.set("portName", "ttyS3");

        pendant.node.onViewOpen();

        assertEquals("Force Control", pendant.nodeService.getTitle(Locale.ENGLISH));
        // The screen holds one check box and one combo box, so the first of each type found is the
        // one meant.
        assertTrue(find(screen, JCheckBox.class, box -> true).isSelected());
        assertEquals(3, find(screen, JComboBox.class, box -> true).getSelectedIndex());
        assertEquals("ttyS3", field(screen, "Port name").getText());
        JLabel state = stateLabel(screen);
        assertEquals("Stopped", state.getText());
        assertNotNull(state.getIcon());
    }

    @Test
    void choosingSensorShowsItsModelAndBaudRateAndSavesItsIndex() {

        find(screen, JComboBox.class, box -> true).setSelectedIndex(3);

        // Index 3 is expected to show the model KWR75EX and the BaudRate name B115200.
        assertEquals("KWR75EX", field(screen, "Models").getText());
        assertEquals("B115200", field(screen, "Baud rate").getText());
        assertEquals(3, pendant.model.getInteger("selectIndex"));
    }

    @Test
    void portNameFromTheKeyboardIsSavedUnlessEmpty() {
        JTextField port = field(screen, "Port name");
        ForceControlContribution node = (ForceControlContribution) pendant.node;

        // An empty answer leaves portName unset in the model, and the node falls back to ttyUSB0,
        // the same device file that feed writes.
        type(port, "");
        assertNull(pendant.model.getString("portName"));
        assertEquals("ttyUSB0", node.getPortName());

        type(port, "ttyS1");
        assertEquals("ttyS1", port.getText());
        assertEquals("ttyS1", node.getPortName());
    }

    @Test
    void startEnablesTheSensorInputAndShowsTheLiveForces() throws IOException {
        find(screen, JComboBox.class, box -> true).setSelectedIndex(2);

        button(screen, "Start").doClick();

        // Only the enable script is expected, with True for sensor index 2.
        assertEquals(List.of("ft_rtsi_input_enable(True" + ENABLE), scripts);
        waitFor(() -> "Running".equals(stateLabel(screen).getText()));
        // the screen fills Inside Fx first and Sensor Mz last
        waitFor(() -> "0.0625".equals(field(panel(screen, "Sensor"), "Mz:").getText()));
        assertEquals("1.5000", field(panel(screen, "Inside"), "Fx:").getText());
        // A label naming the port appears once the daemon's message has been read and shown.
        waitFor(() -> find(screen, JLabel.class, label -> label.getText().contains("ttyUSB0")) != null);
        assertTrue(find(screen, ChartPanel.class, chart -> true).getChart().getXYPlot().getDataset()
                .getItemCount(0) > 0);

        // The device file is appended to, so the new line becomes the current reading and the
        // fields follow it, e.g. Sensor Fx shows -3.0000.
        feed("-3.0,4.0,-5.5,0.25,0.75,-1.0");
        waitFor(() -> "-3.0000".equals(field(panel(screen, "Sensor"), "Fx:").getText()));
    }

    @Test
    void startNeedsASensorAndDisablesTheSensorInputForElite() {
        JComboBox<?> sensors = find(screen, JComboBox.class, box -> true);

        // With no sensor chosen, Start is expected to mark the combo box with a red border and do
        // nothing else.
        button(screen, "Start").doClick();
        assertEquals(Color.RED, ((LineBorder) sensors.getBorder()).getLineColor());
        assertEquals(State.STOPPED, pendant.daemon.getState());
        assertTrue(scripts.isEmpty());

        sensors.setSelectedIndex(1);
        button(screen, "Start").doClick();
        // Sensor index 1 gets a False enable script, yet the daemon still runs.
        assertEquals(List.of("ft_rtsi_input_enable(False" + ENABLE), scripts);
        assertEquals(State.RUNNING, pendant.daemon.getState());
    }

    @Test
    void stopDisablesTheSensorInputAndStopsDaemonAndPolling() {
        find(screen, JComboBox.class, box -> true).setSelectedIndex(4);
        button(screen, "Start").doClick();
        // the screen enables Stop after it shows "Running"
        waitFor(() -> button(screen, "Stop").isEnabled());

        button(screen, "Stop").doClick();

        // Index 0 holds the enable script from Start; index 1 must be the disable script sent by
        // Stop.
        assertEquals("ft_rtsi_input_enable(False" + ENABLE, scripts.get(1));
        assertEquals(State.STOPPED, pendant.daemon.getState());
        waitFor(() -> "Stopped".equals(stateLabel(screen).getText()) && !processing.isRunning());
    }

    @Test
    void autoActivationStartsTheDaemonOncePoweredOnAndStopsItOnEmergencyStop() {
        find(screen, JCheckBox.class, box -> true).doClick();
        find(screen, JComboBox.class, box -> true).setSelectedIndex(2);

        // Auto activation is on, but the robot is still POWER_OFF, so for about 1.5 s the daemon
        // must not start.
        staysFor(1500, () -> pendant.daemon.getState() == State.STOPPED);
        pendant.safetyMode = SafetyMode.SYSTEM_EMERGENCY_STOP;
        pendant.robotMode = RobotMode.POWER_ON;
        // Now powered but in an emergency stop, and the daemon still must not start.
        staysFor(1500, () -> pendant.daemon.getState() == State.STOPPED);

        pendant.safetyMode = SafetyMode.NORMAL;
        waitFor(() -> pendant.daemon.getState() == State.RUNNING);
        waitFor(() -> scripts.contains("ft_rtsi_input_enable(True" + ENABLE));

        // acquisition starts once, so the emergency stop is seen at the next 3 s check, not after the 30 s wait
        pendant.safetyMode = SafetyMode.ROBOT_EMERGENCY_STOP;
        // The 15 s limit leaves room for several 3 s checks, yet fails if the stop is only seen
        // after the 30 s wait.
        assertTrue(WaitUtils.until(() -> pendant.daemon.getState() == State.STOPPED, 15, TimeUnit.SECONDS));
    }

    @Test
    void forceMonitorShowsTheLiveForcesOnlyWhileOpen() throws IOException {
        JButton navbar = pendant.navbarButton();
        assertEquals("Force monitor", navbar.getText());
        assertNotNull(navbar.getIcon());
        NavbarContribution monitor = pendant.navbarService.createContribution();
        assertEquals(NavbarContribution.ViewDisplayMode.FLOATING_WINDOW, monitor.getViewDisplayType());
        JPanel window = new JPanel();
        // The window is built and opened as a navbar floating view would be, apart from the
        // settings screen.
        monitor.buildUI(window);
        monitor.openView();
        find(screen, JComboBox.class, box -> true).setSelectedIndex(2);
        button(screen, "Start").doClick();
        waitFor(() -> "10.0000".equals(field(panel(window, "Inside"), "Fz:").getText()));

        monitor.closeView();
        feed("-3.0,4.0,-5.5,0.25,0.75,-1.0");
        waitFor(() -> "-5.5000".equals(field(panel(screen, "Inside"), "Fz:").getText()));
        // After closeView the settings screen follows the new reading, but the window keeps
        // showing the old Fz.
        assertEquals("10.0000", field(panel(window, "Inside"), "Fz:").getText());
    }

    @Test
    void closingTheScreenAndDestroyingTheNodeRemoveListenersAndEndAutoActivation() {
        find(screen, JCheckBox.class, box -> true).doClick();
        find(screen, JComboBox.class, box -> true).setSelectedIndex(2);

        pendant.node.onViewClose();
        pendant.node.contributionDestruction();
        pendant.robotMode = RobotMode.POWER_ON;
        // After destruction, powering on must not start the daemon through auto activation.
        staysFor(2500, () -> pendant.daemon.getState() == State.STOPPED);

        List<State> told = new CopyOnWriteArrayList<>();
        // This listener is added only after destruction, so it proves the daemon really ran while
        // the screen's own listener stayed removed.
        pendant.daemon.addDaemonStateListener(told::add);
        pendant.daemon.start();
        waitFor(() -> told.contains(State.RUNNING));
        assertEquals("Stopped", stateLabel(screen).getText());
        // No enable script with True may have been sent after auto activation ended.
        assertFalse(scripts.stream().anyMatch(script -> script.contains("True")));
    }

    /** Appends a reading to the sensor's device file. */
    private void feed(String reading) throws IOException {
        Files.writeString(devices.resolve("ttyUSB0"), reading + "\n", StandardOpenOption.CREATE,
                StandardOpenOption.APPEND);
    }

    /** Clicks the field and answers the pendant's letter keyboard with the text. */
    private void type(JTextField field, String text) {
        // The pendant's keyboard service answers at once with the text. getComponentHubService
        // reads this field on each call, so the latest answer is used.
        pendant.keyboardService = (current, hint, callback) -> callback.onOk(text);
        // dispatchEvent delivers the click on the test thread, so the answer has been handled
        // before type returns.
        field.dispatchEvent(new MouseEvent(field, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
    }

    private static JLabel stateLabel(Container screen) {
        // The state label is the first label in the tree that carries an icon.
        return find(screen, JLabel.class, label -> label.getIcon() != null);
    }

    private static JButton button(Container screen, String text) {
        return find(screen, JButton.class, button -> text.equals(button.getText()));
    }

    /** The panel that holds the label with the text. */
    private static Container panel(Container screen, String label) {
        // Fails with a NullPointerException if no label has the text.
        return find(screen, JLabel.class, found -> label.equals(found.getText())).getParent();
    }

    /** The first text field after the label with the text, beside it in its panel. */
    private static JTextField field(Container scope, String label) {
        JLabel found = find(scope, JLabel.class, candidate -> label.equals(candidate.getText()));
        // Only siblings from the label onward are searched, so a field placed before the label is
        // skipped. If none follows, orElseThrow raises NoSuchElementException.
        List<Component> siblings = Arrays.asList(found.getParent().getComponents());
        return (JTextField) siblings.subList(siblings.indexOf(found), siblings.size()).stream()
                .filter(JTextField.class::isInstance).findFirst().orElseThrow();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
        // Depth-first search that tests a component before its children and returns the first
        // match in panel order, or null when nothing matches.
        for (Component component : root.getComponents()) {
            if (type.isInstance(component) && test.test((T) component)) {
                return (T) component;
            }
            if (component instanceof Container) {
                T found = find((Container) component, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void waitFor(BooleanSupplier condition) {
        // 45 s allows for the daemon start and the polling threads on a slow machine.
        assertTrue(WaitUtils.until(condition, 45, TimeUnit.SECONDS), "timed out");
    }

    private static void staysFor(long millis, BooleanSupplier condition) {
        // The condition is checked about every 50 ms, so 1500 ms gives some 30 checks; the test
        // fails at the first false.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            assertTrue(condition.getAsBoolean());
            WaitUtils.pause(50);
        }
    }
}
