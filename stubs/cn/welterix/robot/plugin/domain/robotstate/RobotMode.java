/* Stand-in for the teach pendant's SDK (not to be had): only the members the ForceControl plug-in calls. */
package cn.welterix.robot.plugin.domain.robotstate;

/** The robot's mode; a mode whose id is below POWER_ON's is not powered. */
public enum RobotMode {
    POWER_OFF(3),
    POWER_ON(4);

    private final int id;

    RobotMode(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
