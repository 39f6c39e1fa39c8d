/*
 * Configuration node that stores the selected sensor index, the auto-activation flag and the port
 * name in the data model. Every model change queues a background loop that drives the daemon from
 * the robot's power and safety state. When auto activation is on and a sensor is selected, the
 * loop stops any running daemon and waits for power on with no emergency stop. It then starts the
 * daemon, runs the sensor enable script, and starts data acquisition once the daemon reports
 * running. Next it watches until power drops or an emergency stop occurs, stops the daemon and
 * acquisition, and repeats. contributionDestruction sets the flag that ends the loop.
 */
package cn.welterix.forcecontrol.impl;

import cn.welterix.robot.commons.lang.SystemUtils;
import cn.welterix.robot.commons.lang.WaitUtils;
import cn.welterix.robot.commons.lang.thread.ThreadPoolUtils;
import cn.welterix.robot.plugin.contribution.configuration.ConfigurationAPIProvider;
import cn.welterix.robot.plugin.contribution.configuration.ConfigurationNodeContribution;
import cn.welterix.robot.plugin.contribution.daemon.DaemonContribution;
import cn.welterix.robot.plugin.domain.data.DataModelWrapper;
import cn.welterix.robot.plugin.domain.robotstate.RobotMode;
import cn.welterix.robot.plugin.domain.robotstate.SafetyMode;
import cn.welterix.robot.plugin.domain.script.ScriptWriter;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public class ForceControlContribution implements ConfigurationNodeContribution {
    private final ForceControlNodeView view;
    private final ConfigurationAPIProvider configurationApiProvider;
    private final String SELECT_INDEX = "selectIndex";
    private final String AUTO_ACTIVATION = "autoActivation";
    private final String PORT_NAME = "portName";
    private final DataModelWrapper model;
    private final ForceControlDaemonServiceImpl forceControlDaemonService;
    /**
     * Static single thread: each onModelChanged queues another loop, which runs only after the
     * current loop returns. A loop returns only when auto activation is off, no sensor is
     * selected, or the node is destroyed.
     */
    private static final Executor executor = ThreadPoolUtils.newSingleThreadExecutor("ForceControl-tmp-pool");
    /**
     * Set by contributionDestruction and read by the executor thread at each wait step to end the
     * loop.
     */
    private boolean isDestruction = false;

    public ForceControlContribution(ConfigurationAPIProvider configurationApiProvider,
                                    ForceControlNodeView view,
                                    DataModelWrapper model,
                                    ForceControlDaemonServiceImpl forceControlDaemonService) {
        this.model = model;
        this.view = view;
        this.forceControlDaemonService = forceControlDaemonService;
        this.configurationApiProvider = configurationApiProvider;
    }

    @Override
    public void onViewOpen() {
        // Gives the view this contribution before registering its state listener; onViewClose
        // removes only the listener.
        view.onViewOpen(this);
        view.registerStateListener();
    }

    @Override
    public void onViewClose() {
        view.unRegisterStateListener();
    }

    public DataModelWrapper getModel() {
        return model;
    }

    /**
     * Contributes no script lines.
     */
    @Override
    public void generateScript(ScriptWriter writer) {

    }

    public void setSelectIndex(int item) {
        getModel().set(SELECT_INDEX, item);
    }

    public int getSelectIndex() {
        return getModel().getInteger(SELECT_INDEX);
    }

    public void setAutoActivation(boolean b) {
        getModel().set(AUTO_ACTIVATION, b);
    }

    public boolean getAutoActivation() {
        return getModel().getBoolean(AUTO_ACTIVATION);
    }

    public void setPortName(String portName) {
        // Null or empty names are ignored, so a stored port name cannot be cleared through this
        // setter.
        if (portName == null || portName.isEmpty()) {
            return;
        }
        getModel().set(PORT_NAME, portName);
    }

    public String getPortName() {
        String portName = getModel().getString(PORT_NAME);
        if (portName == null || portName.isEmpty()) {
            // When nothing is stored, falls back to ttyTCI0 on the robot and ttyUSB0 elsewhere;
            // the fallback is not written to the model.
            return SystemUtils.isRobot() ? "ttyTCI0" : "ttyUSB0";
        }
        return portName;
    }

    @Override
    public void onModelChanged() {
        // The submitted loop cycles through start, watch and stop until the settings turn it off
        // or the node is destroyed.
        executor.execute(() -> {
            while (!isDestruction) {
                // Only run when auto activation is on and a sensor is selected
                if (getAutoActivation() && getSelectIndex() > 0) {
                    // A daemon that is already running is stopped first, so each cycle starts it
                    // fresh.
                    if (DaemonContribution.State.RUNNING.equals(forceControlDaemonService.getDaemon().getState())) {
                        forceControlDaemonService.getDaemon().stop();
                    }
                    // Wait until the robot is powered on and not emergency stopped
                    while (RobotMode.POWER_ON.getId() > configurationApiProvider.getRobotStateApiProvider()
                            .getRobotMode()
                            .getId()
                            || SafetyMode.ROBOT_EMERGENCY_STOP
                            .equals(configurationApiProvider.getRobotStateApiProvider()
                                    .getSafetyMode())
                            || SafetyMode.SYSTEM_EMERGENCY_STOP
                            .equals(configurationApiProvider.getRobotStateApiProvider()
                                    .getSafetyMode())) {

                        // Checked inside the wait so destruction ends the task even while the
                        // robot stays powered off.
                        if (isDestruction) {
                            return;
                        }
                        WaitUtils.pause(1000);
                    }
                    // Reached only after power is on and no emergency stop is active.
                    forceControlDaemonService.getDaemon().start();
                    // Get force sensor model name
                    SensorType sensorType =
                            (SensorType) forceControlDaemonService.getDataProcessing()
                                    .getModel()
                                    .get(getSelectIndex());
                    // Enable the external force sensor input unless ELITE is selected
                    String enableArg = sensorType.getCompany() != Company.ELITE ? "True" : "False";
                    // Run the force sensor enable script
                    configurationApiProvider.getRpcService()
                            .runSecScript("ft_enable_func",
                                    stringBuilder -> stringBuilder.append("ft_rtsi_input_enable(" +
                                            enableArg +
                                            ", sensor_mass=0.0, sensor_measuring_offset=[0.0, 0" +
                                            ".0, 0.0], sensor_cog=[0.0, 0.0, 0.0])"));
                    // Wait up to 30 seconds, starting data acquisition once the daemon is running
                    WaitUtils.until(() -> {
                        // Polled by WaitUtils.until. If the daemon is not running within 30
                        // seconds, data acquisition is not started in this cycle, but the watch
                        // loop below still runs.
                        if (DaemonContribution.State.RUNNING.equals(forceControlDaemonService.getDaemon()
                                .getState())) {
                            // Start data acquisition with the selected sensor and port
                            forceControlDaemonService.getDataProcessing()
                                    .start(getSelectIndex(),
                                            getPortName());
                            return true;
                        }
                        return false;
                    }, 30, TimeUnit.SECONDS);

                    // Watches while the robot mode id is at least POWER_ON's, checking every 3
                    // seconds; the loop exits when power drops below that level or an emergency
                    // stop occurs.
                    while (RobotMode.POWER_ON.getId() <= configurationApiProvider.getRobotStateApiProvider()
                            .getRobotMode()
                            .getId()) {
                        if (isDestruction) {
                            return;
                        }
                        // Emergency stop detected
                        if (SafetyMode.SYSTEM_EMERGENCY_STOP.equals(configurationApiProvider.getRobotStateApiProvider()
                                .getSafetyMode()) || SafetyMode.ROBOT_EMERGENCY_STOP
                                .equals(configurationApiProvider.getRobotStateApiProvider().getSafetyMode())) {
                            // Program stop daemon
                            break;
                        }
                        WaitUtils.pause(3000);
                    }
                    // Stop the daemon
                    if (DaemonContribution.State.RUNNING.equals(forceControlDaemonService.getDaemon()
                            .getState())) {
                        // Data processing is stopped only together with a running daemon. The
                        // outer loop then re-reads the settings and either restarts the cycle or
                        // returns.
                        forceControlDaemonService.getDaemon().stop();
                        // stop the data parse
                        forceControlDaemonService.getDataProcessing().stop();
                    }
                } else {
                    // Returning here frees the shared executor for any queued loop.
                    return;
                }
            }
        });
    }

    @Override
    public void contributionDestruction() {
        // Set before the listeners are removed; the running loop notices it only at its next
        // check.
        isDestruction = true;
        view.unRegisterStateListener();
        // Clears every listener on the shared DataProcessing, not only this view's.
        forceControlDaemonService.getDataProcessing().removeAllDataChangedListener();
    }
}
