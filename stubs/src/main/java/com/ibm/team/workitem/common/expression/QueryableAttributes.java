/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.workitem.common.expression;

import com.ibm.team.repository.common.IItemType;

import hoststub.links.QueryableAttributeFactory;

/** Access to the queryable attribute factories. */
public final class QueryableAttributes {

    private QueryableAttributes() {
    }

    /** The factory of the item type; only work items have queryable attributes in the stand-in. */
    public static IQueryableAttributeFactory getFactory(IItemType itemType) {
        return new QueryableAttributeFactory(itemType);
    }
}
