/* Stand-in for the teach pendant's SDK (not to be had): only the members the ForceControl plug-in calls. */
package cn.welterix.robot.commons.lang.resource;

import java.util.Locale;

/** The pendant's language, served to the plug-ins as an OSGi service. */
public interface LocaleProvider {
    Locale getLocale();
}
