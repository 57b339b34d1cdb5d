/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.workitem.common.expression;

/** Sorts query results by an attribute. */
public class SortCriteria {

    private final String attributeId;
    private final boolean ascending;

    public SortCriteria(String attributeId, boolean ascending) {
        if (attributeId == null) {
            throw new IllegalArgumentException("attributeId must not be null");
        }
        this.attributeId = attributeId;
        this.ascending = ascending;
    }

    public String getAttributeId() {
        return attributeId;
    }

    public boolean isAscending() {
        return ascending;
    }

    @Override
    public String toString() {
        return attributeId + (ascending ? " asc" : " desc");
    }
}
