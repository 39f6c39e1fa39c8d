/* Stand-in for the teach pendant's SDK (not to be had): only the members the ForceControl plug-in calls. */
package cn.welterix.robot.plugin.contribution.configuration;

import cn.welterix.robot.plugin.domain.script.ScriptWriter;

public interface ConfigurationNodeContribution {
    void onViewOpen();

    void onViewClose();

    void generateScript(ScriptWriter writer);

    /** Called after the node's model is loaded and after each change of it. */
    void onModelChanged();

    void contributionDestruction();
}
