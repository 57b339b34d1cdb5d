/*
 * Groups three sets of workflow instances by their role for a work item: input state, output state
 * and process element. Each getter hands back the stored set itself.
 */
package de.welvenor.rtc.workflowengine.model;

import de.welvenor.processor.workflow.util.WorkflowInstance;

import java.util.Set;

public class WorkItemWorkflows {
    final Set<WorkflowInstance> inputStateWorkflows;
    final Set<WorkflowInstance> outputStateWorkflows;
    final Set<WorkflowInstance> processElementWorkflows;

    /**
     * Stores the given set references unchanged, so later changes to a caller's set show through
     * the getters; a null argument is kept and returned as null.
     */
    public WorkItemWorkflows(Set<WorkflowInstance> inputStateWorkflows, Set<WorkflowInstance> outputStateWorkflows, Set<WorkflowInstance> processElementWorkflows) {
        this.inputStateWorkflows = inputStateWorkflows;
        this.outputStateWorkflows = outputStateWorkflows;
        this.processElementWorkflows = processElementWorkflows;
    }

    public Set<WorkflowInstance> getInputStateWorkflows() {
        return inputStateWorkflows;
    }

    public Set<WorkflowInstance> getOutputStateWorkflows() {
        return outputStateWorkflows;
    }

    public Set<WorkflowInstance> getProcessElementWorkflows() {
        return processElementWorkflows;
    }
}
