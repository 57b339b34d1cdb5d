/*
 * Forwards job execution, script registration, workflow scheduling and activator runs to one
 * WorkflowEngineScheduler. That scheduler is created on first use from the API, scheduler and work
 * item services. Creation uses double-checked locking: callers test the volatile field without a
 * lock, and only when it is null do they enter the synchronized initialize, which tests it again.
 */
package de.welvenor.rtc.services.workflowengine.facade.impl;

import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.workitem.common.IWorkItemCommon;

import de.welvenor.enactment.message.activation.RestActivationResponse;
import de.welvenor.enactment.message.scripting.Script;
import de.welvenor.rtc.common.api.facade.IApiService;
import de.welvenor.rtc.common.operations.WorkflowOperationType;
import de.welvenor.rtc.common.scriptscheduler.facade.ISchedulerService;
import de.welvenor.rtc.common.workflowengine.facade.IWorkflowEngineService;
import de.welvenor.rtc.projectareaconfigurator.WorkflowManagerLoaderImpl;
import de.welvenor.rtc.workflowengine.logic.WorkflowEngineScheduler;

import java.util.List;
import java.util.UUID;

public class WorkflowEngineService extends AbstractService implements IWorkflowEngineService {
	/**
	 * Volatile, so a thread that sees it non-null also sees the scheduler fully constructed by
	 * initialize.
	 */
	private volatile WorkflowEngineScheduler workflowEngineScheduler = null;

	/**
	 * Several threads may see null at once and all call initialize, but its recheck lets only the
	 * first build the scheduler.
	 */
	private void assertInitialized() {
		if (workflowEngineScheduler == null) {
			initialize();
		}
	}

	@Override
	public void executeJob(int jobId) {
		assertInitialized();
		workflowEngineScheduler.executeJob(jobId);
	}

	@Override
	public void executeScriptJob(int jobId) {
		assertInitialized();
		workflowEngineScheduler.executeScriptJob(jobId);

	}

	private synchronized void initialize() {
		if (workflowEngineScheduler == null) {
			IApiService apiService = getService(IApiService.class);
			// The same apiService instance is given both to the loader and to the scheduler.
			WorkflowManagerLoaderImpl managerLoader = new WorkflowManagerLoaderImpl(apiService);

			workflowEngineScheduler = new WorkflowEngineScheduler(getService(ISchedulerService.class),
					getService(IWorkItemCommon.class), managerLoader, apiService);
		}
	}

	@Override
	public int registerScript(List<Script> scripts) {
		assertInitialized();
		return workflowEngineScheduler.registerScriptJob(scripts);
	}

	@Override
	public void scheduleWorkflow(AdvisableOperation operation, WorkflowOperationType operationType,
			boolean synchronous) {
		assertInitialized();
		workflowEngineScheduler.scheduleWorkflow(operation, operationType, synchronous);
	}

	@Override
	public RestActivationResponse executeActivatorWorkflow(String project, UUID activatorId, String username,
			UUID elementId, String title) {
		assertInitialized();
		return workflowEngineScheduler.executeActivatorJob(project, activatorId, username, elementId, title);
	}
}
