/*
 * Immutable result of resolving an ActivationQuery: the activator's process, the element it runs
 * for, the activator itself, and the user and title taken from the query. In the test, the
 * ActivationExecutor builds one and passes it to the script executor. The test also checks that
 * the process is the one WorkflowManager.getProcess returns for the activator id.
 */
package de.welvenor.enactment.workflow.activation;

import de.welvenor.enactment.workflow.model.WorkflowElement;
import de.welvenor.enactment.workflow.model.WorkflowProcess;

/**
 * A resolved activation: the activator's process, the element it runs for (may be null), the
 * activator, and the process tool's user and title.
 */
public class ActivationInstance {

    private final WorkflowProcess process;

    private final WorkflowElement enactedProcessElement;

    private final WorkflowElement activator;

    /**
     * Taken from the query's username; the test expects it to equal the user given in the
     * ActivationQuery.
     */
    private final String stagesUser;

    private final String title;

    public ActivationInstance(WorkflowProcess process, WorkflowElement enactedProcessElement, WorkflowElement activator,
            String stagesUser, String title) {
        this.process = process;
        this.enactedProcessElement = enactedProcessElement;
        this.activator = activator;
        this.stagesUser = stagesUser;
        this.title = title;
    }

    public WorkflowProcess getProcess() {
        return this.process;
    }

    public WorkflowElement getEnactedProcessElement() {
        return this.enactedProcessElement;
    }

    public WorkflowElement getActivator() {
        return this.activator;
    }

    public String getStagesUser() {
        return this.stagesUser;
    }

    public String getTitle() {
        return this.title;
    }
}
