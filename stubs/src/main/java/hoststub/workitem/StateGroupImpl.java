/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package hoststub.workitem;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import com.ibm.team.workitem.common.workflow.IStateGroup;

/** The three state groups and their OSLC groups. */
public final class StateGroupImpl implements IStateGroup {

    public static final StateGroupImpl OPEN = new StateGroupImpl("open", "Open");
    public static final StateGroupImpl IN_PROGRESS = new StateGroupImpl("inprogress", "In Progress",
            OSLCGroup.IN_PROGRESS);
    public static final StateGroupImpl CLOSED = new StateGroupImpl("closed", "Closed", OSLCGroup.CLOSED);

    private final String identifier;
    private final String name;
    private final List<OSLCGroup> oslcGroups;

    private StateGroupImpl(String identifier, String name, OSLCGroup... oslcGroups) {
        this.identifier = identifier;
        this.name = name;
        this.oslcGroups = Collections.unmodifiableList(Arrays.asList(oslcGroups));
    }

    /** The group of the id ("open", "inprogress", "closed"); null when unknown. */
    public static StateGroupImpl of(String identifier) {
        for (StateGroupImpl group : new StateGroupImpl[] {OPEN, IN_PROGRESS, CLOSED}) {
            if (group.identifier.equals(identifier)) {
                return group;
            }
        }
        return null;
    }

    @Override
    public String getIdentifier() {
        return identifier;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public List<OSLCGroup> getOSLCGroups() {
        return oslcGroups;
    }

    @Override
    public String toString() {
        return name;
    }
}
