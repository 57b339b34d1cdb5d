package de.welvenor.rtc.scriptscheduler.model;

public enum JobState {
	/**
	 * The job has been aborted
	 */
	ABORTED,

	/**
	 * The job was canceled, before it could start
	 */
	DISCARDED,

	/**
	 * The job failed
	 */
	FAILED,

	/**
	 * The job is currently running.
	 */
	RUNNING,

	/**
	 * The job is scheduled for execution, but hasn't been started yet
	 */
	SCHEDULED,

	/**
	 * The job was executed successfully
	 */
	SUCCESS;

	/**
	 * DISCARDED, ABORTED, FAILED and SUCCESS are final; Job allows no transition out of them and
	 * sets endTime on entry.
	 */
	public boolean isFinalState() {
		if (this == DISCARDED) {
			return true;
		}
		if (this == ABORTED) {
			return true;
		}
		if (this == FAILED) {
			return true;
		}
		if (this == SUCCESS) {
			return true;
		}
		return false;
	}

}
