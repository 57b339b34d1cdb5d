/*
 * Works out the plugin version from where this class was loaded. It finds the class file as a URL,
 * takes the jar file name from a jar URL, and reads a version from the end of that name. When the
 * class is not loaded from a jar it returns the fixed value "1.0". It returns "n/a" when there is
 * no URL, when no version matches, or when any step throws.
 */
package de.welvenor.rtc.core;

import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.CheckForNull;

public class CoreUtils {

    private static final String DEFAULT_VERSION_STRING = "n/a";

    @CheckForNull
    public static URL getClassUrl(final Class<?> clazz) {
        // The leading slash makes the lookup absolute, so CoreUtils becomes
        // /de/welvenor/rtc/core/CoreUtils.class.
        return clazz.getResource('/' + clazz.getName().replace('.', '/') + ".class");
    }

    @CheckForNull
    public static String getJarNameFromUrl(final URL url) {
        if (!url.getProtocol().equals("jar")) {
            return null;
        }

        String fileName = url.getFile();
        // For a file part "file:/lib/plugin-1.2.jar!/de/...", cutting at the last '!' and then
        // after the last '/' leaves "plugin-1.2.jar".
        fileName = fileName.substring(0, fileName.lastIndexOf('!'));
        fileName = fileName.substring(fileName.lastIndexOf('/') + 1);

        return fileName;
    }

    public static String getPluginVersionFromPom() {
        return "1.0";
    }

    /** Determines the plugin's version out of the jar file's name. */
    public static String resolvePluginVersion() {
        try {
            final URL url = getClassUrl(CoreUtils.class);
            if (url == null) {
                return DEFAULT_VERSION_STRING;
            }

            final String jarName = getJarNameFromUrl(url);
            if (jarName == null) {
                return getPluginVersionFromPom();
            }

            // The pattern is anchored to ".jar" at the end, so "plugin-1.2.3-SNAPSHOT.jar" yields
            // "1.2.3-SNAPSHOT", while "plugin.jar" has no match.
            final Matcher matcher = Pattern.compile("(\\d+\\.\\d+(?:\\.\\d+)?(?:[-_]SNAPSHOT)?)\\.jar$").matcher(
                    jarName);
            if (!matcher.find()) {
                return DEFAULT_VERSION_STRING;
            }

            return matcher.group(1);
        } catch (Exception e) {
            return DEFAULT_VERSION_STRING;
        }
    }

    /** Private constructor to prohibit instantiation of this class */
    private CoreUtils() {
    };

}
