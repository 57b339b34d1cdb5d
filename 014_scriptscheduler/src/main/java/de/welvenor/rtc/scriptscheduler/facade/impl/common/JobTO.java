/*
 * Immutable transfer object that holds a snapshot of one job's identity, state, payload, log
 * message and timestamps; JobTOConverter builds it from a model job, and callers read it back
 * through the IJobTO getters.
 */
package de.welvenor.rtc.scriptscheduler.facade.impl.common;

import de.welvenor.rtc.scriptscheduler.facade.common.IJobDataTO;
import de.welvenor.rtc.scriptscheduler.facade.common.IJobTO;
import de.welvenor.rtc.scriptscheduler.facade.common.JobStateTO;

public class JobTO implements IJobTO {

	private final String componentId;
    /**
     * Copied from the model job, where it stays zero until the job reaches a final state.
     */
    private final long endTime;
    /**
     * May be null, since the scheduler drops the payload of a finished job that is kept for
     * cleanup.
     */
    private final IJobDataTO jobData;
    private final int jobId;
    private final String logMessage;
    private final long scheduleTime;
    private final long startTime;
    private final JobStateTO state;
    private final String taskId;
    
    /**
     * Stores the values as given, without validation; the argument order differs from the field
     * order, so callers pass componentId, taskId, jobId and state first.
     */
    public JobTO(final String componentId, final String taskId, final int jobId, final JobStateTO state, final IJobDataTO jobData, final String logMessage, final long scheduleTime, final long startTime, final long endTime) {
        this.componentId = componentId;
        this.taskId = taskId;
        this.jobId = jobId;
        this.state = state;
        this.jobData = jobData;
        this.logMessage = logMessage;
        this.scheduleTime = scheduleTime;
        this.startTime = startTime;
        this.endTime = endTime;
    }
	
    public String getComponentId() {
        return componentId;
    }

    public long getEndTime() {
        return endTime;
    }

    public IJobDataTO getJobData() {
        return jobData;
    }

    public int getJobId() {
        return jobId;
    }

    public String getLogMessage() {
        return logMessage;
    }

    public long getScheduleTime() {
        return scheduleTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public JobStateTO getState() {
        return state;
    }

    public String getTaskId() {
        return taskId;
    }

}
