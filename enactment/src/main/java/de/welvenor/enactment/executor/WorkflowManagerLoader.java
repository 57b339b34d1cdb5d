package de.welvenor.enactment.executor;

import de.welvenor.enactment.workflow.WorkflowManager;

/** Loads the workflow of a workflow identifier (the project area name). */
public interface WorkflowManagerLoader {

    /** @return the manager of the identified workflow, or null when there is none */
    WorkflowManager loadWorkflowManager(String workflowIdentifier);
}
