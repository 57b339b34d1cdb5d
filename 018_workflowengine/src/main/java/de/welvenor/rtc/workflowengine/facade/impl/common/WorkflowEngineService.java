/*
 * Exposes the workflow engine as a service. Each public call first makes sure one shared
 * WorkflowEngineScheduler exists, built lazily from the API, config, scheduler and work item
 * services found through getService, and then hands the call to it. Running a registered job,
 * scheduling a script and scheduling a workflow for an advisable operation all go through that one
 * scheduler.
 */
package de.welvenor.rtc.workflowengine.facade.impl.common;

import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.workitem.common.IWorkItemCommon;

import de.welvenor.rtc.api.facade.IApiService;
import de.welvenor.rtc.projectareaconfigurator.facade.common.IConfigService;
import de.welvenor.rtc.scriptscheduler.facade.common.ISchedulerService;
import de.welvenor.rtc.workflowengine.facade.common.IWorkflowEngineService;
import de.welvenor.rtc.workflowengine.logic.WorkflowEngine;
import de.welvenor.rtc.workflowengine.logic.WorkflowEngineScheduler;
import de.welvenor.rtc.workflowengine.operations.common.constants.WorkflowOperationType;

public class WorkflowEngineService extends AbstractService implements IWorkflowEngineService {

  /**
   * Stays null until the first public call. It is volatile so a thread that reads it without
   * taking the lock sees the scheduler fully built.
   */
  private volatile WorkflowEngineScheduler workflowEngineScheduler = null;

  private void assertInitialized() {
    if (this.workflowEngineScheduler == null) {
      initialize();
    }
  }

  @Override
  public void executeJob(int jobId) {
    assertInitialized();

    workflowEngineScheduler.executeJob(jobId);
  }

  private synchronized void initialize() {
    // Checked again under the lock because two threads can both see null in assertInitialized.
    // Without this check, the second thread would build a second engine and scheduler.
    if (this.workflowEngineScheduler == null) {
      WorkflowEngine workflowEngine = new WorkflowEngine(getService(IApiService.class), getService(IConfigService.class));
      workflowEngineScheduler = new WorkflowEngineScheduler(workflowEngine, getService(ISchedulerService.class), getService(IWorkItemCommon.class));
    }
  }

  @Override
  public int scheduleScript(String script) {
    assertInitialized();

    return workflowEngineScheduler.scheduleScriptJob(script);
  }

  @Override
  public void scheduleWorkflow(AdvisableOperation operation, WorkflowOperationType operationType) {
    assertInitialized();

    workflowEngineScheduler.scheduleWorkflow(operation, operationType);
  }
}
