/* Stand-in for the teach pendant's SDK (not to be had): only the members the ForceControl plug-in calls. */
package cn.welterix.robot.plugin.contribution.configuration;

import cn.welterix.robot.plugin.domain.data.DataModelWrapper;

import java.util.Locale;

/** A settings node of the pendant, with its Swing view. */
public interface SwingConfigurationNodeService<C extends ConfigurationNodeContribution, V extends SwingConfigurationNodeView<C>> {
    void configureContribution(ContributionConfiguration contributionConfiguration);

    String getTitle(Locale locale);

    V createView(ConfigurationViewAPIProvider viewApiProvider);

    C createConfigurationNode(ConfigurationAPIProvider configurationApiProvider, V view, DataModelWrapper model);
}
