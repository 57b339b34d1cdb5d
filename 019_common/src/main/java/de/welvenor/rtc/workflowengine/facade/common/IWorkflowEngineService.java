/*
 * Declares a service that schedules workflows either for an advisable operation of a given type or
 * for raw script text, and that runs a job by integer id.
 */
package de.welvenor.rtc.workflowengine.facade.common;

import com.ibm.team.process.common.advice.AdvisableOperation;

import de.welvenor.rtc.workflowengine.operations.common.constants.WorkflowOperationType;

public interface IWorkflowEngineService {

    /**
     * These two identifiers name a scheduler task and its component; as interface fields they are
     * implicitly public, static and final.
     */
    public static final String SCHEDULER_TASK_ID = "WorkflowEngineAsyncTask";
    public static final String SCHEDULER_COMPONENT_ID = "de.welvenor.rtc.workflowengine.extension";
    
    public void scheduleWorkflow(AdvisableOperation operation, WorkflowOperationType operationType);

    public int scheduleScript(String workflowScript);

    public void executeJob(int uid);

}
