package cn.welterix.forcecontrol.impl;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

/**
 *
 * XML-RPC client of the force control daemon
 *
 */
public class XmlRpcMyDaemonFacade {
    private final XmlRpcClient client = new XmlRpcClient();

    public XmlRpcMyDaemonFacade(String host, int port) {
        XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
        try {
            config.setServerURL(new URL("http://" + host + ":" + port + "/RPC2"));
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
        client.setConfig(config);
    }

    /**
     * Tells the daemon the controller host, the sensor type id and the serial port to read
     */
    public void setConfig(String host, int companyId, String portName) throws XmlRpcException {
        client.execute("setConfig", new Object[]{host, companyId, portName});
    }

    public String getMessage() throws XmlRpcException {
        return call("getMessage");
    }

    /**
     * @return the force at the TCP as "fx,fy,fz,mx,my,mz"
     */
    public String getActualTCPForce() throws XmlRpcException {
        return call("getActualTCPForce");
    }

    /**
     * @return the raw wrench of the sensor as "fx,fy,fz,mx,my,mz"
     */
    public String getFtRawWrench() throws XmlRpcException {
        return call("getFtRawWrench");
    }

    private String call(String method) throws XmlRpcException {
        return String.valueOf(client.execute(method, new Object[0]));
    }
}
