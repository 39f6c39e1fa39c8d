/* Stand-in for the teach pendant's SDK (not to be had): only the members the ForceControl plug-in calls. */
package cn.welterix.robot.plugin.service;

import java.util.function.Consumer;

/** Runs scripts on the robot controller. */
public interface RpcService {
    void runSecScript(String name, Consumer<StringBuilder> script);
}
