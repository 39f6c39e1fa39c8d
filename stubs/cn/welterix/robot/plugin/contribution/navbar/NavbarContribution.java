/* Stand-in for the teach pendant's SDK (not to be had): only the members the ForceControl plug-in calls. */
package cn.welterix.robot.plugin.contribution.navbar;

import javax.swing.JPanel;

public interface NavbarContribution {
    enum ViewDisplayMode {
        FLOATING_WINDOW
    }

    void buildUI(JPanel parent);

    void openView();

    void closeView();

    ViewDisplayMode getViewDisplayType();
}
