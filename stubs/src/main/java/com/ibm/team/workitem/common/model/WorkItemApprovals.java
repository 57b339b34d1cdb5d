/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.workitem.common.model;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** The approval types and approval states. */
public final class WorkItemApprovals {

    public static final IApprovalType APPROVAL_TYPE = new Named("approval", "Approval");
    public static final IApprovalType REVIEW_TYPE = new Named("review", "Review");
    public static final IApprovalType VERIFICATION_TYPE = new Named("verification", "Verification");

    public static final IApprovalState PENDING_STATE = new Named("pending", "Pending");
    public static final IApprovalState APPROVED_STATE = new Named("approved", "Approved");
    public static final IApprovalState REJECTED_STATE = new Named("rejected", "Rejected");

    private static final Map<String, IApprovalType> TYPES = new LinkedHashMap<>();
    private static final Map<String, IApprovalState> STATES = new LinkedHashMap<>();

    static {
        for (IApprovalType type : new IApprovalType[] {APPROVAL_TYPE, REVIEW_TYPE, VERIFICATION_TYPE}) {
            TYPES.put(type.getIdentifier(), type);
        }
        for (IApprovalState state : new IApprovalState[] {PENDING_STATE, APPROVED_STATE, REJECTED_STATE}) {
            STATES.put(state.getIdentifier(), state);
        }
    }

    private WorkItemApprovals() {
    }

    /** The state of the id; null when unknown. */
    public static IApprovalState getState(String identifier) {
        return STATES.get(identifier);
    }

    public static Collection<IApprovalState> getStates() {
        return Collections.unmodifiableCollection(STATES.values());
    }

    /** The type of the id; null when unknown. */
    public static IApprovalType getType(String identifier) {
        return TYPES.get(identifier);
    }

    public static Collection<IApprovalType> getTypes() {
        return Collections.unmodifiableCollection(TYPES.values());
    }

    /** An approval type or state: an id and a name. */
    private static final class Named implements IApprovalType, IApprovalState {
        private final String id;
        private final String name;

        Named(String id, String name) {
            this.id = id;
            this.name = name;
        }

        @Override
        public String getIdentifier() {
            return id;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
