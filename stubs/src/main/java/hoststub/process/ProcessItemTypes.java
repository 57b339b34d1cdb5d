/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package hoststub.process;

import com.ibm.team.repository.common.IItemType;

import hoststub.ItemType;

/** The item types of the process and SCM areas. */
public final class ProcessItemTypes {

    public static final IItemType PROJECT_AREA = new ItemType("ProjectArea", ProjectArea::new);
    public static final IItemType TEAM_AREA = new ItemType("TeamArea", TeamArea::new);
    public static final IItemType DEVELOPMENT_LINE = new ItemType("DevelopmentLine", DevelopmentLine::new);
    public static final IItemType ITERATION = new ItemType("Iteration", Iteration::new);
    public static final IItemType PROCESS_DEFINITION = new ItemType("ProcessDefinition", ProcessDefinition::new);
    public static final IItemType CHANGE_SET = new ItemType("ChangeSet", ChangeSet::new);
    public static final IItemType FILE_ITEM = new ItemType("FileItem", FileItem::new);

    private ProcessItemTypes() {
    }
}
