/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.scm.common.process;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import com.ibm.team.repository.common.IAuditableHandle;

/** The operation data of a change to a closed change set: the linked work items and the kind of change. */
public class SaveClosedChangeSetOperationData {

    /** What was changed on the closed change set. */
    public enum ChangeType {
        ADD_LINK,
        REMOVE_LINK
    }

    private final List<? extends IAuditableHandle> links;
    private final ChangeType changeType;

    public SaveClosedChangeSetOperationData(List<? extends IAuditableHandle> links, ChangeType changeType) {
        this.links = Collections.unmodifiableList(new ArrayList<>(links));
        this.changeType = changeType;
    }

    /** The work items linked by the change. */
    public List<? extends IAuditableHandle> getLinks() {
        return links;
    }

    public ChangeType getChangeType() {
        return changeType;
    }
}
