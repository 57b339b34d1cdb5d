/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.workitem.common.query;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.team.repository.common.TeamRepositoryException;

/** The results of a query, read one by one. The query runs on first access. */
public interface IQueryResult<T> {

    /** The most results to hand out; set it before reading. */
    void setLimit(int limit);

    boolean hasNext(IProgressMonitor monitor) throws TeamRepositoryException;

    T next(IProgressMonitor monitor) throws TeamRepositoryException;

    ResultSize getResultSize(IProgressMonitor monitor) throws TeamRepositoryException;
}
