/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.repository.common;

/** A database failure after which the same work may be tried again. */
public class RetryableDatabaseException extends TeamRepositoryException {

    private static final long serialVersionUID = 1L;

    public RetryableDatabaseException(String message) {
        super(message);
    }

    public RetryableDatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
