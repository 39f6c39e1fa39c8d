/* Stand-in for the teach pendant's SDK (not to be had): only the members the ForceControl plug-in calls. */
package cn.welterix.robot.plugin.contribution.daemon;

import java.net.URL;

/** The pendant's handle on a plug-in's daemon. */
public interface DaemonContribution {
    enum State {
        RUNNING,
        STOPPED
    }

    void installResource(URL url);

    void start();

    void stop();

    State getState();

    void addDaemonStateListener(DaemonStateListener listener);

    void removeDaemonStateListener(DaemonStateListener listener);
}
