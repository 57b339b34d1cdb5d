/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package hoststub.workitem;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.workitem.common.internal.model.Category;
import com.ibm.team.workitem.common.internal.model.impl.WorkItemImpl;

import hoststub.ItemType;

/** The item types of the work item area. */
public final class WorkItemItemTypes {

    public static final IItemType WORK_ITEM = new ItemType("WorkItem", WorkItemImpl::new);
    public static final IItemType CATEGORY = new ItemType("Category", Category::new);
    public static final IItemType ATTRIBUTE = new ItemType("Attribute", AttributeImpl::new);
    public static final IItemType ATTACHMENT = new ItemType("Attachment", AttachmentImpl::new);

    private WorkItemItemTypes() {
    }
}
