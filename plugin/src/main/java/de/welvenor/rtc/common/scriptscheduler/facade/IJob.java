package de.welvenor.rtc.common.scriptscheduler.facade;

import de.welvenor.rtc.common.scriptscheduler.JobState;

import java.io.Serializable;

/**
 * Server side representation of a job, including states not shared with clients (e.g. {@link JobState#DISCARDED})
 */
public interface IJob extends Serializable {

	/**
	 * When true, the job is meant for one-time processing and is removed when finished.
	 */
	public boolean doRemoveOnCompletion();

	/** @return The ID of the component the job belongs to */
	public String getComponentId();

	public long getEndTime();

	public Object getJobData();

	public int getJobId();

	public String getLogMessage();

	public long getScheduleTime();

	public long getStartTime();

	/**
	 * Server-side state, which can be DISCARDED; IJobTO exposes a JobStateTO instead.
	 */
	public JobState getState();

	/** @return The ID of the task that processes the job */
	public String getTaskId();

	public void interrupt();

	public boolean isInterrupted();

}
