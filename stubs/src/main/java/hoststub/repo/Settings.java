/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package hoststub.repo;

import java.io.File;

/** Settings of the repository area, read from System properties (defaults in brackets). */
public final class Settings {

    private Settings() {
    }

    /** host.mail.enabled [false] */
    public static boolean mailEnabled() {
        return Boolean.parseBoolean(System.getProperty("host.mail.enabled", "false"));
    }

    /** host.mail.outbox [outbox] */
    public static File outbox() {
        return new File(System.getProperty("host.mail.outbox", "outbox"));
    }
}
