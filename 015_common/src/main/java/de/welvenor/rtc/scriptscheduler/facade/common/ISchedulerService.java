package de.welvenor.rtc.scriptscheduler.facade.common;

import javax.annotation.CheckForNull;

/**
 * The Scheduler Interface is responsible for managing jobs that service components need to run.
 */
public interface ISchedulerService {
	/**
	 * Registers a job for the given component.
	 * 
	 * @return the id of the job
	 */
	int registerJob(String component, String path, IJobDataTO data, boolean onlyIfQueued);

	/**
	 * Schedules a job for the given component.
	 * 
	 * @return the id of the job
	 */
	int scheduleJob(String component, String path, IJobDataTO data, boolean onlyIfQueued);

	/**
	 * marks the Job with the given JobId as interrupted.
	 * 
	 * @param jobId	
	 * 			Id of the Job.
	 */
	boolean interruptJob(int jobId);
	
	/**
	 * checks if the job is interrupted.
	 * 
	 * @param jobId
	 * 			Id of the Job.
	 * @return true if job is interrupted, false otherwise
	 */
	boolean isInterrupted(int jobId);

	/**
	 * Updates the state and log message of the job with the given id.
	 * 
	 * @param jobId
	 *            Id of the Job.
	 * @param state
	 *            new state of the Job.
	 * @param logMsg
	 *            log message, may be null.
	 */
	boolean updateJob(int jobId, JobStateTO state, @CheckForNull String logMsg);

	/**
	 * Returns the job with the given id.
	 * 
	 * @param jobId
	 *            Id of the Job.
	 * @return the job, or null if there is none
	 */
	@CheckForNull
	IJobTO getJob(int jobId);

}
