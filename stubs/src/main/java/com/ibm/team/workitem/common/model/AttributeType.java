/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.workitem.common.model;

import com.ibm.team.repository.common.IItemType;

/** An attribute type of the type table in {@link AttributeTypes}. */
public final class AttributeType {

    /** The kinds of attribute types the stand-in knows. */
    enum Kind { PRIMITIVE, ITEM, ENUMERATION, LIST, BUILT_IN }

    private final String identifier;
    private final Kind kind;
    private final IItemType itemType;
    private final String containedType;

    AttributeType(String identifier, Kind kind, IItemType itemType, String containedType) {
        this.identifier = identifier;
        this.kind = kind;
        this.itemType = itemType;
        this.containedType = containedType;
    }

    Kind getKind() {
        return kind;
    }

    IItemType getItemType() {
        return itemType;
    }

    String getContainedType() {
        return containedType;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof AttributeType && ((AttributeType) other).identifier.equals(identifier);
    }

    @Override
    public int hashCode() {
        return identifier.hashCode();
    }

    @Override
    public String toString() {
        return identifier;
    }
}
