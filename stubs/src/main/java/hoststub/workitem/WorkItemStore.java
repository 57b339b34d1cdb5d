/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package hoststub.workitem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.UUID;

/**
 * The work item configuration of the project areas that is not stored as items: enumerations and
 * work item types (with their workflows), keyed by project area id. Attributes, categories and work
 * items are items in {@link hoststub.Repository}.
 */
public final class WorkItemStore {

    private static final WorkItemStore INSTANCE = new WorkItemStore();

    private final Map<UUID, Map<String, EnumerationImpl>> enumerations = new LinkedHashMap<>();
    private final Map<UUID, Map<String, WorkItemTypeImpl>> types = new LinkedHashMap<>();

    private WorkItemStore() {
    }

    public static WorkItemStore get() {
        return INSTANCE;
    }

    /** Forgets every enumeration and type. */
    public synchronized void clear() {
        enumerations.clear();
        types.clear();
    }

    public synchronized void addEnumeration(IProjectAreaHandle projectArea, EnumerationImpl enumeration) {
        enumerations.computeIfAbsent(projectArea.getItemId(), k -> new LinkedHashMap<>()).put(enumeration.getId(),
                enumeration);
    }

    /** The enumeration of the id in the project area; null when there is none. */
    public synchronized EnumerationImpl enumeration(IProjectAreaHandle projectArea, String id) {
        Map<String, EnumerationImpl> byId = enumerations.get(projectArea.getItemId());
        return byId == null ? null : byId.get(id);
    }

    /** Whether any project area has an enumeration of the id. */
    public synchronized boolean isEnumeration(String id) {
        for (Map<String, EnumerationImpl> byId : enumerations.values()) {
            if (byId.containsKey(id)) {
                return true;
            }
        }
        return false;
    }

    /** The ids of the enumerations of every project area. */
    public synchronized Collection<String> enumerationIds() {
        Set<String> ids = new LinkedHashSet<>();
        for (Map<String, EnumerationImpl> byId : enumerations.values()) {
            ids.addAll(byId.keySet());
        }
        return ids;
    }

    public synchronized void addType(WorkItemTypeImpl type) {
        types.computeIfAbsent(type.getProjectArea().getItemId(), k -> new LinkedHashMap<>()).put(type.getIdentifier(),
                type);
    }

    /** The type of the id in the project area; null when there is none. */
    public synchronized WorkItemTypeImpl type(IProjectAreaHandle projectArea, String id) {
        Map<String, WorkItemTypeImpl> byId = types.get(projectArea.getItemId());
        return byId == null ? null : byId.get(id);
    }

    public synchronized List<WorkItemTypeImpl> types(IProjectAreaHandle projectArea) {
        Map<String, WorkItemTypeImpl> byId = types.get(projectArea.getItemId());
        return byId == null ? new ArrayList<>() : new ArrayList<>(byId.values());
    }
}
