/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package hoststub.workitem;

import java.util.ArrayList;
import java.util.List;

import com.ibm.team.workitem.common.model.AttributeTypes;

/** Default values of attribute types and copies of values. */
public final class AttributeValues {

    private AttributeValues() {
    }

    /** 0 for numbers, false for booleans, an empty list for list types, null otherwise. */
    public static Object defaultValue(String attributeTypeId) {
        if (attributeTypeId == null) {
            return null;
        }
        switch (attributeTypeId) {
            case "integer":
                return Integer.valueOf(0);
            case "long":
                return Long.valueOf(0L);
            case "decimal":
                return Double.valueOf(0.0);
            case "boolean":
                return Boolean.FALSE;
            default:
                return AttributeTypes.isListAttributeType(attributeTypeId) ? new ArrayList<>() : null;
        }
    }

    /** Lists are copied (values are otherwise immutable or handles). */
    public static Object copy(Object value) {
        return value instanceof List ? new ArrayList<>((List<?>) value) : value;
    }
}
