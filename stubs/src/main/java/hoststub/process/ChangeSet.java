/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package hoststub.process;

import java.util.ArrayList;
import java.util.List;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;

import hoststub.Item;

/** A change set: a comment, its changes, the project area it was made in, and whether it was delivered. */
public class ChangeSet extends Item implements IChangeSet {

    private String comment;
    private IProjectAreaHandle projectArea;
    private List<IChange> changes = new ArrayList<>();
    private boolean delivered;

    @Override
    public IItemType getItemType() {
        return ProcessItemTypes.CHANGE_SET;
    }

    /** The changes (live list). */
    @Override
    public List<IChange> changes() {
        return changes;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public IProjectAreaHandle getProjectArea() {
        return ProcessArea.current(projectArea);
    }

    public void setProjectArea(IProjectAreaHandle projectArea) {
        this.projectArea = projectArea;
    }

    public void setDelivered(boolean delivered) {
        this.delivered = delivered;
    }

    @Override
    protected void copyFields() {
        changes = new ArrayList<>(changes);
    }
}
