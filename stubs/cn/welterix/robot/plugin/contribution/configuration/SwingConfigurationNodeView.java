/* Stand-in for the teach pendant's SDK (not to be had): only the members the ForceControl plug-in calls. */
package cn.welterix.robot.plugin.contribution.configuration;

import javax.swing.JPanel;

public interface SwingConfigurationNodeView<C extends ConfigurationNodeContribution> {
    void buildUI(JPanel panel, C contribution);
}
