/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.workitem.common.model;

/** The id of a category, stable across renames and moves. */
public final class CategoryId {

    private final String value;

    private CategoryId(String value) {
        this.value = value;
    }

    /** A category id of the given text. */
    public static CategoryId createCategoryId(String value) {
        return new CategoryId(value);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CategoryId && ((CategoryId) other).value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value;
    }
}
