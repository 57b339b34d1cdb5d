/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package hoststub.workitem;

import java.util.List;
import java.util.Set;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.workitem.common.ISaveParameter;
import com.ibm.team.workitem.common.model.IAttachmentHandle;
import com.ibm.team.workitem.common.model.IWorkItemReferences;

/**
 * The operation data of one work item save. Before the item is stored (preconditions) the new
 * state is a copy of the working copy being saved; afterwards (follow-up actions) it is the stored
 * item.
 */
public final class SaveParameterImpl implements ISaveParameter {

    private IAuditable newState;
    private final IAuditable oldState;
    private final IWorkItemReferences newReferences;
    private final Set<String> additionalSaveParameters;
    private final List<IAttachmentHandle> deletedAttachments;

    SaveParameterImpl(IAuditable newState, IAuditable oldState, IWorkItemReferences newReferences,
            Set<String> additionalSaveParameters, List<IAttachmentHandle> deletedAttachments) {
        this.newState = newState;
        this.oldState = oldState;
        this.newReferences = newReferences;
        this.additionalSaveParameters = additionalSaveParameters;
        this.deletedAttachments = deletedAttachments;
    }

    void setNewState(IAuditable newState) {
        this.newState = newState;
    }

    @Override
    public Set<String> getAdditionalSaveParameters() {
        return additionalSaveParameters;
    }

    @Override
    public IAuditable getNewState() {
        return newState;
    }

    @Override
    public IAuditable getOldState() {
        return oldState;
    }

    @Override
    public IWorkItemReferences getNewReferences() {
        return newReferences;
    }

    @Override
    public List<IAttachmentHandle> getDeletedAttachments() {
        return deletedAttachments;
    }
}
