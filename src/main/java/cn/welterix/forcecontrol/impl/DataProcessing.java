/*
 * Holds the list of selectable force sensors and gathers their readings from the daemon over
 * XML-RPC. start opens a facade, sends the daemon the host, the chosen sensor's company id and the
 * port, then queues a loop on a shared worker thread. Every 500 ms that loop fetches a message
 * plus two comma-separated value strings, parses the first six values of each into reused arrays,
 * and notifies the listeners. stop clears the running flag, which ends the loop.
 */
package cn.welterix.forcecontrol.impl;

import cn.welterix.robot.commons.lang.SystemUtils;
import cn.welterix.robot.commons.lang.WaitUtils;
import cn.welterix.robot.commons.lang.thread.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Executor;

import org.apache.xmlrpc.XmlRpcException;

/**
 *
 * Data processing layer
 *
 */
public class DataProcessing {

    /**
     * Static, so every instance shares one worker thread; a second start queues its polling loop
     * until the previous loop has exited.
     */
    private static Executor operationThread = ThreadPoolUtils.newSingleThreadExecutor("ForceControl-pool");

    private final int count = 6;
    private final int XmlRpcPort = 4664;
    private final Vector model;
    private final String[] hostItems = {"127.0.0.1", "6.0.0.9"};
    private double[] actualTCPForce = new double[count];
    private double[] forceRawWrench = new double[count];
    private boolean isRunning = true;
    private String message = "";
    private List<DataChangedListener> listenerList = new ArrayList<>();
    private XmlRpcMyDaemonFacade xmlRpcMyDaemonFacade;

    public DataProcessing() {
        model = new Vector<>();
        // Index 0 is a null placeholder meaning no sensor; start leaves companyId at -1 for it,
        // the same id ELITE carries. For example, selectIndex 3 picks KUN_WEI_EX and sends id 5.
        model.addElement(null);
        model.addElement(
                new SensorType(Company.ELITE, Company.ELITE.toString(), "CSF", BaudRate.B0));
        model.addElement(new SensorType(Company.KUN_WEI, "KUNWEI", "KWR75", BaudRate.B460800));
        model.addElement(new SensorType(Company.KUN_WEI_EX, "KUNWEIEX", "KWR75EX", BaudRate.B115200));
        model.addElement(
                new SensorType(Company.LINK_TOUCH_ST, "LinkTouchST", "ST-6-200-10", BaudRate.B115200));
        model.addElement(
                new SensorType(Company.LINK_TOUCH_LT, "LinkTouchLT", "LT-6-170-6", BaudRate.B115200));
        model.addElement(new SensorType(Company.SRI, "SRI", "SRI-1", BaudRate.B115200));
        model.addElement(new SensorType(Company.XJC, "XJC-6F-D80", "H28-A", BaudRate.B115200));
        model.addElement(new SensorType(Company.XJC_XD, "XJC-6F-XD80", "H32-J", BaudRate.B115200));
        model.addElement(new SensorType(Company.AIDIN_ROBOTICS, "AIDIN ROBOTICS", "AFT200-D80-R",
                BaudRate.B115200));
        model.addElement(new SensorType(Company.ROBOTIQ_FT300S, "ROBOTIQ_FT300S", "FT300S", BaudRate.B19200));
    }

    public Vector getModel() {
        return model;
    }

    public boolean isRunning() {
        return isRunning;
    }

    /**
     * Start data acquisition, the initial configuration of the sensor model
     *
     * @param selectIndex
     * @param portName
     */
    public void start(int selectIndex, String portName) {
        // On a robot, aarch64 uses hostItems[0] and any other architecture uses hostItems[1]; off
        // the robot the host is always hostItems[0].
        String host = SystemUtils.isRobot() ? (System.getProperty("os.arch").equals("aarch64") ? hostItems[0] : hostItems[1])
                : hostItems[0];
        Object obj = model.get(selectIndex);
        int companyId = -1;
        if (obj instanceof SensorType) {
            SensorType sensorType = (SensorType) obj;
            companyId = sensorType.getCompany().getId();
        }
        isRunning = true;
        try {
            // The facade itself always connects to hostItems[0] on XmlRpcPort; the chosen host is
            // only passed as the first argument to setConfig.
            xmlRpcMyDaemonFacade = new XmlRpcMyDaemonFacade(hostItems[0], XmlRpcPort);
            WaitUtils.pause(1000);
            xmlRpcMyDaemonFacade.setConfig(host, companyId, portName);
            operationThread.execute(() -> {
                while (isRunning) {
                    try {
                        message = xmlRpcMyDaemonFacade.getMessage();
                        String actualTCPForceStr = xmlRpcMyDaemonFacade.getActualTCPForce();
                        String forceRawWrenchStr = xmlRpcMyDaemonFacade.getFtRawWrench();
                        String[] actualTCPForceArr = actualTCPForceStr.split(",");
                        String[] forceRawWrenchArr = forceRawWrenchStr.split(",");
                        // Values are copied only when both replies split into at least six fields.
                        // Otherwise, as with "1,2,3", the arrays keep their previous values but
                        // listeners are still notified. Fields after the sixth are ignored.
                        for (int i = 0; actualTCPForceArr.length >= count && forceRawWrenchArr.length >= count
                                && i < count; i++) {
                            // A non-numeric field throws NumberFormatException, which the
                            // XmlRpcException handler does not catch, so it ends this polling
                            // task.
                            actualTCPForce[i] = Double.parseDouble(actualTCPForceArr[i]);
                            forceRawWrench[i] = Double.parseDouble(forceRawWrenchArr[i]);
                        }
                        notifyDataChanged();
                        WaitUtils.pause(500);
                    } catch (XmlRpcException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (XmlRpcException e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        // The loop reads this flag only at the top of each pass, so one more poll may finish after
        // stop.
        isRunning = false;
    }

    /**
     * Returns the live array that the polling thread overwrites in place, so callers see its
     * values change between reads.
     */
    public double[] getActualTCPForce() {
        return actualTCPForce;
    }

    public double[] getForceRawWrench() {
        return forceRawWrench;
    }

    public void addDataChangedListener(DataChangedListener dataChangedListener) {
        listenerList.add(dataChangedListener);
    }

    public void removeDataChangedListener(DataChangedListener dataChangedListener) {
        listenerList.remove(dataChangedListener);
    }

    public void removeAllDataChangedListener() {
        listenerList.clear();
    }

    public String getMessage() {
        return message;
    }

    private void notifyDataChanged() {
        // Listeners are called on the polling thread, not on the thread that registered them.
        listenerList.forEach(dataChangedListener -> dataChangedListener.onDataChanged());
    }
}
