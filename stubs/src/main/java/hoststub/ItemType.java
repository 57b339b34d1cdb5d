/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package hoststub;

import java.util.function.Supplier;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.query.ast.IDynamicItemQueryModel;

/**
 * An item type: creates new working copies of its item class and is its own query model (the query
 * service lists the stored items whose getItemType() is this type). Any IItemType that returns itself
 * from getQueryModel() works the same way with the query service.
 */
public final class ItemType implements IItemType, IDynamicItemQueryModel {

    private final String name;
    private final Supplier<? extends IItem> factory;

    public ItemType(String name, Supplier<? extends IItem> factory) {
        this.name = name;
        this.factory = factory;
    }

    @Override
    public IItem createItem() {
        return factory.get();
    }

    @Override
    public IDynamicItemQueryModel getQueryModel() {
        return this;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
