/*
 * Mutable model of one job: a fixed identity and removal policy, plus state, payload, log message,
 * interrupt flag and three timestamps. State changes go through setState, which lets SCHEDULED
 * move only to ABORTED, DISCARDED, RUNNING or FAILED, and RUNNING only to ABORTED, FAILED or
 * SUCCESS. setState0 then records the matching timestamp. State reads and writes are synchronized
 * on the job, while the interrupt flag is volatile so that other threads see it.
 */
package de.welvenor.rtc.scriptscheduler.model;

import javax.annotation.CheckForNull;

public final class Job implements IJob {

	private static final long serialVersionUID = 1L;

	private final String componentId;
	/**
	 * Stays zero until setState0 records a final state; Schedule.cleanup relies on zero to mean
	 * unfinished.
	 */
	private long endTime;
	private volatile boolean interrupted;
	private Object jobData;
	private final int jobId;
	private String logMessage;
	private final boolean removeOnCompletion;
	private long scheduleTime;
	/**
	 * Zero until the job enters RUNNING, and stays zero for a job discarded or aborted before it
	 * started.
	 */
	private long startTime;
	private JobState state;
	private final String taskId;

	public Job(final String componentId, final String taskId, final int jobId, final JobState state,
		@CheckForNull final Object jobData, final boolean removeOnCompletion) {
		this.componentId = componentId;
		this.taskId = taskId;
		this.jobId = jobId;
		this.jobData = jobData;
		this.removeOnCompletion = removeOnCompletion;
		// Routes the initial state through setState0 without transition checks, so a new SCHEDULED
		// job gets its schedule time stamped.
		setState0(state);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.welvenor.rtc.scriptscheduler.model.IJob#doRemoveOnCompletion()
	 */
	@Override
	public boolean doRemoveOnCompletion() {
		return this.removeOnCompletion;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.welvenor.rtc.scriptscheduler.model.IJob#getComponentId()
	 */
	@Override
	public String getComponentId() {
		return this.componentId;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.welvenor.rtc.scriptscheduler.model.IJob#getEndTime()
	 */
	@Override
	public long getEndTime() {
		return this.endTime;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.welvenor.rtc.scriptscheduler.model.IJob#getJobData()
	 */
	@Override
	public Object getJobData() {
		return this.jobData;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.welvenor.rtc.scriptscheduler.model.IJob#getJobId()
	 */
	@Override
	public int getJobId() {
		return this.jobId;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.welvenor.rtc.scriptscheduler.model.IJob#getLogMessage()
	 */
	@Override
	public String getLogMessage() {
		return this.logMessage;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.welvenor.rtc.scriptscheduler.model.IJob#getScheduleTime()
	 */
	@Override
	public long getScheduleTime() {
		return this.scheduleTime;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.welvenor.rtc.scriptscheduler.model.IJob#getStartTime()
	 */
	@Override
	public long getStartTime() {
		return this.startTime;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.welvenor.rtc.scriptscheduler.model.IJob#getState()
	 */
	@Override
	public synchronized JobState getState() {
		return this.state;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.welvenor.rtc.scriptscheduler.model.IJob#getTaskId()
	 */
	@Override
	public String getTaskId() {
		return this.taskId;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.welvenor.rtc.scriptscheduler.model.IJob#interrupt()
	 */
	@Override
	public void interrupt() {
		this.interrupted = true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.welvenor.rtc.scriptscheduler.model.IJob#isInterrupted()
	 */
	@Override
	public boolean isInterrupted() {
		return this.interrupted;
	}

	/**
	 * Scheduler.update passes null here to drop the payload of a finished job that is kept for
	 * cleanup.
	 */
	public void setJobData(final Object jobData) {
		this.jobData = jobData;
	}

	public void setLogMessage(final String msg) {
		this.logMessage = msg;
	}

	public synchronized void setState(final JobState newState) {
		// Setting the current state again does nothing and keeps the original timestamp.
		if (this.state == newState) {
			return;
		}

		if (JobState.SCHEDULED == this.state) {
			if (JobState.ABORTED == newState) {
				setState0(newState);
				return;
			}
			if (JobState.DISCARDED == newState) {
				setState0(newState);
				return;
			}
			if (JobState.RUNNING == newState) {
				setState0(newState);
				return;
			}
			if (JobState.FAILED == newState) {
				setState0(newState);
				return;
			}
		} else if (JobState.RUNNING == this.state) {
			if (JobState.ABORTED == newState) {
				setState0(newState);
				return;
			}
			if (JobState.FAILED == newState) {
				setState0(newState);
				return;
			}
			if (JobState.SUCCESS == newState) {
				setState0(newState);
				return;
			}
		}
		// Reached for every other pair, including any change out of a final state; for example,
		// SCHEDULED to SUCCESS or SUCCESS to RUNNING throws.
		throw new IllegalStateException(String.format("A job state change from '%s' to '%s' is not allowed!", this.state.name(), newState.name()));
	}

	private void setState0(final JobState newState) {
		this.state = newState;
		// Each state stamps only its own timestamp with the current time; for example, RUNNING
		// sets startTime while scheduleTime keeps its earlier value.
		switch (newState) {
			case SCHEDULED: {
				this.scheduleTime = System.currentTimeMillis();
				break;
			}
			case RUNNING: {
				this.startTime = System.currentTimeMillis();
				break;
			}
			case ABORTED:
			case DISCARDED:
			case FAILED:
			case SUCCESS: {
				this.endTime = System.currentTimeMillis();
				break;
			}
			default: {
				break;
			}
		}
	}

}
