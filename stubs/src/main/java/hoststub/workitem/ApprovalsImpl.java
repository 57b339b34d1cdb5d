/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package hoststub.workitem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.workitem.common.model.IApproval;
import com.ibm.team.workitem.common.model.IApprovalDescriptor;
import com.ibm.team.workitem.common.model.IApprovals;
import com.ibm.team.workitem.common.model.WorkItemApprovals;

/** The approvals of one work item. Descriptors and approvals are equal by their id, also across copies. */
public final class ApprovalsImpl implements IApprovals {

    private static final AtomicLong NEXT_ID = new AtomicLong();

    private List<Descriptor> descriptors = new ArrayList<>();
    private List<Approval> approvals = new ArrayList<>();

    /** A deep copy (used for working copies of the work item). */
    public ApprovalsImpl copy() {
        ApprovalsImpl copy = new ApprovalsImpl();
        for (Descriptor descriptor : descriptors) {
            copy.descriptors.add(descriptor.copy(copy));
        }
        for (Approval approval : approvals) {
            copy.approvals.add(approval.copy());
        }
        return copy;
    }

    @Override
    public IApproval createApproval(IApprovalDescriptor descriptor, IContributorHandle approver) {
        return new Approval(NEXT_ID.incrementAndGet(), ((Descriptor) descriptor).id, approver,
                WorkItemApprovals.PENDING_STATE.getIdentifier());
    }

    @Override
    public IApprovalDescriptor createDescriptor(String typeIdentifier, String name) {
        if (WorkItemApprovals.getType(typeIdentifier) == null) {
            throw new IllegalArgumentException("Unknown approval type '" + typeIdentifier + "'");
        }
        return new Descriptor(this, NEXT_ID.incrementAndGet(), typeIdentifier, name);
    }

    @Override
    public void add(IApproval approval) {
        Approval added = (Approval) approval;
        if (!approvals.contains(added)) {
            approvals.add(added);
        }
    }

    @Override
    public void add(IApprovalDescriptor descriptor) {
        Descriptor added = (Descriptor) descriptor;
        if (!descriptors.contains(added)) {
            added.owner = this;
            descriptors.add(added);
        }
    }

    @Override
    public List<IApproval> getContents() {
        return new ArrayList<>(approvals);
    }

    @Override
    public List<IApproval> getContents(IApprovalDescriptor descriptor) {
        List<IApproval> result = new ArrayList<>();
        long descriptorId = ((Descriptor) descriptor).id;
        for (Approval approval : approvals) {
            if (approval.descriptorId == descriptorId) {
                result.add(approval);
            }
        }
        return result;
    }

    @Override
    public List<IApprovalDescriptor> getDescriptors() {
        return new ArrayList<>(descriptors);
    }

    @Override
    public boolean remove(IApproval approval) {
        return approvals.remove(approval);
    }

    @Override
    public boolean remove(IApprovalDescriptor descriptor) {
        if (!descriptors.remove(descriptor)) {
            return false;
        }
        long descriptorId = ((Descriptor) descriptor).id;
        approvals.removeIf(approval -> approval.descriptorId == descriptorId);
        return true;
    }

    /** An approval descriptor; its cumulative state comes from the approvals of its owner. */
    public static final class Descriptor implements IApprovalDescriptor {
        private ApprovalsImpl owner;
        private final long id;
        private final String typeIdentifier;
        private final String name;

        Descriptor(ApprovalsImpl owner, long id, String typeIdentifier, String name) {
            this.owner = owner;
            this.id = id;
            this.typeIdentifier = typeIdentifier;
            this.name = name;
        }

        Descriptor copy(ApprovalsImpl newOwner) {
            return new Descriptor(newOwner, id, typeIdentifier, name);
        }

        public String getName() {
            return name;
        }

        @Override
        public String getTypeIdentifier() {
            return typeIdentifier;
        }

        @Override
        public String getCumulativeStateIdentifier() {
            List<IApproval> votes = owner.getContents(this);
            boolean allApproved = !votes.isEmpty();
            for (IApproval vote : votes) {
                String state = vote.getStateIdentifier();
                if (WorkItemApprovals.REJECTED_STATE.getIdentifier().equals(state)) {
                    return state;
                }
                allApproved &= WorkItemApprovals.APPROVED_STATE.getIdentifier().equals(state);
            }
            return (allApproved ? WorkItemApprovals.APPROVED_STATE : WorkItemApprovals.PENDING_STATE).getIdentifier();
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Descriptor && ((Descriptor) other).id == id;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(id);
        }

        @Override
        public String toString() {
            return "ApprovalDescriptor[" + typeIdentifier + ", " + name + "]";
        }
    }

    /** One approver's approval of a descriptor. */
    public static final class Approval implements IApproval {
        private final long id;
        private final long descriptorId;
        private final IContributorHandle approver;
        private String stateIdentifier;

        Approval(long id, long descriptorId, IContributorHandle approver, String stateIdentifier) {
            this.id = id;
            this.descriptorId = descriptorId;
            this.approver = approver;
            this.stateIdentifier = stateIdentifier;
        }

        Approval copy() {
            return new Approval(id, descriptorId, approver, stateIdentifier);
        }

        public IContributorHandle getApprover() {
            return approver;
        }

        @Override
        public String getStateIdentifier() {
            return stateIdentifier;
        }

        /** Records the approver's vote (an approval state id). */
        public void setStateIdentifier(String stateIdentifier) {
            if (WorkItemApprovals.getState(stateIdentifier) == null) {
                throw new IllegalArgumentException("Unknown approval state '" + stateIdentifier + "'");
            }
            this.stateIdentifier = stateIdentifier;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Approval && ((Approval) other).id == id;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(id);
        }

        @Override
        public String toString() {
            return "Approval[" + stateIdentifier + "]";
        }
    }
}
