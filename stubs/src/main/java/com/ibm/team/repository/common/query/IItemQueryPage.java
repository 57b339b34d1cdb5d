/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.repository.common.query;

import java.util.List;

/** One page of the result of an item query. */
public interface IItemQueryPage {

    /** The number of results on this page. */
    int getResultSize();

    /** The handles on this page (raw list of IItemHandle). */
    @SuppressWarnings("rawtypes")
    List getItemHandles();

    /** Whether more results follow this page. */
    boolean hasNext();

    /** The token to pass to IQueryService.fetchPage for a later page. */
    Object getToken();

    /** The start position of the next page. */
    int getNextStartPosition();
}
