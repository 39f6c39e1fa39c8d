/* Stand-in for the teach pendant's SDK (not to be had): only the members the ForceControl plug-in calls. */
package cn.welterix.robot.plugin.contribution.configuration;

import cn.welterix.robot.plugin.domain.robotstate.RobotStateApiProvider;
import cn.welterix.robot.plugin.service.ComponentHubService;
import cn.welterix.robot.plugin.service.RpcService;

public interface ConfigurationAPIProvider {
    RobotStateApiProvider getRobotStateApiProvider();

    RpcService getRpcService();

    ComponentHubService getComponentHubService();
}
