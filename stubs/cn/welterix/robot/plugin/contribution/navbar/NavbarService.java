/* Stand-in for the teach pendant's SDK (not to be had): only the members the ForceControl plug-in calls. */
package cn.welterix.robot.plugin.contribution.navbar;

/** A button of the pendant's navigation bar that opens the plug-in's view. */
public interface NavbarService {
    void configure(NavbarContext context);

    NavbarContribution createContribution();
}
