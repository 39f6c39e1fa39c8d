/*
 * Loads the plug-in's message bundle, either for a given locale or for the locale of the
 * LocaleProvider set last. While no provider is set, the JVM default locale is used.
 */
package cn.welterix.forcecontrol.impl.resource;

import cn.welterix.robot.commons.lang.resource.LocaleProvider;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 *
 * Texts of the plug-in in the pendant's language
 *
 */
public final class ResourceSupport {
    private static final String BUNDLE_NAME = "cn.welterix.forcecontrol.impl.resource.messages";
    private static LocaleProvider localeProvider;

    private ResourceSupport() {
    }

    public static void setLocaleProvider(LocaleProvider provider) {
        localeProvider = provider;
    }

    public static ResourceBundle getResourceBundle(Locale locale) {
        // The bundle is resolved through this class's class loader, so it is looked up where the
        // plug-in's own classes were loaded from.
        return ResourceBundle.getBundle(BUNDLE_NAME, locale, ResourceSupport.class.getClassLoader());
    }

    public static ResourceBundle getDefaultResourceBundle() {
        return getResourceBundle(localeProvider != null ? localeProvider.getLocale() : Locale.getDefault());
    }
}
