/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package hoststub.repo;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IItemQueryModel;

/** A query for all stored items of the item type of its model. */
public final class ItemQuery implements IItemQuery {

    private final IItemQueryModel model;

    public ItemQuery(IItemQueryModel model) {
        this.model = model;
    }

    public IItemQueryModel getModel() {
        return model;
    }

    /** The item type queried: the model itself when it is an IItemType (see hoststub.ItemType). */
    public IItemType getItemType() {
        if (model instanceof IItemType) {
            return (IItemType) model;
        }
        throw new IllegalArgumentException("Unsupported query model: " + model);
    }
}
