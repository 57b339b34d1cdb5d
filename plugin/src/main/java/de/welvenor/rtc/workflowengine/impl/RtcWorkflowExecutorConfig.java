/*
 * Supplies a WorkflowExecutor with everything it needs for one RTC job: the work item being
 * processed, the user, and the project area name, which serves as the workflow identifier. The
 * job's operation type is mapped once, in the constructor, to one of the RtcScriptFilter
 * constants, so only scripts valid for that operation reach execution. Workflow instances and
 * queries are not narrowed. Each execute call on the returned script executor builds a fresh
 * ScriptEngine from the job data, the API service and the current workflow instance.
 */
package de.welvenor.rtc.workflowengine.impl;

import com.ibm.team.workitem.common.model.IWorkItem;

import de.welvenor.enactment.executor.ScriptExecutor;
import de.welvenor.enactment.executor.WorkflowExecutor;
import de.welvenor.enactment.executor.filter.Filter;
import de.welvenor.enactment.executor.filter.WorkflowInstanceFilter;
import de.welvenor.enactment.executor.filter.WorkflowQueryFilter;
import de.welvenor.enactment.message.scripting.Script;
import de.welvenor.enactment.workflow.WorkflowInstance;
import de.welvenor.enactment.workflow.WorkflowQuery;
import de.welvenor.rtc.api.javascript.ApiFactoryBuilder;
import de.welvenor.rtc.common.api.facade.IApiService;
import de.welvenor.rtc.common.operations.WorkflowOperationType;
import de.welvenor.rtc.common.workflowengine.WorkflowEngineException;
import de.welvenor.rtc.scriptengine.IScriptInterruptAdaptor;
import de.welvenor.rtc.scriptengine.ScriptEngine;
import de.welvenor.rtc.workflowengine.model.WorkflowJobData;

import java.util.Collection;
import java.util.Collections;
import java.util.UUID;

public class RtcWorkflowExecutorConfig implements WorkflowExecutor.Config<IWorkItem> {

    private final IWorkItem currentWorkItem;
    /**
     * Chosen once from the job type and reused for every getScriptFilters call.
     */
    final Filter<Script> scriptFilter;
    private final String user;
    private final String projectAreaName;
    private final WorkflowJobData workflowJobData;
    private final IApiService apiService;
    private final IScriptInterruptAdaptor interruptAdaptor;

    public RtcWorkflowExecutorConfig(final String user, final String projectAreaName,
            final WorkflowJobData workflowJobData,
            final IApiService apiService, final IScriptInterruptAdaptor interruptAdaptor) {

        this.user = user;
        this.projectAreaName = projectAreaName;
        this.currentWorkItem = workflowJobData.getCurrentWorkItem();
        this.apiService = apiService;
        this.workflowJobData = workflowJobData;
        this.interruptAdaptor = interruptAdaptor;
        // Runs last, after every other field is set; an operation type with no mapped filter makes
        // the constructor throw, so no config exists for it.
        scriptFilter = getScriptFilterForOperationType(workflowJobData.getType());

    }

    @Override
    public IWorkItem getElement() {
        return currentWorkItem;
    }

    /**
     * Each call returns a new executor that reads the job data, API service and interrupt adaptor
     * captured by this config.
     */
    public ScriptExecutor<IWorkItem> getScriptExecutor() {
        return new ScriptExecutor<IWorkItem>() {

            @Override
            public boolean execute(final UUID evaluationId, final WorkflowInstance instance,
                    final IWorkItem element, final Collection<Script> scripts) {

                // A new builder per execution ties the script API to the workflow instance
                // currently being evaluated, so separate evaluations do not share one API factory.
                final ApiFactoryBuilder apiFactoryBuilder = new ApiFactoryBuilder();
                apiFactoryBuilder.setWorkflowOperationType(workflowJobData.getType());
                apiFactoryBuilder.setOperation(workflowJobData.getOperation());
                apiFactoryBuilder.setApiService(apiService);
                apiFactoryBuilder.setWorkflowInstance(instance);

                final ScriptEngine scriptEngine = new ScriptEngine(apiFactoryBuilder.build());
                // The executor's result is whatever the engine returns for the whole script
                // collection; the interrupt adaptor is handed through so evaluation can be
                // interrupted.
                return scriptEngine.evaluate(scripts, interruptAdaptor);

            }
        };
    }

    /**
     * Maps each of the six deliver, modify-change-set and save-work-item types to its matching
     * filter; for example, a SAVE_WORK_ITEM_PRECONDITION job gets
     * ACCEPT_SAVE_WORK_ITEM_PRECONDITION.
     */
    private Filter<Script> getScriptFilterForOperationType(final WorkflowOperationType operationType) {
        switch (operationType) {
        case DELIVER_FOLLOWUP: {
            return RtcScriptFilter.ACCEPT_DELIVER_FOLLOWUP;
        }
        case DELIVER_PRECONDITION: {
            return RtcScriptFilter.ACCEPT_DELIVER_PRECONDITION;
        }
        case MODIFY_CHANGE_SET_FOLLOWUP: {
            return RtcScriptFilter.ACCEPT_MODIFY_CHANGE_SET_FOLLOWUP;
        }
        case MODIFY_CHANGE_SET_PRECONDITION: {
            return RtcScriptFilter.ACCEPT_MODIFY_CHANGE_SET_PRECONDITION;
        }
        case SAVE_WORK_ITEM_FOLLOWUP: {
            return RtcScriptFilter.ACCEPT_SAVE_WORK_ITEM_FOLLOWUP;
        }
        case SAVE_WORK_ITEM_PRECONDITION: {
            return RtcScriptFilter.ACCEPT_SAVE_WORK_ITEM_PRECONDITION;
        }
        // Any other constant, including script-only types, is rejected, because no filter for it
        // is mapped here.
        default: {
            throw new WorkflowEngineException(operationType.toString() + " is no valid operation type!");
        }
        }
    }

    public Iterable<Filter<Script>> getScriptFilters() {
        // Always a single filter, so a script passes only if that filter accepts it.
        return Collections.singleton(scriptFilter);
    }

    public String getUserIdentifier() {
        return user;
    }

    /**
     * The project area name stands in as the workflow identifier, so workflows are looked up per
     * project area.
     */
    public String getWorkflowIdentifier() {
        return projectAreaName;
    }

    public Iterable<Filter<WorkflowInstance>> getWorkflowInstanceFilters() {
        // Every workflow instance is accepted; only scripts are narrowed by this config.
        final Iterable<Filter<WorkflowInstance>> filters = Collections.singleton(WorkflowInstanceFilter.ACCEPT_ALL);
        return filters;
    }

    public Iterable<Filter<WorkflowQuery>> getWorkflowQueryFilters() {
        // Every workflow query is accepted as well.
        final Iterable<Filter<WorkflowQuery>> filters = Collections.singleton(WorkflowQueryFilter.ACCEPT_ALL);
        return filters;
    }
}
