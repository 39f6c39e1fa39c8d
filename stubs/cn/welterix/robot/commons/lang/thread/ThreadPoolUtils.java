/* Stand-in for the teach pendant's SDK (not to be had): only the members the ForceControl plug-in calls. */
package cn.welterix.robot.commons.lang.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThreadPoolUtils {
    private ThreadPoolUtils() {
    }

    /** One daemon thread with the given name that runs the tasks in turn. */
    public static ExecutorService newSingleThreadExecutor(String name) {
        return Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, name);
            thread.setDaemon(true);
            return thread;
        });
    }
}
