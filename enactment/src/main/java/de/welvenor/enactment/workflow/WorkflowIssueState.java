package de.welvenor.enactment.workflow;

import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * A work item state as a workflow event names it or as a work item has it.
 * <ul>
 * <li>{@code "*"} (or null) is any state;</li>
 * <li>{@code "group:" + id} is every state of the host state group with that identifier (e.g.
 * {@code "group:open"}, {@code "group:inprogress"}, {@code "group:closed"});</li>
 * <li>any other string is a state id (the host's scoped state identifier).</li>
 * </ul>
 * A work item's state carries the identifiers of the groups its state belongs to.
 */
public class WorkflowIssueState {

    /** Marker of any state. */
    public static final String ANY = "*";

    /** Prefix that marks a state group. */
    public static final String GROUP_PREFIX = "group:";

    public static final WorkflowIssueState ANY_STATE = new WorkflowIssueState(ANY);

    private final String id;

    private final Set<String> stateGroups;

    /**
     * @param id          a state id, "*" or "group:" + group id
     * @param stateGroups the identifiers of the state groups a concrete state belongs to
     */
    public WorkflowIssueState(String id, Set<String> stateGroups) {
        this.id = id;
        this.stateGroups = stateGroups == null ? Collections.emptySet() : new HashSet<>(stateGroups);
    }

    public WorkflowIssueState(String id) {
        this(id, null);
    }

    public String getId() {
        return this.id;
    }

    public Set<String> getStateGroups() {
        return Collections.unmodifiableSet(this.stateGroups);
    }

    public boolean isAnyState() {
        return this.id == null || ANY.equals(this.id);
    }

    public boolean isGroup() {
        return this.id != null && this.id.startsWith(GROUP_PREFIX);
    }

    /**
     * Matches this state of an event against a work item's state: any matches every state, also a
     * missing one (null, a new work item); otherwise a missing state matches nothing, an any state
     * matches everything, a group matches a state of that group, and a state id matches the same
     * id.
     */
    boolean matches(WorkflowIssueState actual) {
        if (isAnyState()) {
            return true;
        }
        if (actual == null) {
            return false;
        }
        if (actual.isAnyState()) {
            return true;
        }
        if (isGroup()) {
            return actual.stateGroups.contains(this.id.substring(GROUP_PREFIX.length()));
        }
        return this.id.equals(actual.id);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof WorkflowIssueState)) {
            return false;
        }
        WorkflowIssueState other = (WorkflowIssueState) obj;
        return Objects.equals(this.id, other.id) && this.stateGroups.equals(other.stateGroups);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.id, this.stateGroups);
    }

    @Override
    public String toString() {
        return this.stateGroups.isEmpty() ? String.valueOf(this.id) : this.id + " " + this.stateGroups;
    }
}
