package cn.welterix.forcecontrol.impl;

/**
 *
 * Serial baud rates of the force sensors (B0: no serial port)
 *
 */
public enum BaudRate {
    B0,
    /**
     * The digits after B give the rate in bits per second.
     */
    B19200,
    B115200,
    B460800
}
