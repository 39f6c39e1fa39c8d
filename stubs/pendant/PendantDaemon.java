/*
 * Stand-in for the teach pendant's handle on the plug-in's daemon: in place of running the installed executable,
 * it starts and stops the force-control daemon stand-in in this process and tells its listeners each new state.
 */
package pendant;

import cn.welterix.robot.commons.lang.thread.ThreadPoolUtils;
import cn.welterix.robot.plugin.contribution.daemon.DaemonContribution;
import cn.welterix.robot.plugin.contribution.daemon.DaemonStateListener;

import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

class PendantDaemon implements DaemonContribution {
    private final List<DaemonStateListener> listeners = new CopyOnWriteArrayList<>();
    private final Executor notifier = ThreadPoolUtils.newSingleThreadExecutor("pendant-daemon-state");
    private volatile State state = State.STOPPED;
    private ForceControlDaemon daemon;
    URL installed;

    @Override
    public void installResource(URL url) {
        installed = url;
    }

    @Override
    public synchronized void start() {
        if (state == State.RUNNING) {
            return;
        }
        daemon = new ForceControlDaemon();
        try {
            daemon.start();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        System.out.println("Daemon stand-in for " + installed + " runs on 127.0.0.1:" + ForceControlDaemon.PORT);
        setState(State.RUNNING);
    }

    @Override
    public synchronized void stop() {
        if (state == State.STOPPED) {
            return;
        }
        try {
            daemon.stop();
        } catch (IOException e) {
            e.printStackTrace();
        }
        setState(State.STOPPED);
    }

    private void setState(State newState) {
        state = newState;
        notifier.execute(() -> listeners.forEach(listener -> listener.stateChanged(newState)));
    }

    @Override
    public State getState() {
        return state;
    }

    @Override
    public void addDaemonStateListener(DaemonStateListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeDaemonStateListener(DaemonStateListener listener) {
        listeners.remove(listener);
    }
}
