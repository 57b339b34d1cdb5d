/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package hoststub.links;

import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IWorkItem;

/** A queryable work item attribute: its id and the attribute it reads (null for id, project area, type). */
public final class QueryableAttribute implements IQueryableAttribute {

    private final String identifier;
    private final IAttribute attribute;

    QueryableAttribute(String identifier, IAttribute attribute) {
        this.identifier = identifier;
        this.attribute = attribute;
    }

    public String getIdentifier() {
        return identifier;
    }

    /** The value of the attribute on the work item (null when the work item does not carry it). */
    public Object read(IWorkItem workItem) {
        if (IWorkItem.ID_PROPERTY.equals(identifier)) {
            return workItem.getId();
        }
        if (IWorkItem.PROJECT_AREA_PROPERTY.equals(identifier)) {
            return workItem.getProjectArea();
        }
        if (IWorkItem.TYPE_PROPERTY.equals(identifier)) {
            return workItem.getWorkItemType();
        }
        if (attribute == null || !workItem.hasAttribute(attribute)) {
            return null;
        }
        return workItem.getValue(attribute);
    }

    @Override
    public String toString() {
        return identifier;
    }
}
