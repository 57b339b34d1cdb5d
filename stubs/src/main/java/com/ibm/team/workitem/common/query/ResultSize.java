/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.workitem.common.query;

/** The size of a query result. */
public final class ResultSize {

    private final int total;

    public ResultSize(int total) {
        this.total = total;
    }

    /** The number of work items matching the query (regardless of the limit). */
    public int getTotal() {
        return total;
    }

    @Override
    public String toString() {
        return Integer.toString(total);
    }
}
