/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package hoststub.links;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.workitem.common.model.IWorkItemReferences;

/** The references of an item per end point, tracking the created and deleted ones. */
public final class WorkItemReferences implements IWorkItemReferences {

    private final Map<IEndPointDescriptor, List<IReference>> current = new LinkedHashMap<>();
    private final Map<IEndPointDescriptor, List<IReference>> created = new LinkedHashMap<>();
    private final Map<IEndPointDescriptor, List<IReference>> deleted = new LinkedHashMap<>();

    /** Puts a reference read from the store (neither created nor deleted). */
    void addRead(IEndPointDescriptor endPoint, IReference reference) {
        list(current, endPoint).add(reference);
    }

    @Override
    public synchronized void add(IEndPointDescriptor endPoint, IReference reference) {
        if (endPoint == null || reference == null) {
            throw new IllegalArgumentException("end point and reference must not be null");
        }
        list(current, endPoint).add(reference);
        List<IReference> gone = deleted.get(endPoint);
        int index = gone == null ? -1 : indexOf(gone, reference);
        if (index >= 0) {
            // re-adding a removed reference undoes the removal
            gone.remove(index);
        } else {
            list(created, endPoint).add(reference);
        }
    }

    @Override
    public synchronized void remove(IReference reference) {
        IEndPointDescriptor endPoint = null;
        int index = -1;
        // the same reference object first, then an equal one
        for (int pass = 0; pass < 2 && index < 0; pass++) {
            for (Map.Entry<IEndPointDescriptor, List<IReference>> entry : current.entrySet()) {
                index = pass == 0 ? indexOfSame(entry.getValue(), reference) : indexOf(entry.getValue(), reference);
                if (index >= 0) {
                    endPoint = entry.getKey();
                    break;
                }
            }
        }
        if (index < 0) {
            return;
        }
        IReference removed = current.get(endPoint).remove(index);
        List<IReference> added = created.get(endPoint);
        int createdIndex = added == null ? -1 : indexOfSame(added, removed);
        if (createdIndex >= 0) {
            added.remove(createdIndex);
        } else {
            list(deleted, endPoint).add(removed);
        }
    }

    @Override
    public synchronized List<IReference> getReferences(IEndPointDescriptor endPoint) {
        return copy(current, endPoint);
    }

    @Override
    public synchronized List<IEndPointDescriptor> getTypes() {
        return nonEmptyKeys(current, null);
    }

    @Override
    public synchronized List<IReference> getCreatedReferences(IEndPointDescriptor endPoint) {
        return copy(created, endPoint);
    }

    @Override
    public synchronized List<IReference> getDeletedReferences(IEndPointDescriptor endPoint) {
        return copy(deleted, endPoint);
    }

    @Override
    public synchronized List<IEndPointDescriptor> getChangedReferenceTypes() {
        List<IEndPointDescriptor> result = nonEmptyKeys(created, null);
        return nonEmptyKeys(deleted, result);
    }

    private static List<IReference> list(Map<IEndPointDescriptor, List<IReference>> map, IEndPointDescriptor endPoint) {
        return map.computeIfAbsent(endPoint, k -> new ArrayList<>());
    }

    private static List<IReference> copy(Map<IEndPointDescriptor, List<IReference>> map, IEndPointDescriptor endPoint) {
        List<IReference> list = map.get(endPoint);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    private static List<IEndPointDescriptor> nonEmptyKeys(Map<IEndPointDescriptor, List<IReference>> map,
            List<IEndPointDescriptor> into) {
        List<IEndPointDescriptor> result = into == null ? new ArrayList<>() : into;
        for (Map.Entry<IEndPointDescriptor, List<IReference>> entry : map.entrySet()) {
            if (!entry.getValue().isEmpty() && !result.contains(entry.getKey())) {
                result.add(entry.getKey());
            }
        }
        return result;
    }

    private static int indexOfSame(List<IReference> list, IReference reference) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == reference) {
                return i;
            }
        }
        return -1;
    }

    private static int indexOf(List<IReference> list, IReference reference) {
        int same = indexOfSame(list, reference);
        return same >= 0 ? same : list.indexOf(reference);
    }
}
