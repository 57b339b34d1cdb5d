/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package hoststub;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.UUID;

/**
 * Base of every stored item. An item is its own handle; the stored item is shared and a working copy
 * is a copy of it. Subclasses copy their mutable fields in {@link #copyFields()}.
 */
public abstract class Item implements IAuditable, Cloneable {

    private UUID itemId = UUID.generate();
    private UUID stateId;
    private boolean workingCopy;

    /** A new item is a working copy that has never been saved. */
    protected Item() {
        workingCopy = true;
    }

    @Override
    public UUID getItemId() {
        return itemId;
    }

    /** The state the item was read at; null for a new item. */
    public UUID getStateId() {
        return stateId;
    }

    void setStateId(UUID stateId) {
        this.stateId = stateId;
    }

    @Override
    public boolean isAuditable() {
        return true;
    }

    @Override
    public abstract IItemType getItemType();

    @Override
    public boolean isWorkingCopy() {
        return workingCopy;
    }

    @Override
    public IItem getWorkingCopy() {
        Item copy = copy();
        copy.workingCopy = true;
        return copy;
    }

    @Override
    public IItemHandle getItemHandle() {
        return this;
    }

    /** A copy of this item with its own mutable fields. */
    public Item copy() {
        try {
            Item copy = (Item) super.clone();
            copy.copyFields();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    Item storedCopy(UUID newState) {
        Item copy = copy();
        copy.workingCopy = false;
        copy.stateId = newState;
        return copy;
    }

    /** Replaces mutable fields (lists, maps) by copies; called on a fresh clone. */
    protected void copyFields() {
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof IItemHandle && itemId.equals(((IItemHandle) other).getItemId());
    }

    @Override
    public int hashCode() {
        return itemId.hashCode();
    }
}
