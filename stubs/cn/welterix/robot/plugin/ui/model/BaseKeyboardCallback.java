/* Stand-in for the teach pendant's SDK (not to be had): only the members the ForceControl plug-in calls. */
package cn.welterix.robot.plugin.ui.model;

public abstract class BaseKeyboardCallback<T> {
    public abstract void onOk(T value);
}
