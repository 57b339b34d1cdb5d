/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package hoststub.process;

import com.ibm.team.process.common.advice.IItemsResponse;
import com.ibm.team.repository.common.IItem;

/** The items answered by a save, in the order they were given. */
public class ItemsResponse implements IItemsResponse {

    private final IItem[] items;

    public ItemsResponse(IItem[] items) {
        this.items = items.clone();
    }

    @Override
    public IItem getFirstClientItem() {
        return items.length == 0 ? null : items[0];
    }

    @Override
    public IItem[] getClientItems() {
        return items.clone();
    }
}
