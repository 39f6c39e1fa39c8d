/*
 * Stand-in for the force-control daemon (daemon/<arch>/ForceControl, not to be had) and its 6-axis sensor:
 * an XML-RPC server on 127.0.0.1:4664 with the methods XmlRpcMyDaemonFacade calls. The sensor is a text file
 * named after the port (e.g. ttyUSB0) in the folder the system property forcecontrol.devices names (default
 * stubs/devices); each line is "fx,fy,fz,mx,my,mz" and the last line is the current reading.
 */
package pendant;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.XmlRpcRequest;
import org.apache.xmlrpc.webserver.WebServer;

class ForceControlDaemon extends WebServer {
    static final int PORT = 4664;
    private volatile String portName;

    ForceControlDaemon() {
        super(PORT, InetAddress.getLoopbackAddress());
        getXmlRpcServer().setHandlerMapping(method -> this::execute);
    }

    /** Shuts the server and frees its port at once. */
    void stop() throws IOException {
        shutdown();
        serverSocket.close();
    }

    private Object execute(XmlRpcRequest request) throws XmlRpcException {
        switch (request.getMethodName()) {
            case "setConfig":
                portName = (String) request.getParameter(2);
                return true;
            case "getMessage":
                return readSensor() == null ? "Cannot open port " + portName : "Reading the sensor on port " + portName;
            case "getActualTCPForce":
                // the sensor sits at the TCP with zero mass and offset (as the enable script sets): the TCP force is the reading
            case "getFtRawWrench":
                String reading = readSensor();
                return reading == null ? "" : reading;
            default:
                throw new XmlRpcException("No such method: " + request.getMethodName());
        }
    }

    /** The last line of the port's device file, or null if it cannot be read. */
    private String readSensor() {
        Path device = Paths.get(System.getProperty("forcecontrol.devices", "stubs/devices"), String.valueOf(portName));
        try {
            List<String> lines = Files.readAllLines(device);
            return lines.isEmpty() ? "" : lines.get(lines.size() - 1).trim();
        } catch (IOException e) {
            return null;
        }
    }
}
