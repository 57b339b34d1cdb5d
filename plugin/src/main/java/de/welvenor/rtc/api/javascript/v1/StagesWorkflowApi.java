package de.welvenor.rtc.api.javascript.v1;

import de.welvenor.enactment.workflow.WorkflowInstance;
import de.welvenor.enactment.workflow.WorkflowIssueState;
import de.welvenor.enactment.workflow.activation.ActivationInstance;
import de.welvenor.enactment.workflow.model.WorkflowEvent;
import de.welvenor.rtc.api.javascript.model.AbstractProcessElement;
import de.welvenor.rtc.api.javascript.model.Cache;
import de.welvenor.rtc.api.javascript.model.StagesProcess;

/**
 * The Stages Workflow Api provides all necessary methods and objects within JS to make
 * use of the Stages process manager. One can get the current state of a process as well
 * as access elements affected by the actual event of an activation.
 */
public class StagesWorkflowApi {
    /**
     * Every field stays null until one of the package setters below runs, and the two setters fill
     * overlapping but different subsets.
     */
    private StagesProcess currentProcess;
    private WorkflowEvent event;
    private AbstractProcessElement enactedElement;
    private AbstractProcessElement activatorElement;
    private AbstractProcessElement boundProcessElement;
    private String projectAreaName;
    private String stagesUser;
    private String title;

    /**
     * Package-private: instances are created within this package and populated through the
     * setters.
     */
    StagesWorkflowApi() {
    }

    /**
     * @return the current process
     */
    public StagesProcess getCurrentProcess() {
        return this.currentProcess;
    }

    /**
     * @return the target state of the running activation
     */
    public String getEventEndState() {
        // The event is only assigned by setWorkflowInstance. If that has not run with a non-null
        // instance, this and the other event getters throw NullPointerException.
        return this.event.getEndState();
    }

    /**
     * @return the source state of the running activation
     */
    public String getEventStartState() {
        return this.event.getStartState();
    }

    /**
     * @return true if the target state of the activation stands for any state
     */
    public boolean isEventEndStateAny() {
        // Each call wraps the raw state string in a new WorkflowIssueState; nothing is kept
        // between calls.
        return new WorkflowIssueState(this.event.getEndState()).isAnyState();
    }


    /**
     * @return true if the source state of the activation stands for any state
     */
    public boolean isEventStartStateAny() {
        return new WorkflowIssueState(this.event.getStartState()).isAnyState();
    }

    /**
     * @return true if the target state of the activation is a state group
     */
    public boolean isEventEndStateGroup() {
        return new WorkflowIssueState(this.event.getEndState()).isGroup();
    }

    /**
     * @return true if the source state of the activation is a state group
     */
    public boolean isEventStartStateGroup() {
        return new WorkflowIssueState(this.event.getStartState()).isGroup();
    }

    /**
     * @return the process element which activated the activation
     */
    public AbstractProcessElement getActivatorElement() {
        return this.activatorElement;
    }

    /**
     * @return the type of the event operation which was performed on the bound object
     */
    public String getOperationType() {
        return this.event.getOperationType();
    }

    /**
     * @return the process element bound to the workflow instance
     */
    public AbstractProcessElement getBoundProcessElement() {
        return this.boundProcessElement;
    }

    /**
     * @return the source process element of the activation
     */
    public AbstractProcessElement getEnactedElement() {
        return this.enactedElement;
    }

    /**
     * @return the parameters which were passed together with the event notification
     */
    public String getScriptParameters() {
        return this.event.getScriptParameters();
    }

    /**
     * @return the name of the project area in which the current workflow event occurred
     */
    public String getProjectAreaName() {
        return this.projectAreaName;
    }

    /**
     * @return the user of the Stages system
     */
    public String getStagesUser() {
        return this.stagesUser;
    }

    /**
     * @return the title of the instance which is responsible for the activation
     */
    public String getTitle() {
        return this.title;
    }

    /**
     * Sets the internal workflow instance
     *
     * @param workflowInstance internally used context object which contains all information which might be provided at this place
     */
    void setWorkflowInstance(WorkflowInstance workflowInstance) {
        // A null instance is ignored and leaves every field, including a previously set event,
        // unchanged.
        if (workflowInstance == null) {
            return;
        }
        this.event = workflowInstance.getEvent();
        // A fresh Cache for each call, shared by the process and element conversions that follow.
        Cache cache = new Cache();

        this.currentProcess = cache.createProcess(workflowInstance.getProcess());
        this.enactedElement = cache.createElement(workflowInstance.getEnactedProcessElement());
        this.activatorElement = cache.createElement(workflowInstance.getActivator());
        this.boundProcessElement = cache.createElement(workflowInstance.getBoundProcessElement());
    }

    /**
     * Sets the internal workflow activation instance
     *
     * @param workflowInstanceActivation the activation instance
     * @param projectAreaName            the name of the project area which contains the process model in which the activation occurred
     */
    public void setWorkflowInstanceActivation(ActivationInstance workflowInstanceActivation, String projectAreaName) {
        // A null activation is ignored, and fields from earlier calls stay as they were.
        if (workflowInstanceActivation == null) {
            return;
        }
        // Unlike setWorkflowInstance, this sets neither the event nor the bound element. Those
        // keep whatever an earlier setWorkflowInstance call stored, or stay null.
        Cache cache = new Cache();
        this.currentProcess = cache.createProcess(workflowInstanceActivation.getProcess());
        this.enactedElement = cache.createElement(workflowInstanceActivation.getEnactedProcessElement());
        this.activatorElement = cache.createElement(workflowInstanceActivation.getActivator());
        // User, title and project area name are only set here. After setWorkflowInstance alone,
        // their getters return null.
        this.stagesUser = workflowInstanceActivation.getStagesUser();
        this.title = workflowInstanceActivation.getTitle();
        this.projectAreaName = projectAreaName;
    }
}
