/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.repository.service;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import hoststub.Services;

/** Base of the services the host creates: a logger and access to the other services. */
public abstract class AbstractService {

    public Log getLog() {
        return LogFactory.getLog(getClass());
    }

    /** The registered service of this interface; IllegalStateException when none is registered. */
    public <T> T getService(Class<T> serviceInterface) {
        return Services.get(serviceInterface);
    }
}
