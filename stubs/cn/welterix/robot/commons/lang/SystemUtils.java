/* Stand-in for the teach pendant's SDK (not to be had): only the members the ForceControl plug-in calls. */
package cn.welterix.robot.commons.lang;

public final class SystemUtils {
    private SystemUtils() {
    }

    /** Whether this machine is a robot controller: this one is not. */
    public static boolean isRobot() {
        return false;
    }
}
