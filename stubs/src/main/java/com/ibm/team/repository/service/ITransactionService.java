/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.repository.service;

import org.eclipse.emf.ecore.EObject;

import com.ibm.team.repository.common.TeamRepositoryException;

/** Runs work in transactions and queues tasks for the end of the outermost one. */
public interface ITransactionService {

    /** Runs the runnable in a transaction; a call inside a running transaction joins it. */
    <T> T runInTransaction(boolean readOnly, ITransactionRunnable<T> runnable) throws TeamRepositoryException;

    /**
     * Queues the registered task (componentId, taskId) to run with params when the current outermost
     * transaction ends; outside a transaction it runs at once.
     */
    void executeTaskAfterCurrentOutermostTransaction(String componentId, String taskId, EObject[] params)
            throws TeamRepositoryException;
}
