/* Stand-in for the teach pendant's SDK (not to be had): only the members the ForceControl plug-in calls. */
package cn.welterix.robot.plugin.contribution.navbar;

import javax.swing.ImageIcon;

public interface NavbarContext {
    void setNavbarIcon(ImageIcon icon);

    void setNavbarName(String name);
}
