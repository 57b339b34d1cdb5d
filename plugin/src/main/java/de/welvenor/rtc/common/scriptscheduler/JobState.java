package de.welvenor.rtc.common.scriptscheduler;

/**
 * Status with which a {@link IJob} could exist; see also {@link JobStateTO}
 */
public enum JobState {

	ABORTED, DISCARDED, FAILED, RUNNING, SCHEDULED, SUCCESS;

	/**
	 * RUNNING and SCHEDULED are the only non-final states.
	 */
	public boolean isFinalState() {
		if (this == JobState.DISCARDED || this == JobState.ABORTED || this == JobState.FAILED || this == JobState.SUCCESS) {
			return true;
		} else {
			return false;
		}
	}

}
