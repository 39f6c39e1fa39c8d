/*
 * Points the framework at the daemon files under daemon/<os.arch>/ and keeps the
 * DaemonContribution and a fresh DataProcessing, both created in init; both getters return null
 * before init runs.
 */
package cn.welterix.forcecontrol.impl;

import cn.welterix.robot.plugin.contribution.daemon.DaemonContribution;
import cn.welterix.robot.plugin.contribution.daemon.DaemonService;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 *
 * Daemon service that provides the force control daemon executable
 *
 */
public class ForceControlDaemonServiceImpl implements DaemonService {
    private final String arch = System.getProperty("os.arch");
    /**
     * For example, on aarch64 with '/' as the separator this is file:daemon/aarch64/.
     */
    private final String path = "file:daemon/" + arch + File.separator;
    private DaemonContribution daemonContribution;
    private DataProcessing dataProcessing;

    @Override
    public void init(DaemonContribution daemon) {
        this.daemonContribution = daemon;
        this.dataProcessing = new DataProcessing();
        try {
            // A malformed URL is ignored, leaving the resource uninstalled without notice.
            daemonContribution.installResource(new URL(path));
        } catch (MalformedURLException e) {
        }
    }

    @Override
    public URL getExecutable() {
        try {
            // Resolves to the ForceControl file inside the same architecture directory; the method
            // returns null only if the URL cannot be formed.
            return new URL(path + "ForceControl");
        } catch (MalformedURLException e) {
            return null;
        }

    }

    public DaemonContribution getDaemon() {
        return daemonContribution;
    }

    public DataProcessing getDataProcessing() {
        return dataProcessing;
    }
}
