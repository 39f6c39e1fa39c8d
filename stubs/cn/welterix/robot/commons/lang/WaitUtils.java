/* Stand-in for the teach pendant's SDK (not to be had): only the members the ForceControl plug-in calls. */
package cn.welterix.robot.commons.lang;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

public final class WaitUtils {
    private static final long POLL_MILLIS = 100;

    private WaitUtils() {
    }

    public static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Polls the condition until it holds or the timeout has passed; returns whether it held. */
    public static boolean until(BooleanSupplier condition, long timeout, TimeUnit unit) {
        long end = System.nanoTime() + unit.toNanos(timeout);
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() >= end) {
                return false;
            }
            pause(POLL_MILLIS);
        }
        return true;
    }
}
