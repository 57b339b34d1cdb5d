package de.welvenor.enactment.workflow;

import de.welvenor.enactment.workflow.model.Workflow;
import de.welvenor.enactment.workflow.model.WorkflowElement;
import de.welvenor.enactment.workflow.model.WorkflowEvent;
import de.welvenor.enactment.workflow.model.WorkflowProcess;

import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.UUID;

/**
 * Holds a read workflow and finds the workflow instances (matching events) for queries.
 */
public class WorkflowManager {

    private final Workflow workflow;

    private final Map<UUID, WorkflowElement> elements = new HashMap<>();

    private final Map<UUID, WorkflowProcess> processes = new HashMap<>();

    public WorkflowManager(Workflow workflow) {
        this.workflow = workflow;
        for (WorkflowProcess process : workflow.getProcesses()) {
            for (WorkflowElement element : process.getElements()) {
                this.elements.put(element.getId(), element);
                this.processes.put(element.getId(), process);
            }
        }
    }

    public Workflow getWorkflow() {
        return this.workflow;
    }

    /** @return the element with that id, or null */
    public WorkflowElement getElement(UUID id) {
        return id == null ? null : this.elements.get(id);
    }

    /** @return the process that holds the element with that id, or null */
    public WorkflowProcess getProcess(UUID elementId) {
        return elementId == null ? null : this.processes.get(elementId);
    }

    /**
     * Finds the events that match the query, in document order. An event matches when its work
     * item type matches the query's type, its start state the original state and its end state the
     * current state (see {@link WorkflowIssueState}), its operation type (null or "*" for any)
     * equals the query's, and, when it is bound to an element, that element's id equals the
     * query's element id.
     */
    public SortedSet<WorkflowInstance> searchWorkflowInstances(WorkflowQuery query) {
        SortedSet<WorkflowInstance> result = new TreeSet<>();
        int order = 0;
        for (WorkflowProcess process : this.workflow.getProcesses()) {
            for (WorkflowEvent event : process.getEvents()) {
                order++;
                if (matches(event, query)) {
                    WorkflowElement bound = event.getBoundElement() != null ? event.getBoundElement()
                            : getElement(query.getWorkflowElementUuid());
                    result.add(new WorkflowInstance(order, process, event, bound));
                }
            }
        }
        return result;
    }

    private static boolean matches(WorkflowEvent event, WorkflowQuery query) {
        String operation = event.getOperationType();
        boolean operationMatches = operation == null || WorkflowIssueState.ANY.equals(operation)
                || query.getOperationType() == null || operation.equals(query.getOperationType().name());
        WorkflowElement bound = event.getBoundElement();
        return operationMatches
                && new WorkflowIssueType(event.getIssueType()).matches(query.getType())
                && new WorkflowIssueState(event.getStartState()).matches(query.getOriginalState())
                && new WorkflowIssueState(event.getEndState()).matches(query.getCurrentState())
                && (bound == null || bound.getId().equals(query.getWorkflowElementUuid()));
    }
}
