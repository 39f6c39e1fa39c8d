/*
 * Registers the force monitor in the navbar: configure sets the icon from force.png and the
 * localized name under the key "forceMonitor", and createContribution builds the view on request.
 */
package cn.welterix.forcecontrol.impl;

import cn.welterix.forcecontrol.impl.resource.ImageHelper;
import cn.welterix.forcecontrol.impl.resource.ResourceSupport;
import cn.welterix.robot.plugin.contribution.navbar.NavbarContext;
import cn.welterix.robot.plugin.contribution.navbar.NavbarService;

import java.util.ResourceBundle;

public class ForceNavbarServiceImpl implements NavbarService {
    private ForceControlDaemonServiceImpl forceControlDaemonService;
    private ResourceBundle resourceBundle;

    public ForceNavbarServiceImpl(ForceControlDaemonServiceImpl forceControlDaemonService) {
        this.resourceBundle = ResourceSupport.getDefaultResourceBundle();
        this.forceControlDaemonService = forceControlDaemonService;
    }

    @Override
    public void configure(NavbarContext context) {
        context.setNavbarIcon(ImageHelper.loadImage("force.png"));
        context.setNavbarName(resourceBundle.getString("forceMonitor"));
    }
    
    @Override
    public ForceNavbarContributionImpl createContribution() {
        // A new view per call, each sharing the one daemon service so every view reads the same
        // data source.
        return new ForceNavbarContributionImpl(forceControlDaemonService);
    }
}
