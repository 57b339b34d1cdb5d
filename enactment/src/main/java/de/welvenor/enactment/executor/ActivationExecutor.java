package de.welvenor.enactment.executor;

import de.welvenor.enactment.executor.filter.Filter;
import de.welvenor.enactment.message.scripting.Script;
import de.welvenor.enactment.workflow.WorkflowManager;
import de.welvenor.enactment.workflow.activation.ActivationInstance;
import de.welvenor.enactment.workflow.activation.ActivationQuery;
import de.welvenor.enactment.workflow.model.WorkflowElement;

import java.util.NoSuchElementException;
import java.util.UUID;

/**
 * Runs the script of an activator element.
 *
 * @param <E> the element the script runs for
 * @param <R> the result of the script executor
 */
public class ActivationExecutor<E, R> {

    /** What one activation needs: the workflow, the element, the script executor and the filters. */
    public interface ActivationConfig<E, R> {

        E getElement();

        ScriptExecutor<E, ActivationInstance, R> getScriptExecutor();

        Iterable<Filter<Script>> getScriptFilters();

        String getUserIdentifier();

        /** Identifies the workflow for the {@link WorkflowManagerLoader}. */
        String getWorkflowIdentifier();
    }

    private final WorkflowManagerLoader loader;

    public ActivationExecutor(WorkflowManagerLoader loader) {
        this.loader = loader;
    }

    /**
     * Finds the activator and the element (when the query names one) by id and runs the
     * activator's script, after the process libraries, in one call.
     *
     * @return the script executor's result, never null
     * @throws NoSuchElementException when there is no workflow, the activator or the named element
     *            is not in it, or the activator has no script
     * @throws IllegalStateException  when the script filters reject the script or the script
     *            executor returns null
     */
    public R execute(ActivationConfig<E, R> config, ActivationQuery query) {
        WorkflowManager manager = this.loader.loadWorkflowManager(config.getWorkflowIdentifier());
        if (manager == null) {
            throw new NoSuchElementException("No workflow for \"" + config.getWorkflowIdentifier() + "\".");
        }
        WorkflowElement activator = find(manager, query.getActivatorId(), "Activator");
        WorkflowElement element = query.getElementId() == null ? null : find(manager, query.getElementId(), "Element");
        if (activator.getScript() == null) {
            throw new NoSuchElementException("Activator " + activator.getId() + " has no script.");
        }
        Script script = Batches.script(activator.getScript());
        if (!Batches.accepted(config.getScriptFilters(), script)) {
            throw new IllegalStateException("The script of activator " + activator.getId() + " was filtered out.");
        }
        ActivationInstance instance = new ActivationInstance(manager.getProcess(activator.getId()), element, activator,
                query.getUsername(), query.getTitle());
        R result = config.getScriptExecutor().execute(UUID.randomUUID(), instance, config.getElement(),
                Batches.batch(instance.getProcess(), script));
        if (result == null) {
            throw new IllegalStateException("The script of activator " + activator.getId() + " gave no result.");
        }
        return result;
    }

    private static WorkflowElement find(WorkflowManager manager, UUID id, String what) {
        WorkflowElement element = manager.getElement(id);
        if (element == null) {
            throw new NoSuchElementException(what + " " + id + " not found in the workflow.");
        }
        return element;
    }
}
