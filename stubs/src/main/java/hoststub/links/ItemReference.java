/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package hoststub.links;

import java.net.URI;

import com.ibm.team.links.common.IItemReference;
import com.ibm.team.repository.common.IItemHandle;

/** A reference to an item by its handle. */
public final class ItemReference extends Reference implements IItemReference {

    private final IItemHandle item;

    public ItemReference(IItemHandle item) {
        if (item == null) {
            throw new IllegalArgumentException("item must not be null");
        }
        this.item = item;
    }

    @Override
    public IItemHandle getReferencedItem() {
        return item;
    }

    @Override
    public boolean isItemReference() {
        return true;
    }

    @Override
    public boolean isURIReference() {
        return false;
    }

    @Override
    public Object resolve() {
        return item;
    }

    @Override
    public URI createURI() {
        return ItemLocations.uriOf(item);
    }

    /** Whether the reference names the item. */
    boolean isAt(IItemHandle other) {
        return other != null && item.getItemId().equals(other.getItemId());
    }

    @Override
    Reference boundTo(Link link) {
        return new ItemReference(item).bind(link);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ItemReference && isAt(((ItemReference) other).item);
    }

    @Override
    public int hashCode() {
        return item.getItemId().hashCode();
    }

    @Override
    public String toString() {
        return "ItemReference[" + createURI() + "]";
    }
}
