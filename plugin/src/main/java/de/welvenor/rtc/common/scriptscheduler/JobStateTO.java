package de.welvenor.rtc.common.scriptscheduler;

/**
 * Job state list that can be used by REST accessible services in projection from {@link JobState}
 */
public enum JobStateTO {

	/**
	 * Lists the same six constants, in the same order, as JobState.
	 */
	ABORTED, DISCARDED, FAILED, RUNNING, SCHEDULED, SUCCESS;

}
