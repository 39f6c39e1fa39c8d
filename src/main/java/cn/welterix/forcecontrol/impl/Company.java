package cn.welterix.forcecontrol.impl;

/**
 *
 * Force sensor manufacturers, with the sensor type id sent to the daemon
 *
 */
public enum Company {
    /**
     * The ids do not follow declaration order. getId, not ordinal(), is the value sent to the
     * daemon, and ELITE uses -1.
     */
    ELITE(-1),
    KUN_WEI(0),
    KUN_WEI_EX(5),
    LINK_TOUCH_ST(2),
    LINK_TOUCH_LT(4),
    SRI(3),
    XJC(1),
    AIDIN_ROBOTICS(6),
    XJC_XD(7),
    ROBOTIQ_FT300S(8);

    private int id;

    Company(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
