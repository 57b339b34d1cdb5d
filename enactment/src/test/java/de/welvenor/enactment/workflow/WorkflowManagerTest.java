/*
 * Tests how WorkflowManager matches queries against the events of the sample workflow by type,
 * start and target state, bound element and operation type. A single manager is loaded once before
 * all tests and shared by them. The events helper maps each matching instance back to the 1-based
 * position of its event in the first process, so expectations read as event numbers.
 */
package de.welvenor.enactment.workflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.welvenor.enactment.SampleWorkflow;
import de.welvenor.enactment.workflow.model.Workflow;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class WorkflowManagerTest {

    /**
     * Set once in load and only read by the tests.
     */
    private static WorkflowManager manager;

    private static final WorkflowIssueType TASK = new WorkflowIssueType("task");
    /**
     * NEW is in the group "open" and IN_PROGRESS in the group "inprogress", so group-based events
     * can tell them apart.
     */
    private static final WorkflowIssueState NEW = new WorkflowIssueState("task.state.s1", Set.of("open"));
    private static final WorkflowIssueState IN_PROGRESS = new WorkflowIssueState("task.state.s2", Set.of("inprogress"));

    @BeforeAll
    static void load() throws Exception {
        manager = new WorkflowManager(SampleWorkflow.read());
    }

    /** Indexes (1-based, document order) of the events that match. */
    private static List<Integer> events(WorkflowIssueType type, WorkflowIssueState from, WorkflowIssueState to,
            UUID element, WorkflowInstance.OperationType operation) {
        // indexOf gives -1 for an event that is not in the first process, which shows up as 0 in
        // the result.
        List<?> events = manager.getWorkflow().getProcesses().iterator().next().getEvents();
        return manager.searchWorkflowInstances(new WorkflowQuery(type, from, to, element, operation)).stream()
                .map(i -> events.indexOf(i.getEvent()) + 1).collect(Collectors.toList());
    }

    @Test
    void matchesTypeStatesAndOperation() throws Exception {
        WorkflowInstance.OperationType save = WorkflowInstance.OperationType.SAVE;
        // Only event 1 goes from NEW to IN_PROGRESS for a task on SAVE.
        assertEquals(List.of(1), events(TASK, NEW, IN_PROGRESS, null, save));
        assertEquals(List.of(), events(new WorkflowIssueType("story"), NEW, IN_PROGRESS, null, save));
        // The same two states in reverse order match nothing, so the direction of the transition
        // counts.
        assertEquals(List.of(), events(TASK, IN_PROGRESS, NEW, null, save));
        // A missing original state does not match event 1, which needs NEW as its start state.
        assertEquals(List.of(), events(TASK, null, IN_PROGRESS, null, save));
        // An any state or type in the query acts as a wildcard (deliver queries).
        assertEquals(List.of(1, 3, 4), events(new WorkflowIssueType("*"), WorkflowIssueState.ANY_STATE,
                WorkflowIssueState.ANY_STATE, null, save));

        // A second workflow has three events: one for ARCHIVE, one for SAVE and one without an
        // operation type.
        String xml = "<workflow xmlns=\"" + Workflow.NAMESPACE + "\"><process>"
                + "<event operationType=\"ARCHIVE\"/><event operationType=\"SAVE\"/><event/></process></workflow>";
        WorkflowManager other = new WorkflowManager(Workflow.read(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))));
        // The test expects two of the three events to match a SAVE query, so the operation type
        // filters the events.
        assertEquals(2, other.searchWorkflowInstances(new WorkflowQuery(TASK, NEW, NEW, null, save)).size());
    }

    @Test
    void matchesAnyStateStateGroupsAndBoundElement() {
        WorkflowInstance.OperationType save = WorkflowInstance.OperationType.SAVE;
        // Event 2: "*" -> "group:open", bound to the Task element; a new item has no original state.
        assertEquals(List.of(2), events(TASK, null, NEW, SampleWorkflow.TASK, save));
        // The target state has the ID of event 1's target and the group "open" of event 2's
        // target, so both events match.
        assertEquals(List.of(1, 2), events(TASK, NEW,
                new WorkflowIssueState("task.state.s2", Set.of("open")), SampleWorkflow.TASK, save));
        // Event 2 is bound to the Task element, so a query without an element does not reach it.
        assertEquals(List.of(), events(TASK, null, NEW, null, save));
        assertEquals(List.of(), events(TASK, null, NEW, SampleWorkflow.ACTIVITY, save));

        // first() takes the lowest instance in the sorted set, which here is the one for event 1.
        WorkflowInstance instance = manager.searchWorkflowInstances(
                new WorkflowQuery(TASK, NEW, IN_PROGRESS, SampleWorkflow.TASK, save)).first();
        // The instance refers to the same element objects that the manager returns by ID, not to
        // copies of them.
        assertSame(manager.getElement(SampleWorkflow.TASK), instance.getBoundProcessElement());
        assertSame(manager.getElement(SampleWorkflow.ACTIVATOR), instance.getActivator());
        assertSame(manager.getElement(SampleWorkflow.ACTIVITY), instance.getEnactedProcessElement());

        // The text "*" stands for any state, and the prefix "group:" marks a state group.
        assertTrue(new WorkflowIssueState("*").isAnyState());
        assertTrue(new WorkflowIssueState("group:open").isGroup());
        assertFalse(new WorkflowIssueState("task.state.s1").isGroup() || new WorkflowIssueState("task.state.s1").isAnyState());
    }
}
