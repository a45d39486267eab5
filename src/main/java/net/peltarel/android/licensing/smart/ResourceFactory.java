/*
 * Returns the message bundle for the default locale by its base name; ResourceBundle caches it and
 * throws MissingResourceException when no such bundle exists.
 */
package net.peltarel.android.licensing.smart;

import java.util.ResourceBundle;

/**
 * Texts of the licensing dialogs, from the resource bundle
 * net/peltarel/android/licensing/smart/messages*.properties of the default locale.
 */
public final class ResourceFactory {

    private static final String BUNDLE_NAME = "net.peltarel.android.licensing.smart.messages";

    private ResourceFactory() {
    }

    public static ResourceBundle getResourceBundle() {
        return ResourceBundle.getBundle(BUNDLE_NAME);
    }
}
