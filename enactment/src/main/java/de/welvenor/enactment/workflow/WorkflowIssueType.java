package de.welvenor.enactment.workflow;

import java.util.Objects;

/**
 * A work item type id of the host (or "deliver" for deliveries); {@code "*"} or null stands for
 * any type.
 */
public class WorkflowIssueType {

    /** Marker of any type. */
    public static final String ANY = "*";

    private final String id;

    public WorkflowIssueType(String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    public boolean isAny() {
        return this.id == null || ANY.equals(this.id);
    }

    /** True when either side is any or both ids are equal. */
    boolean matches(WorkflowIssueType other) {
        return isAny() || other == null || other.isAny() || this.id.equals(other.id);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof WorkflowIssueType && Objects.equals(this.id, ((WorkflowIssueType) obj).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.id);
    }

    @Override
    public String toString() {
        return String.valueOf(this.id);
    }
}
