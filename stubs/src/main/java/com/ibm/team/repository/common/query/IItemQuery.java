/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.repository.common.query;

import com.ibm.team.repository.common.query.ast.IItemQueryModel;

import hoststub.repo.ItemQuery;

/** A query for the stored items of one item type; run through IQueryService. */
public interface IItemQuery {

    IFactory FACTORY = ItemQuery::new;

    /** Creates item queries. */
    interface IFactory {
        IItemQuery newInstance(IItemQueryModel model);
    }
}
