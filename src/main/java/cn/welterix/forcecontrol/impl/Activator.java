/*
 * Connects the force control plugin to the OSGi framework. On start it gives any available
 * LocaleProvider to ResourceSupport. It then creates one ForceControlDaemonServiceImpl, registers
 * it as the DaemonService, and hands the same instance to the settings and navbar services, so all
 * three share one daemon and one DataProcessing. On stop it unregisters the daemon and settings
 * registrations and stops the daemon.
 */
package cn.welterix.forcecontrol.impl;

import cn.welterix.forcecontrol.impl.resource.ResourceSupport;
import cn.welterix.robot.commons.lang.resource.LocaleProvider;
import cn.welterix.robot.plugin.contribution.configuration.SwingConfigurationNodeService;
import cn.welterix.robot.plugin.contribution.daemon.DaemonService;
import cn.welterix.robot.plugin.contribution.navbar.NavbarService;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;

/**
 * forceControl bundle activator
 *
 */
public class Activator implements BundleActivator {
    /**
     * Kept so start can read the LocaleProvider; it is null when no such service is registered.
     */
    private ServiceReference<LocaleProvider> localeProviderServiceReference;
    private ServiceRegistration<DaemonService> daemonServiceRegistration;
    private ServiceRegistration<SwingConfigurationNodeService> settingServiceRegistration;
    private ForceControlDaemonServiceImpl daemonService;

    /*
     * (non-Javadoc)
     *
     * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
     */
    public void start(BundleContext context) throws Exception {

        localeProviderServiceReference = context.getServiceReference(LocaleProvider.class);

        // Both null checks let the bundle start without a locale provider; in that case
        // ResourceSupport is simply not given one.
        if (localeProviderServiceReference != null) {
            LocaleProvider localeProvider = context.getService(localeProviderServiceReference);

            if (localeProvider != null) {
                ResourceSupport.setLocaleProvider(localeProvider);
            }
        }

        // Created before the registrations below because the settings and navbar services take
        // this instance in their constructors.
        daemonService = new ForceControlDaemonServiceImpl();
        daemonServiceRegistration = context.registerService(DaemonService.class, daemonService, null);
        settingServiceRegistration = context
                .registerService(SwingConfigurationNodeService.class, new ForceControlSettingServiceImpl(daemonService),
                        null);
        context.registerService(NavbarService.class, new ForceNavbarServiceImpl(daemonService), null);

        System.out.println("cn.welterix.forceControl.impl.Activator says Hello World!");
    }

    /*
     * (non-Javadoc)
     *
     * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
     */
    public void stop(BundleContext context) throws Exception {

        daemonServiceRegistration.unregister();
        settingServiceRegistration.unregister();
        // getDaemon returns the contribution that was passed to init, so this call depends on init
        // having run on the daemon service before stop.
        daemonService.getDaemon().stop();
        System.out.println("cn.welterix.forceControl.impl.Activator says Goodbye World!");
    }
}
