package de.welvenor.rtc.common.scriptscheduler.facade;

import de.welvenor.rtc.common.scriptscheduler.JobStateTO;

/**
 * Transfer object of a job used for execution reference on client side.
 */
public interface IJobTO {

	/** @return The ID of the component the job belongs to */
	public String getComponentId();

	public long getEndTime();

	/** @return The data attached to the job */
	public IJobDataTO getJobData();

	/**
	 * The identifier returned by registerJob or scheduleJob and passed to the ISchedulerService
	 * lookups.
	 */
	public int getJobId();

	public String getLogMessage();

	public long getScheduleTime();

	public long getStartTime();

	/**
	 * Client-side projection of the server JobState.
	 */
	public JobStateTO getState();

	/** @return The ID of the task that processes the job */
	public String getTaskId();

}
