/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.repository.common;

import org.apache.commons.logging.Log;

/** Hands out commons-logging loggers. */
public final class LogFactory {

    private LogFactory() {
    }

    public static Log getLog(String name) {
        return org.apache.commons.logging.LogFactory.getLog(name);
    }
}
