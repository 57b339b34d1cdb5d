/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.scm.service.internal;

import hoststub.Services;

/** Base of server-side SCM services: gives access to the registered services. */
public abstract class AbstractScmService {

    public <T> T getService(Class<T> type) {
        return Services.get(type);
    }
}
