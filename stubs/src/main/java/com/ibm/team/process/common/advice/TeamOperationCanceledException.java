/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.process.common.advice;

import com.ibm.team.repository.common.TeamRepositoryException;

/** Thrown when an operation advisor refuses an operation. */
public class TeamOperationCanceledException extends TeamRepositoryException {

    private static final long serialVersionUID = 1L;

    public TeamOperationCanceledException(String message) {
        super(message);
    }
}
