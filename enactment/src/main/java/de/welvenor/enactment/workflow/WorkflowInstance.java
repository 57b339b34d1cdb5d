package de.welvenor.enactment.workflow;

import de.welvenor.enactment.workflow.model.WorkflowElement;
import de.welvenor.enactment.workflow.model.WorkflowEvent;
import de.welvenor.enactment.workflow.model.WorkflowProcess;

/**
 * A workflow event that matched a query, with its process and elements. Instances sort in the
 * document order of their events, so scripts run in a repeatable order.
 */
public class WorkflowInstance implements Comparable<WorkflowInstance> {

    /** The operation performed on the work item. */
    public enum OperationType {
        SAVE
    }

    private final int order;

    private final WorkflowProcess process;

    private final WorkflowEvent event;

    private final WorkflowElement boundProcessElement;

    WorkflowInstance(int order, WorkflowProcess process, WorkflowEvent event, WorkflowElement boundProcessElement) {
        this.order = order;
        this.process = process;
        this.event = event;
        this.boundProcessElement = boundProcessElement;
    }

    public WorkflowProcess getProcess() {
        return this.process;
    }

    public WorkflowEvent getEvent() {
        return this.event;
    }

    /**
     * The element the work item belongs to: the event's bound element, or else the element the
     * query named (null when there is none).
     */
    public WorkflowElement getBoundProcessElement() {
        return this.boundProcessElement;
    }

    public WorkflowElement getEnactedProcessElement() {
        return this.event.getEnactedElement();
    }

    public WorkflowElement getActivator() {
        return this.event.getActivator();
    }

    @Override
    public int compareTo(WorkflowInstance other) {
        return Integer.compare(this.order, other.order);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof WorkflowInstance && ((WorkflowInstance) obj).order == this.order
                && ((WorkflowInstance) obj).event == this.event;
    }

    @Override
    public int hashCode() {
        return this.order;
    }
}
