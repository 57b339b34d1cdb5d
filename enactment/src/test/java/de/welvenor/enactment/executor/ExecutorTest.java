/*
 * Tests WorkflowExecutor and ActivationExecutor against the sample workflow, loaded once into a
 * shared WorkflowManager. Each executor gets a lookup from workflow identifier to manager, and a
 * lambda returning null models a project without a workflow. The script executors supplied by the
 * configs record what each call receives as strings. The asserted lists therefore show which
 * libraries and scripts run together, and in what order.
 */
package de.welvenor.enactment.executor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.welvenor.enactment.SampleWorkflow;
import de.welvenor.enactment.executor.filter.Filter;
import de.welvenor.enactment.executor.filter.ScriptFilter;
import de.welvenor.enactment.executor.filter.WorkflowInstanceFilter;
import de.welvenor.enactment.executor.filter.WorkflowQueryFilter;
import de.welvenor.enactment.message.scripting.Script;
import de.welvenor.enactment.workflow.WorkflowInstance;
import de.welvenor.enactment.workflow.WorkflowIssueState;
import de.welvenor.enactment.workflow.WorkflowIssueType;
import de.welvenor.enactment.workflow.WorkflowManager;
import de.welvenor.enactment.workflow.WorkflowQuery;
import de.welvenor.enactment.workflow.activation.ActivationInstance;
import de.welvenor.enactment.workflow.activation.ActivationQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ExecutorTest {

    private static WorkflowManager manager;

    @BeforeAll
    static void load() throws Exception {
        manager = new WorkflowManager(SampleWorkflow.read());
    }

    /** Records each batch as "TYPE name" entries. */
    private static final class Config implements WorkflowExecutor.WorkflowConfig<String> {
        /**
         * One entry per script executor call: the batch's scripts joined with ", " via
         * Script.toString, e.g. "LIBRARY common, SCRIPT taskFollowup".
         */
        final List<String> calls = new ArrayList<>();
        Filter<Script> scriptFilter = ScriptFilter.ACCEPT_ALL;
        /**
         * When set, each call records its batch first and then throws this exception. A test can
         * then check both that the call happened and that the exception comes out unchanged.
         */
        RuntimeException failure;

        @Override
        public String getElement() {
            return "work item";
        }

        @Override
        public ScriptExecutor<String, WorkflowInstance, Void> getScriptExecutor() {
            // The assertion checks that the executor passes getElement's value through as the
            // element argument; a wrong value fails inside the execute call.
            return (id, instance, element, scripts) -> {
                assertEquals("work item", element);
                this.calls.add(scripts.stream().map(Script::toString).collect(Collectors.joining(", ")));
                if (this.failure != null) {
                    throw this.failure;
                }
                return null;
            };
        }

        @Override
        public Iterable<Filter<Script>> getScriptFilters() {
            return Collections.singleton(this.scriptFilter);
        }

        @Override
        public String getUserIdentifier() {
            return "FIXED_USER";
        }

        @Override
        public String getWorkflowIdentifier() {
            return "project";
        }

        @Override
        public Iterable<Filter<WorkflowInstance>> getWorkflowInstanceFilters() {
            return Collections.singleton(WorkflowInstanceFilter.ACCEPT_ALL);
        }

        @Override
        public Iterable<Filter<WorkflowQuery>> getWorkflowQueryFilters() {
            return Collections.singleton(WorkflowQueryFilter.ACCEPT_ALL);
        }
    }

    /**
     * A task moving from task.state.s1 to task.state.s2, both in the "open" group, saved on the
     * sample's TASK element. Which events and scripts match is decided by the sample file.
     */
    private static final WorkflowQuery START_TASK = new WorkflowQuery(new WorkflowIssueType("task"),
            new WorkflowIssueState("task.state.s1", Set.of("open")),
            new WorkflowIssueState("task.state.s2", Set.of("open")), SampleWorkflow.TASK,
            WorkflowInstance.OperationType.SAVE);

    @Test
    void runsLibrariesFirstAndOneCallPerScript() {
        Config config = new Config();
        // Expected: one call per script, each with the library common in front, and taskFollowup
        // appearing in two separate calls.
        new WorkflowExecutor<String>(id -> manager).execute(config, START_TASK);
        assertEquals(List.of("LIBRARY common, SCRIPT taskPrecondition", "LIBRARY common, SCRIPT taskFollowup",
                "LIBRARY common, SCRIPT taskFollowup"), config.calls);

        Config followups = new Config();
        // Only scripts whose code starts with this marker are kept, yet common still leads both
        // remaining batches, so this filter does not remove the library.
        followups.scriptFilter = script -> script.getCode().startsWith("// SAVE_WORK_ITEM_FOLLOWUP");
        new WorkflowExecutor<String>(id -> manager).execute(followups, START_TASK);
        assertEquals(List.of("LIBRARY common, SCRIPT taskFollowup", "LIBRARY common, SCRIPT taskFollowup"),
                followups.calls);
    }

    @Test
    void withoutWorkflowNothingRunsAndFailuresPassThrough() {
        Config config = new Config();
        // With no workflow for the identifier, execute returns without calling the script
        // executor.
        new WorkflowExecutor<String>(id -> null).execute(config, START_TASK);
        assertTrue(config.calls.isEmpty());

        config.failure = new IllegalStateException("script failed");
        // The first call records its batch and then throws. The assertions show that the same
        // exception object reaches the caller and that no later batch runs.
        RuntimeException thrown = assertThrows(RuntimeException.class,
                () -> new WorkflowExecutor<String>(id -> manager).execute(config, START_TASK));
        assertSame(config.failure, thrown);
        assertEquals(1, config.calls.size());
    }

    @Test
    void activationRunsTheActivatorScriptOrFailsWhenNotFound() {
        List<ActivationInstance> seen = new ArrayList<>();
        // The script executor records the ActivationInstance it receives and returns the joined
        // batch, so execute's return value shows what ran.
        ActivationExecutor.ActivationConfig<Void, String> config = new ActivationExecutor.ActivationConfig<>() {
            @Override
            public Void getElement() {
                return null;
            }

            @Override
            public ScriptExecutor<Void, ActivationInstance, String> getScriptExecutor() {
                return (id, instance, element, scripts) -> {
                    seen.add(instance);
                    return scripts.stream().map(Script::toString).collect(Collectors.joining(", "));
                };
            }

            @Override
            public Iterable<Filter<Script>> getScriptFilters() {
                return Collections.singleton(ScriptFilter.ACCEPT_ALL);
            }

            @Override
            public String getUserIdentifier() {
                return "alice";
            }

            @Override
            public String getWorkflowIdentifier() {
                return "project";
            }
        };
        ActivationExecutor<Void, String> executor = new ActivationExecutor<>(id -> manager);

        // A known element and activator give one call with library common and the activator's
        // script startTask. The following assertions check that the instance holds the same
        // objects the manager returns.
        String result = executor.execute(config,
                new ActivationQuery(SampleWorkflow.TASK, SampleWorkflow.ACTIVATOR, "alice", "Start"));
        assertEquals("LIBRARY common, SCRIPT startTask", result);
        ActivationInstance instance = seen.get(0);
        assertSame(manager.getElement(SampleWorkflow.ACTIVATOR), instance.getActivator());
        assertSame(manager.getElement(SampleWorkflow.TASK), instance.getEnactedProcessElement());
        assertSame(manager.getProcess(SampleWorkflow.ACTIVATOR), instance.getProcess());
        assertEquals("alice", instance.getStagesUser());

        // Four cases, each expected to throw NoSuchElementException: an unknown activator id, an
        // unknown element id, TASK given as the activator (as the name noScript suggests), and a
        // lookup that finds no workflow. The final size of 1 shows that none of them reached the
        // script executor.
        ActivationQuery unknownActivator = new ActivationQuery(SampleWorkflow.TASK, UUID.randomUUID(), "alice", "x");
        ActivationQuery unknownElement = new ActivationQuery(UUID.randomUUID(), SampleWorkflow.ACTIVATOR, "alice", "x");
        ActivationQuery noScript = new ActivationQuery(null, SampleWorkflow.TASK, "alice", "x");
        ActivationQuery any = new ActivationQuery(null, SampleWorkflow.ACTIVATOR, "alice", "x");
        assertThrows(NoSuchElementException.class, () -> executor.execute(config, unknownActivator));
        assertThrows(NoSuchElementException.class, () -> executor.execute(config, unknownElement));
        assertThrows(NoSuchElementException.class, () -> executor.execute(config, noScript));
        assertThrows(NoSuchElementException.class, () -> new ActivationExecutor<Void, String>(id -> null).execute(config, any));
        assertEquals(1, seen.size());
    }
}
