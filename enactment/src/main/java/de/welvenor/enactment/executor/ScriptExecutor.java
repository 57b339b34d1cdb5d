package de.welvenor.enactment.executor;

import de.welvenor.enactment.message.scripting.Script;

import java.util.Collection;
import java.util.UUID;

/**
 * Runs one batch of scripts: the process libraries (type LIBRARY, in order) followed by exactly one
 * SCRIPT.
 *
 * @param <E> the element the scripts run for (e.g. a work item)
 * @param <I> the workflow or activation instance
 * @param <R> the result
 */
@FunctionalInterface
public interface ScriptExecutor<E, I, R> {

    /**
     * @param evaluationId a new id for each call
     */
    R execute(UUID evaluationId, I instance, E element, Collection<Script> scripts);
}
