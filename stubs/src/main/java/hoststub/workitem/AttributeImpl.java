/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package hoststub.workitem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.model.AttributeTypes;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.ILiteral;
import com.ibm.team.workitem.common.model.IWorkItem;

import hoststub.Item;

/** An attribute item of a project area (built-in or custom). */
public class AttributeImpl extends Item implements IAttribute {

    private IProjectAreaHandle projectArea;
    private String identifier;
    private String displayName;
    private String attributeType;
    private boolean internal;
    private boolean readOnly;
    private boolean builtIn;

    @Override
    public IItemType getItemType() {
        return WorkItemItemTypes.ATTRIBUTE;
    }

    /** Fills a new attribute. */
    public AttributeImpl init(IProjectAreaHandle projectArea, String identifier, String attributeType,
            String displayName, boolean builtIn, boolean readOnly) {
        this.projectArea = projectArea;
        this.identifier = identifier;
        this.attributeType = attributeType;
        this.displayName = displayName;
        this.builtIn = builtIn;
        this.readOnly = readOnly;
        return this;
    }

    public IProjectAreaHandle getProjectArea() {
        return projectArea;
    }

    @Override
    public String getIdentifier() {
        return identifier;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public String getAttributeType() {
        return attributeType;
    }

    @Override
    public boolean isInternal() {
        return internal;
    }

    @Override
    public void setInternal(boolean internal) {
        this.internal = internal;
    }

    @Override
    public boolean isReadOnly() {
        return readOnly;
    }

    @Override
    public boolean isBuiltIn() {
        return builtIn;
    }

    @Override
    public Object[] getValueSet(IAuditableCommon auditableCommon, IWorkItem workItem, IProgressMonitor monitor)
            throws TeamRepositoryException {
        String enumerationId = AttributeTypes.isEnumerationListAttributeType(attributeType)
                ? AttributeTypes.getContainedType(attributeType) : attributeType;
        EnumerationImpl enumeration = WorkItemStore.get().enumeration(projectArea, enumerationId);
        if (enumeration != null) {
            List<Object> result = new ArrayList<>();
            for (ILiteral literal : enumeration.getEnumerationLiterals()) {
                result.add(literal.getIdentifier2());
            }
            return result.toArray();
        }
        if (workItem != null && (BuiltInAttributes.STATE.equals(identifier) || BuiltInAttributes.RESOLUTION.equals(identifier))) {
            WorkItemTypeImpl type = WorkItemStore.get().type(workItem.getProjectArea(), workItem.getWorkItemType());
            if (type == null) {
                return new Object[0];
            }
            Object[] ids = BuiltInAttributes.STATE.equals(identifier) ? type.getWorkflow().getAllStateIds()
                    : type.getWorkflow().getAllResolutionIds();
            return Arrays.copyOf(ids, ids.length, Object[].class);
        }
        return new Object[0];
    }

    @Override
    public String toString() {
        return "Attribute[" + identifier + ", " + attributeType + "]";
    }
}
