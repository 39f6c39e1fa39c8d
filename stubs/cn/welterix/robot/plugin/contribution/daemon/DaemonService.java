/* Stand-in for the teach pendant's SDK (not to be had): only the members the ForceControl plug-in calls. */
package cn.welterix.robot.plugin.contribution.daemon;

import java.net.URL;

/** A daemon that the pendant installs from the plug-in and runs. */
public interface DaemonService {
    void init(DaemonContribution daemon);

    URL getExecutable();
}
