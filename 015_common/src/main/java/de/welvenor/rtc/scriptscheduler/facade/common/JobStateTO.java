/*
 * Lists the states a job can report; StatusCode maps to ABORTED, FAILED and SUCCESS.
 */
package de.welvenor.rtc.scriptscheduler.facade.common;

public enum JobStateTO {
	ABORTED,
	DISCARDED,
	FAILED,
	RUNNING,
	SCHEDULED,
	SUCCESS;
}
