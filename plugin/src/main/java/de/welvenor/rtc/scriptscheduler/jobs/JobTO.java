package de.welvenor.rtc.scriptscheduler.jobs;

import de.welvenor.rtc.common.scriptscheduler.JobStateTO;
import de.welvenor.rtc.common.scriptscheduler.facade.IJobDataTO;
import de.welvenor.rtc.common.scriptscheduler.facade.IJobTO;

/**
 * Snapshot of a job handed to clients, built by JobTOConverter. All fields are final, so later
 * changes to the Job's state, message or times are not reflected.
 */
public class JobTO implements IJobTO {
	private final String componentId;
	private final long endTime;
	private final IJobDataTO jobData;
	private final int jobId;
	private final String logMessage;
	private final long scheduleTime;
	private final long startTime;
	private final JobStateTO state;
	private final String taskId;

	/**
	 * The three times come after the log message, in the order schedule, start, end. All are epoch
	 * milliseconds, with 0 meaning the step has not happened yet. Because all three are long,
	 * swapping them still compiles.
	 */
	public JobTO(String componentId, String taskId, int jobId, JobStateTO state, IJobDataTO jobData, String logMessage,
			long scheduleTime, long startTime, long endTime) {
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

	@Override
	public String getComponentId() {
		return componentId;
	}

	/**
	 * When the job has been finished (either successful or failed), then this method gets the time stamp when the job
	 * has been completed.
	 * 
	 * @return a value > <code>0</code> that represents the time stamp when the job has been completed stating from
	 *         1970-01-01T00:00:00Z, or <code>0</code> if the job hasn't been completed, yet.
	 */
	@Override
	public long getEndTime() {
		return endTime;
	}

	/**
	 * Gets arbitrary data that has been attached to the job by the individual job instance.
	 * 
	 * @return the attached data, or <code>null</code> when no data has been attached to the job object.
	 */
	@Override
	public IJobDataTO getJobData() {
		// This is the same reference that was passed to the constructor.
		return jobData;
	}

	@Override
	public int getJobId() {
		return jobId;
	}

	/**
	 * Gets an optional log message that has been generated when the job has finished its execution.
	 */
	@Override
	public String getLogMessage() {
		return logMessage;
	}

	/**
	 * Gets the time stamp when that job has been scheduled.
	 * 
	 * @return a value > <code>0</code> that represents the time stamp when the job has been scheduled stating from
	 *         1970-01-01T00:00:00Z, or <code>0</code> if the job hasn't been scheduled, yet.
	 */
	@Override
	public long getScheduleTime() {
		return scheduleTime;
	}

	/**
	 * Gets the time stamp when that job started its execution.
	 * 
	 * @return a value > <code>0</code> that represents the time stamp when the job started its execution stating from
	 *         1970-01-01T00:00:00Z, or <code>0</code> if the job hasn't been started, yet.
	 */
	@Override
	public long getStartTime() {
		return startTime;
	}

	@Override
	public JobStateTO getState() {
		return state;
	}

	@Override
	public String getTaskId() {
		return taskId;
	}
}
