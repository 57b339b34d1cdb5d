package de.welvenor.rtc.common.scriptscheduler.facade;

import de.welvenor.rtc.common.scriptscheduler.JobStateTO;

/**
 * Contract for {@link ISchedulerService} implementations
 */
public interface ISchedulerService {

	/**
	 * Returns the JobInfo TransferObject or null if no job was found.
	 */
	public IJobTO getJob(int jobId);

	public boolean interruptJob(int jobId);

	public boolean isInterrupted(int jobId);

	/**
	 * Adds a job to the queue.
	 *
	 * @param componentId
	 * @param taskId
	 * @param jobData
	 * @param doRemoveOnCompletion
	 *            If the job is for one-time processing and should be removed when finished
	 *
	 * @return an identifier for the registered job.
	 */
	public int registerJob(String componentId, String taskId, IJobDataTO jobData, boolean doRemoveOnCompletion);

	/**
	 * Returns the server-side IJob, unlike getJob, which returns the transfer object.
	 */
	public IJob removeJob(int jobId);

	/**
	 * Adds a job to the scheduler.
	 *
	 * @param componentId
	 * @param taskId
	 * @param jobData
	 * @param doRemoveOnCompletion
	 *
	 * @return an identifier for the scheduled job.
	 */
	public int scheduleJob(String componentId, String taskId, IJobDataTO jobData, boolean doRemoveOnCompletion);

	/**
	 * Takes the client-side JobStateTO, the type StatusCode.getState() returns, not the
	 * server-side JobState.
	 */
	public boolean updateJob(int jobId, JobStateTO state, String logMessage);

}
