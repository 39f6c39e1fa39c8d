/* Stand-in for the teach pendant's SDK (not to be had): only the members the ForceControl plug-in calls. */
package cn.welterix.robot.plugin.contribution.configuration;

public interface ContributionConfiguration {
}
