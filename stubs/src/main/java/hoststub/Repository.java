/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package hoststub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

/** The in-memory item store of the stand-in: stored items by id, saved from working copies. */
public final class Repository {

    private static final Repository INSTANCE = new Repository();

    private final Map<UUID, Item> items = new LinkedHashMap<>();

    private Repository() {
    }

    public static Repository get() {
        return INSTANCE;
    }

    /** Forgets every item (a fresh repository). */
    public synchronized void clear() {
        items.clear();
    }

    /** The stored item of a handle, or null when none is stored. */
    @SuppressWarnings("unchecked")
    public synchronized <T> T find(IItemHandle handle) {
        return handle == null ? null : (T) items.get(handle.getItemId());
    }

    /** The stored item of a handle; a TeamRepositoryException when none is stored. */
    public <T> T fetch(IItemHandle handle) throws TeamRepositoryException {
        T item = find(handle);
        if (item == null) {
            throw new TeamRepositoryException("Item not found: " + (handle == null ? null : handle.getItemId()));
        }
        return item;
    }

    /** Stores a working copy; a copy read at an older state than the stored one is refused. */
    @SuppressWarnings("unchecked")
    public synchronized <T extends Item> T save(T workingCopy) throws TeamRepositoryException {
        Item stored = items.get(workingCopy.getItemId());
        if (stored != null && stored.getStateId() != null && !stored.getStateId().equals(workingCopy.getStateId())) {
            throw new StaleDataException("Stale data: " + workingCopy.getItemId());
        }
        Item saved = workingCopy.storedCopy(UUID.generate());
        items.put(saved.getItemId(), saved);
        workingCopy.setStateId(saved.getStateId());
        return (T) saved;
    }

    public synchronized void delete(IItemHandle handle) {
        items.remove(handle.getItemId());
    }

    /** Every stored item of a class, in the order they were first stored. */
    public synchronized <T> List<T> all(Class<T> type) {
        List<T> result = new ArrayList<>();
        for (Item item : items.values()) {
            if (type.isInstance(item)) {
                result.add(type.cast(item));
            }
        }
        return result;
    }
}
