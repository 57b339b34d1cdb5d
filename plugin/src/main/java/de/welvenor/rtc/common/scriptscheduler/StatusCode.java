package de.welvenor.rtc.common.scriptscheduler;

/**
 * State which a task can internally set for persistent reference beyond thread synchronization states
 */
public enum StatusCode {

	/** Executions interrupted or canceled by parent */
	ABORTED(JobStateTO.ABORTED),

	/** Task threw exception */
	FAILED(JobStateTO.FAILED),

	/** Success in completing its duty */
	SUCCESS(JobStateTO.SUCCESS);

	/**
	 * Each code maps to the final JobStateTO of the same name; no code maps to RUNNING, SCHEDULED
	 * or DISCARDED.
	 */
	private JobStateTO state;

	private StatusCode(JobStateTO state) {
		this.state = state;
	}

	public JobStateTO getState() {
		return this.state;
	}

}
