/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.repository.service.async;

import org.eclipse.emf.ecore.EObject;

import com.ibm.team.repository.service.AbstractService;

import hoststub.repo.Tasks;

/** A task run when an outermost transaction that queued it ends. */
public abstract class AbstractPostOutermostTransactionTask extends AbstractService {

    public abstract String getTaskId();

    /** The component the task is registered for. */
    public String getComponentId() {
        return Tasks.componentIdOf(this);
    }

    /** Called after the outermost transaction committed. */
    public void transactionSucceeded(EObject[] params, boolean readOnly) {
    }

    /** Called after the outermost transaction failed. */
    public void transactionFailed(EObject[] params) {
    }
}
