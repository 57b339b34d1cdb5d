/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package hoststub.links;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.expression.IQueryableAttributeFactory;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.service.IWorkItemServer;

import hoststub.Services;

/**
 * The queryable attributes of an item type: for work items the attributes of the project area
 * (built-in and custom, found by IWorkItemServer.findAttribute); other item types have none.
 */
public final class QueryableAttributeFactory implements IQueryableAttributeFactory {

    private final IItemType itemType;

    public QueryableAttributeFactory(IItemType itemType) {
        this.itemType = itemType;
    }

    @Override
    public IQueryableAttribute findAttribute(IProjectAreaHandle projectArea, String attributeId,
            IAuditableCommon auditableCommon, IProgressMonitor monitor) throws TeamRepositoryException {
        if (itemType != IWorkItem.ITEM_TYPE || attributeId == null) {
            return null;
        }
        if (projectArea == null) {
            throw new TeamRepositoryException("No project area given for attribute " + attributeId);
        }
        IAttribute attribute = Services.get(IWorkItemServer.class).findAttribute(projectArea, attributeId, monitor);
        if (attribute == null && !IWorkItem.ID_PROPERTY.equals(attributeId)
                && !IWorkItem.PROJECT_AREA_PROPERTY.equals(attributeId) && !IWorkItem.TYPE_PROPERTY.equals(attributeId)) {
            return null;
        }
        return new QueryableAttribute(attributeId, attribute);
    }
}
