/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.repository.common.service;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;

/** Runs item queries over the stored items. */
public interface IQueryService {

    Object[] EMPTY_PARAMETERS = new Object[0];

    /** The first page of the stored items of the query's item type. */
    IItemQueryPage queryItems(IItemQuery query, Object[] parameters, int pageSize) throws TeamRepositoryException;

    /** A later page (an IItemQueryPage) of the result a token of an earlier page belongs to. */
    Object fetchPage(Object token, int startPosition, int pageSize) throws TeamRepositoryException;
}
