/* Stand-in for the teach pendant's SDK (not to be had): only the members the ForceControl plug-in calls. */
package cn.welterix.robot.plugin.domain.robotstate;

public enum SafetyMode {
    NORMAL,
    ROBOT_EMERGENCY_STOP,
    SYSTEM_EMERGENCY_STOP
}
