/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package hoststub.process;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IProcessDefinition;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.ITeamAreaHierarchy;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.UUID;

/** A project area: its process definition, team areas with their hierarchy, and development lines. */
public class ProjectArea extends ProcessArea implements IProjectArea {

    private IProcessDefinition processDefinition;
    /** Every team area by id, in the order they were added. */
    private Map<UUID, ITeamAreaHandle> teamAreas = new LinkedHashMap<>();
    /** The parent of each team area in the hierarchy; null for a root. */
    private Map<UUID, UUID> parents = new HashMap<>();
    /** The development line of each root team area that has one. */
    private Map<UUID, IDevelopmentLineHandle> rootLines = new HashMap<>();
    private List<IDevelopmentLineHandle> developmentLines = new ArrayList<>();

    @Override
    public IItemType getItemType() {
        return ITEM_TYPE;
    }

    @Override
    public IProjectAreaHandle getProjectArea() {
        return this;
    }

    @Override
    public void setProcessDefinition(IProcessDefinition processDefinition) {
        this.processDefinition = processDefinition;
    }

    /** The process definition (its stored state), or null. */
    public IProcessDefinition getProcessDefinition() {
        return current(processDefinition);
    }

    @Override
    public List<ITeamAreaHandle> getTeamAreas() {
        List<ITeamAreaHandle> result = new ArrayList<>();
        for (ITeamAreaHandle teamArea : teamAreas.values()) {
            result.add(current(teamArea));
        }
        return result;
    }

    @Override
    public ITeamAreaHierarchy getTeamAreaHierarchy() {
        return new Hierarchy();
    }

    /** The development line a root team area is bound to, or null. */
    public IDevelopmentLineHandle getDevelopmentLine(ITeamAreaHandle root) {
        return current(rootLines.get(root.getItemId()));
    }

    @Override
    public IDevelopmentLineHandle[] getDevelopmentLines() {
        IDevelopmentLineHandle[] result = new IDevelopmentLineHandle[developmentLines.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = current(developmentLines.get(i));
        }
        return result;
    }

    @Override
    public void addDevelopmentLine(IDevelopmentLine developmentLine) {
        if (!developmentLines.contains(developmentLine)) {
            developmentLines.add(developmentLine);
        }
    }

    @Override
    protected void copyFields() {
        super.copyFields();
        teamAreas = new LinkedHashMap<>(teamAreas);
        parents = new HashMap<>(parents);
        rootLines = new HashMap<>(rootLines);
        developmentLines = new ArrayList<>(developmentLines);
    }

    /** A view of the team area tree held by this project area (copy). */
    private final class Hierarchy implements ITeamAreaHierarchy {

        @Override
        public void addChild(ITeamArea parent, ITeamArea child) {
            if (!teamAreas.containsKey(parent.getItemId())) {
                throw new IllegalArgumentException("The parent team area is not in the hierarchy: " + parent.getName());
            }
            if (isAncestor(child.getItemId(), parent.getItemId())) {
                throw new IllegalArgumentException("A team area cannot be its own ancestor: " + child.getName());
            }
            teamAreas.put(child.getItemId(), child);
            parents.put(child.getItemId(), parent.getItemId());
            rootLines.remove(child.getItemId());
        }

        @Override
        public void addRoot(ITeamArea root, IDevelopmentLine developmentLine) {
            teamAreas.put(root.getItemId(), root);
            parents.put(root.getItemId(), null);
            if (developmentLine != null) {
                rootLines.put(root.getItemId(), developmentLine);
            } else {
                rootLines.remove(root.getItemId());
            }
        }

        @Override
        public Collection<ITeamAreaHandle> getChildren(ITeamAreaHandle parent) {
            List<ITeamAreaHandle> result = new ArrayList<>();
            for (Map.Entry<UUID, ITeamAreaHandle> entry : teamAreas.entrySet()) {
                if (parent.getItemId().equals(parents.get(entry.getKey()))) {
                    result.add(current(entry.getValue()));
                }
            }
            return result;
        }

        @Override
        public Collection<ITeamAreaHandle> getRoots() {
            List<ITeamAreaHandle> result = new ArrayList<>();
            for (Map.Entry<UUID, ITeamAreaHandle> entry : teamAreas.entrySet()) {
                if (parents.get(entry.getKey()) == null) {
                    result.add(current(entry.getValue()));
                }
            }
            return result;
        }

        private boolean isAncestor(UUID candidate, UUID of) {
            for (UUID id = of; id != null; id = parents.get(id)) {
                if (id.equals(candidate)) {
                    return true;
                }
            }
            return false;
        }
    }
}
