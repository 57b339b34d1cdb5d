package de.welvenor.rtc.scriptscheduler.jobs;

import de.welvenor.rtc.common.scriptscheduler.JobState;
import de.welvenor.rtc.common.scriptscheduler.facade.IJob;

/**
 * A task execution.
 */
public final class Job implements IJob {
	private static final long serialVersionUID = 1L;
	
	private final String componentId;
	private long endTime;
	private volatile boolean interrupted;
	private Object jobData;
	private final int jobId;
	private String logMessage;
	private final boolean removeOnCompletion;
	private long scheduleTime;
	private long startTime;
	private JobState state;
	private final String taskId;
	
	/**
	 * Goes through setState0 to stamp the time of the initial state, e.g. SCHEDULED sets
	 * scheduleTime. This bypasses the transition check in setState.
	 */
	public Job(String componentId, String taskId, int jobId, JobState state, Object jobData, boolean removeOnCompletion) {
		this.componentId = componentId;
		this.taskId = taskId;
		this.jobId = jobId;
		this.jobData = jobData;
		this.removeOnCompletion = removeOnCompletion;
		setState0(state);
	}
	
	/**
	 * When true, Scheduler.update removes the job from the schedule on a final state. Otherwise it
	 * only clears the job data.
	 */
	public boolean doRemoveOnCompletion() {
		return removeOnCompletion;
	}

	/**
	 * Gets the identifier of the Jazz component for that this task has been scheduled. When the job has been
	 * scheduled by invoking a scheduled Jazz task, this can be used to link to the respective Jazz component again.
	 * This attribute can be 'null'.
	 */
	@Override
	public String getComponentId() {
		return componentId;
	}
	
	/**
	 * Gets the time when the job has finished its execution stating from 1970-01-01T00:00:00Z.
	 * 
	 * @return the time when the job has finished its execution, or <code>0</code> when the job has not finished its
	 *         execution, yet.
	 */
	@Override
	public long getEndTime() {
		return endTime;
	}

	/**
	 * Gets an optional task data instance that has been set while registering the job.
	 */
	@Override
	public Object getJobData() {
		return jobData;
	}

	/**
	 * Gets the unique identifier of this job.
	 */
	@Override
	public int getJobId() {
		return jobId;
	}

	@Override
	public String getLogMessage() {
		return logMessage;
	}

	/**
	 * Gets when the job has been scheduled.
	 * 
	 * @return the time when the job has been scheduled stating from 1970-01-01T00:00:00Z, or <code>0</code> if the job
	 *         is has not been been scheduled, yet.
	 */
	@Override
	public long getScheduleTime() {
		return scheduleTime;
	}

	/**
	 * Gets when the job has become active.
	 * 
	 * @return the time when the job has been activated stating from 1970-01-01T00:00:00Z, or <code>0</code> if the job
	 *         is has not started, yet.
	 */
	@Override
	public long getStartTime() {
		return startTime;
	}

	/**
	 * Identifies the current state of the job. Once an end state (see {@link JobState#isFinalState()}) has been set it
	 * cannot be changed again.
	 * 
	 * @return the current state of the job.
	 */
	@Override
	public synchronized JobState getState() {
		return state;
	}

	/**
	 * Gets the identifier of the scheduled Jazz task that this job is associated to.
	 */
	@Override
	public String getTaskId() {
		return taskId;
	}

	/**
	 * Invoke to interrupt this job instance.
	 */
	@Override
	public void interrupt() {
		// Only sets a flag. The running task has to check isInterrupted to stop.
		interrupted = true;
	}

	/**
	 * Signals whether this job has been interrupted.
	 */
	@Override
	public boolean isInterrupted() {
		return interrupted;
	}

	/**
	 * Attaches addition data to this job. This can be used to attach job specific information, such as additional
	 * controlling parameters or Jazz object state.
	 * 
	 * @param jobData
	 *            the job specific data (null to clear this attribute).
	 */
	public void setJobData(Object jobData) {
		this.jobData = jobData;
	}

	public void setLogMessage(String msg) {
		logMessage = msg;
	}

	/**
	 * Identifies the current state of the job. Once an end state (see {@link JobState#isFinalState()}) has been set it
	 * cannot be changed again.
	 * 
	 * @param newState
	 *            the new job state.
	 */
	public synchronized void setState(JobState newState) {
		// Setting the current state again is a no-op and keeps the existing timestamps.
		if (state == newState) {
			return;
		}
		
		// one-shot rule: once a job has completed with a final state, it 
		// cannot be changed anymore!
		boolean oneShotRuleFulfilled =
			(JobState.SCHEDULED == state && (JobState.ABORTED == newState || JobState.DISCARDED == newState || JobState.RUNNING == newState || JobState.FAILED == newState))
			|| (JobState.RUNNING == state && (JobState.ABORTED == newState || JobState.FAILED == newState || JobState.SUCCESS == newState));
		
		// Allowed transitions are SCHEDULED to ABORTED, DISCARDED, RUNNING or FAILED, and RUNNING
		// to ABORTED, FAILED or SUCCESS. Any change away from a final state is rejected, as is
		// SCHEDULED straight to SUCCESS.
		if (oneShotRuleFulfilled) {
			setState0(newState);
		} else {
			throw new IllegalStateException(String.format("A job state change from '%s' to '%s' is not allowed!", state.name(), newState.name()));
		}		
	}

	/**
	 * Stamps the current time for the state entered: final states set endTime, RUNNING sets
	 * startTime and SCHEDULED sets scheduleTime. Earlier stamps are kept. A non-zero endTime is
	 * what Schedule.cleanup uses to find finished jobs.
	 */
	private void setState0(JobState newState) {
		state = newState;
		switch (state) {
		case FAILED:
		case ABORTED:
		case DISCARDED:
		case SUCCESS:
			this.endTime = System.currentTimeMillis();
			break;
		case RUNNING:
			this.startTime = System.currentTimeMillis();
			break;
		case SCHEDULED:
			this.scheduleTime = System.currentTimeMillis();
			break;
		default:
			// do nothing
			break;
		}
	}
}
