/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package hoststub.workitem;

import java.util.ArrayList;
import java.util.List;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.workitem.common.model.IAttributeHandle;
import com.ibm.team.workitem.common.model.IWorkItemType;

/** A work item type of a project area, with its custom attributes and its workflow. */
public final class WorkItemTypeImpl implements IWorkItemType {

    private final String identifier;
    private final String displayName;
    private final IProjectAreaHandle projectArea;
    private final List<IAttributeHandle> customAttributes = new ArrayList<>();
    private final WorkflowInfoImpl workflow = new WorkflowInfoImpl();

    public WorkItemTypeImpl(String identifier, String displayName, IProjectAreaHandle projectArea) {
        this.identifier = identifier;
        this.displayName = displayName;
        this.projectArea = projectArea;
    }

    @Override
    public String getIdentifier() {
        return identifier;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public IProjectAreaHandle getProjectArea() {
        return projectArea;
    }

    @Override
    public List<IAttributeHandle> getCustomAttributes() {
        return new ArrayList<>(customAttributes);
    }

    public void addCustomAttribute(IAttributeHandle attribute) {
        customAttributes.add(attribute);
    }

    public WorkflowInfoImpl getWorkflow() {
        return workflow;
    }

    @Override
    public String toString() {
        return "WorkItemType[" + identifier + "]";
    }
}
