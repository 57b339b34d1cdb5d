package de.welvenor.rtc.workflowengine.deprecated;

import de.welvenor.rtc.scriptengine.IScriptInterruptAdaptor;

/**
 * A workflow executor.
 */
@Deprecated
public interface IWorkflowExecutor
{
    /**
     * Executes the workflow.
     *
     * @param interruptAdaptor The interrupt adaptor.
     */
    void executeWorkflow(IScriptInterruptAdaptor interruptAdaptor);

    /**
     * Checks if the executor contains a workflow.
     *
     * @return <b>true</b> if there is a workflow; <b>false</b> otherwise.
     */
    boolean hasWorkflow();
}
