package de.welvenor.enactment.executor;

import de.welvenor.enactment.executor.filter.Filter;
import de.welvenor.enactment.message.scripting.Script;
import de.welvenor.enactment.workflow.WorkflowInstance;
import de.welvenor.enactment.workflow.WorkflowManager;
import de.welvenor.enactment.workflow.WorkflowQuery;
import de.welvenor.enactment.workflow.model.WorkflowScriptElement;

import java.util.UUID;

/**
 * Runs the scripts of the workflow instances that match queries.
 *
 * @param <E> the element the scripts run for
 */
public class WorkflowExecutor<E> {

    /** What one run needs: the workflow, the element, the script executor and the filters. */
    public interface WorkflowConfig<E> {

        /** The element handed to every script call; may be null. */
        E getElement();

        ScriptExecutor<E, WorkflowInstance, Void> getScriptExecutor();

        Iterable<Filter<Script>> getScriptFilters();

        String getUserIdentifier();

        /** Identifies the workflow for the {@link WorkflowManagerLoader}. */
        String getWorkflowIdentifier();

        Iterable<Filter<WorkflowInstance>> getWorkflowInstanceFilters();

        Iterable<Filter<WorkflowQuery>> getWorkflowQueryFilters();
    }

    private final WorkflowManagerLoader loader;

    public WorkflowExecutor(WorkflowManagerLoader loader) {
        this.loader = loader;
    }

    /**
     * For each query the query filters accept, takes the matching instances in order that the
     * instance filters accept, and runs each of their scripts that the script filters accept, one
     * call per script with the process libraries before it. Without a workflow nothing runs.
     * Exceptions of the script executor pass through unchanged.
     */
    public void execute(WorkflowConfig<E> config, WorkflowQuery... queries) {
        WorkflowManager manager = this.loader.loadWorkflowManager(config.getWorkflowIdentifier());
        if (manager == null || queries == null) {
            return;
        }
        ScriptExecutor<E, WorkflowInstance, Void> executor = config.getScriptExecutor();
        for (WorkflowQuery query : queries) {
            if (query == null || !Batches.accepted(config.getWorkflowQueryFilters(), query)) {
                continue;
            }
            for (WorkflowInstance instance : manager.searchWorkflowInstances(query)) {
                if (!Batches.accepted(config.getWorkflowInstanceFilters(), instance)) {
                    continue;
                }
                for (WorkflowScriptElement element : instance.getEvent().getScripts()) {
                    Script script = Batches.script(element);
                    if (Batches.accepted(config.getScriptFilters(), script)) {
                        executor.execute(UUID.randomUUID(), instance, config.getElement(),
                                Batches.batch(instance.getProcess(), script));
                    }
                }
            }
        }
    }
}
