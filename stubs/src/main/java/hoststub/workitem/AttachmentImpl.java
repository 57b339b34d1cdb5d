/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package hoststub.workitem;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.workitem.common.model.IAttachment;

import hoststub.Item;

/** An attachment item: its int id, name and content (stored through the content service). */
public class AttachmentImpl extends Item implements IAttachment {

    private int id;
    private String name;
    private IContent content;

    @Override
    public IItemType getItemType() {
        return WorkItemItemTypes.ATTACHMENT;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setContent(IContent content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "Attachment[" + id + ", " + name + "]";
    }
}
