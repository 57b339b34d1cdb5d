/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.repository.service.productregistry;

/** Facts about the running server. */
public final class ProductRegistry {

    private ProductRegistry() {
    }

    /** The server version: System property host.version, default "1.0.0". */
    public static String getApplicationVersion() {
        return System.getProperty("host.version", "1.0.0");
    }
}
