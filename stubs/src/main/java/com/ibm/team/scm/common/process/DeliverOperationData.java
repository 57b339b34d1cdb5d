/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.scm.common.process;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import com.ibm.team.scm.common.IChangeSetHandle;

/** The operation data of a deliver: the delivered change sets. */
public class DeliverOperationData {

    private final List<IChangeSetHandle> changeSetHandles;

    public DeliverOperationData(List<IChangeSetHandle> changeSetHandles) {
        this.changeSetHandles = Collections.unmodifiableList(new ArrayList<>(changeSetHandles));
    }

    public List<IChangeSetHandle> getChangeSetHandles() {
        return changeSetHandles;
    }
}
