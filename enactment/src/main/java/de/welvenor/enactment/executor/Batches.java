package de.welvenor.enactment.executor;

import de.welvenor.enactment.executor.filter.Filter;
import de.welvenor.enactment.message.scripting.Script;
import de.welvenor.enactment.workflow.model.WorkflowProcess;
import de.welvenor.enactment.workflow.model.WorkflowScriptElement;

import java.util.ArrayList;
import java.util.List;

/** Filtering and script batches shared by the executors. */
final class Batches {

    private Batches() {
    }

    /** True when every filter accepts the element; null filters accept everything. */
    static <T> boolean accepted(Iterable<Filter<T>> filters, T element) {
        if (filters != null) {
            for (Filter<T> filter : filters) {
                if (filter != null && !filter.accept(element)) {
                    return false;
                }
            }
        }
        return true;
    }

    static Script script(WorkflowScriptElement script) {
        return new Script(script.getName(), script.getCode(), Script.Type.SCRIPT);
    }

    /** The process libraries in list order, then the one script. */
    static List<Script> batch(WorkflowProcess process, Script script) {
        List<Script> batch = new ArrayList<>();
        for (WorkflowScriptElement library : process.getLibraries()) {
            batch.add(new Script(library.getName(), library.getCode(), Script.Type.LIBRARY));
        }
        batch.add(script);
        return batch;
    }
}
