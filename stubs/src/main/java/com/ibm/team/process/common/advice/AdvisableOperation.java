/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.process.common.advice;

import com.ibm.team.process.common.IProcessArea;

/** An operation that advisors and participants are run for: its process area and its data. */
public abstract class AdvisableOperation {

    private final IProcessArea processArea;
    private final Object operationData;

    protected AdvisableOperation(IProcessArea processArea, Object operationData) {
        this.processArea = processArea;
        this.operationData = operationData;
    }

    public Object getOperationData() {
        return operationData;
    }

    public IProcessArea getProcessArea() {
        return processArea;
    }
}
