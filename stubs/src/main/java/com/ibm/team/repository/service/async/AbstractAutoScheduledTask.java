/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.repository.service.async;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;

/** A task the host runs periodically. */
public abstract class AbstractAutoScheduledTask extends AbstractService {

    public abstract String getTaskId();

    /** One run of the task. */
    protected abstract void runTask() throws TeamRepositoryException;
}
