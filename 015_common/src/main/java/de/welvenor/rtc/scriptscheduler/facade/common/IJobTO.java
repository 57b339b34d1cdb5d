package de.welvenor.rtc.scriptscheduler.facade.common;

import javax.annotation.CheckForNull;

/**
 * JobTO represents a Job completely. It represents the state of the job during the job execution and after the execution.
 */
public interface IJobTO {
	String getComponentId();
	String getTaskId();
	int getJobId();
	JobStateTO getState();
	long getScheduleTime();
	long getStartTime();
	long getEndTime();
	/**
	 * Callers must check for null here, since a job may carry no data or log message.
	 */
	@CheckForNull IJobDataTO getJobData();
	@CheckForNull String getLogMessage();
}
