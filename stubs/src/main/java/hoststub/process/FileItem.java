/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package hoststub.process;

import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.repository.common.IItemType;

import hoststub.Item;

/** A state of a file (a versionable with a name). */
public class FileItem extends Item implements IFileItem {

    private String name;

    @Override
    public IItemType getItemType() {
        return ProcessItemTypes.FILE_ITEM;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
