/*
 * Serves the force control configuration node: it holds one daemon service and hands it to every
 * view and contribution it creates, so they all share the same daemon and data source. The title
 * is looked up in the resource bundle for the given locale, and configureContribution changes
 * nothing.
 */
package cn.welterix.forcecontrol.impl;

import cn.welterix.forcecontrol.impl.resource.ResourceSupport;
import cn.welterix.robot.plugin.contribution.configuration.ConfigurationAPIProvider;
import cn.welterix.robot.plugin.contribution.configuration.ConfigurationViewAPIProvider;
import cn.welterix.robot.plugin.contribution.configuration.ContributionConfiguration;
import cn.welterix.robot.plugin.contribution.configuration.SwingConfigurationNodeService;
import cn.welterix.robot.plugin.domain.data.DataModelWrapper;

import java.util.Locale;

public class ForceControlSettingServiceImpl implements SwingConfigurationNodeService<ForceControlContribution,ForceControlNodeView> {
    ForceControlDaemonServiceImpl forceControlDaemonService;

    public ForceControlSettingServiceImpl(ForceControlDaemonServiceImpl forceControlDaemonService) {
        this.forceControlDaemonService = forceControlDaemonService;
    }

    public void configureContribution(ContributionConfiguration contributionConfiguration) {

    }

    public String getTitle(Locale locale) {
        return ResourceSupport.getResourceBundle(locale).getString("ForceControl");
    }

    @Override
    public ForceControlNodeView createView(ConfigurationViewAPIProvider viewApiProvider) {
        // Each call builds a new view around the shared daemon service.
        return new ForceControlNodeView(viewApiProvider,forceControlDaemonService);
    }

    @Override
    public ForceControlContribution createConfigurationNode(ConfigurationAPIProvider configurationApiProvider,
        ForceControlNodeView myConfigurationContributionView, DataModelWrapper context) {
        // The contribution gets the view created for it and the same daemon service the view uses.
        return new ForceControlContribution(configurationApiProvider, myConfigurationContributionView, context, forceControlDaemonService);
    }


}
