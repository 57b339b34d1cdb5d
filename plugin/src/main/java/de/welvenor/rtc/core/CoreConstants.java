package de.welvenor.rtc.core;

/** De facto constants that depend on simple action */
public class CoreConstants {

    /** Private constructor to prohibit instantiation of this class */
    private CoreConstants() {
    };

    /**
     * Computed once, at class initialization, from the name of the jar holding CoreUtils.
     */
    public static final String VERSION = CoreUtils.resolvePluginVersion();

}
