/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.workitem.common.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItemType;

import hoststub.workitem.WorkItemItemTypes;
import hoststub.workitem.WorkItemStore;

/**
 * The table of attribute types. Fixed types: primitives ("smallString", "mediumString", "string",
 * "mediumHtml", "html", "integer", "long", "decimal", "boolean", "timestamp"), item types
 * ("workItem", "contributor", "category", "iteration", "timeline", "projectArea", "teamArea",
 * "processArea"), list types ("stringList" and "&lt;item type&gt;List") and the built-in types
 * "type", "state", "resolution" and "tags". Each enumeration of a project area is a type of its
 * own id, and "enumerationList$&lt;enumeration id&gt;" is the list of it. The instance (public
 * constructor) only gives scripts access to the static members.
 */
public class AttributeTypes {

    /** Prefix of the enumeration list type ids. */
    private static final String ENUMERATION_LIST_PREFIX = "enumerationList$";

    private static final Map<String, AttributeType> TYPES = new LinkedHashMap<>();

    static {
        for (String id : new String[] {"smallString", "mediumString", "string", "mediumHtml", "html", "integer", "long",
                "decimal", "boolean", "timestamp"}) {
            put(id, AttributeType.Kind.PRIMITIVE, null, null);
        }
        for (String id : new String[] {"type", "state", "resolution", "tags"}) {
            put(id, AttributeType.Kind.BUILT_IN, null, null);
        }
        put("workItem", AttributeType.Kind.ITEM, WorkItemItemTypes.WORK_ITEM, null);
        put("contributor", AttributeType.Kind.ITEM, IContributor.ITEM_TYPE, null);
        put("category", AttributeType.Kind.ITEM, WorkItemItemTypes.CATEGORY, null);
        put("iteration", AttributeType.Kind.ITEM, IIteration.ITEM_TYPE, null);
        put("timeline", AttributeType.Kind.ITEM, IDevelopmentLine.ITEM_TYPE, null);
        put("projectArea", AttributeType.Kind.ITEM, IProjectArea.ITEM_TYPE, null);
        put("teamArea", AttributeType.Kind.ITEM, ITeamArea.ITEM_TYPE, null);
        put("processArea", AttributeType.Kind.ITEM, null, null);
        put("stringList", AttributeType.Kind.LIST, null, "smallString");
        for (String item : new String[] {"workItem", "contributor", "category", "iteration", "timeline", "projectArea",
                "teamArea", "processArea"}) {
            put(item + "List", AttributeType.Kind.LIST, null, item);
        }
    }

    public AttributeTypes() {
    }

    private static void put(String id, AttributeType.Kind kind, IItemType itemType, String contained) {
        TYPES.put(id, new AttributeType(id, kind, itemType, contained));
    }

    /** The type of the id (fixed, enumeration or enumeration list); null when unknown. */
    public static AttributeType getAttributeType(String attributeTypeId) {
        if (attributeTypeId == null) {
            return null;
        }
        AttributeType type = TYPES.get(attributeTypeId);
        if (type != null) {
            return type;
        }
        if (WorkItemStore.get().isEnumeration(attributeTypeId)) {
            return new AttributeType(attributeTypeId, AttributeType.Kind.ENUMERATION, null, null);
        }
        if (attributeTypeId.startsWith(ENUMERATION_LIST_PREFIX)
                && WorkItemStore.get().isEnumeration(attributeTypeId.substring(ENUMERATION_LIST_PREFIX.length()))) {
            return new AttributeType(attributeTypeId, AttributeType.Kind.LIST, null,
                    attributeTypeId.substring(ENUMERATION_LIST_PREFIX.length()));
        }
        return null;
    }

    /** The item attribute type of items of itemType; null when none. */
    public static AttributeType getAttributeType(IItemType itemType) {
        for (AttributeType type : TYPES.values()) {
            if (type.getKind() == AttributeType.Kind.ITEM && type.getItemType() != null && type.getItemType() == itemType) {
                return type;
            }
        }
        return null;
    }

    /** Every fixed type, then the enumeration and enumeration list types of the stored enumerations. */
    public static Collection<AttributeType> getAttributeTypes() {
        List<AttributeType> result = new ArrayList<>(TYPES.values());
        for (String enumerationId : WorkItemStore.get().enumerationIds()) {
            result.add(getAttributeType(enumerationId));
            result.add(getAttributeType(ENUMERATION_LIST_PREFIX + enumerationId));
        }
        return result;
    }

    /** The element type id of a list type; null for any other type. */
    public static String getContainedType(String attributeTypeId) {
        AttributeType type = getAttributeType(attributeTypeId);
        return type == null ? null : type.getContainedType();
    }

    /** The list type whose elements are of the given type; null when there is none. */
    public static AttributeType getContainerType(String attributeTypeId) {
        if (attributeTypeId == null) {
            return null;
        }
        if (WorkItemStore.get().isEnumeration(attributeTypeId)) {
            return getAttributeType(ENUMERATION_LIST_PREFIX + attributeTypeId);
        }
        for (AttributeType type : TYPES.values()) {
            if (attributeTypeId.equals(type.getContainedType())) {
                return type;
            }
        }
        return null;
    }

    /** The item type of an item attribute type; null for any other type. */
    public static IItemType getItemType(String attributeTypeId) {
        AttributeType type = getAttributeType(attributeTypeId);
        return type == null ? null : type.getItemType();
    }

    public static boolean isEnumerationAttributeType(String attributeTypeId) {
        AttributeType type = getAttributeType(attributeTypeId);
        return type != null && type.getKind() == AttributeType.Kind.ENUMERATION;
    }

    public static boolean isEnumerationListAttributeType(String attributeTypeId) {
        return isListAttributeType(attributeTypeId) && isEnumerationAttributeType(getContainedType(attributeTypeId));
    }

    public static boolean isItemAttributeType(String attributeTypeId) {
        AttributeType type = getAttributeType(attributeTypeId);
        return type != null && type.getKind() == AttributeType.Kind.ITEM;
    }

    public static boolean isItemListAttributeType(String attributeTypeId) {
        return isListAttributeType(attributeTypeId) && isItemAttributeType(getContainedType(attributeTypeId));
    }

    public static boolean isListAttributeType(String attributeTypeId) {
        AttributeType type = getAttributeType(attributeTypeId);
        return type != null && type.getKind() == AttributeType.Kind.LIST;
    }

    public static boolean isPrimitiveAttributeType(String attributeTypeId) {
        AttributeType type = getAttributeType(attributeTypeId);
        return type != null && type.getKind() == AttributeType.Kind.PRIMITIVE;
    }

    /** Every type except the built-in ones may be the type of a custom attribute. */
    public static boolean isSupportedCustomAttributeType(String attributeTypeId) {
        AttributeType type = getAttributeType(attributeTypeId);
        return type != null && type.getKind() != AttributeType.Kind.BUILT_IN;
    }
}
