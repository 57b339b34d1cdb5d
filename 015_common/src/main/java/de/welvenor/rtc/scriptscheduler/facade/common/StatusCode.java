package de.welvenor.rtc.scriptscheduler.facade.common;

/**
 * status code map to a job state
 *
 */
public enum StatusCode {
	/**
	 * Each code maps to the same-named JobStateTO; none yields RUNNING, SCHEDULED or DISCARDED.
	 */
	ABORTED (JobStateTO.ABORTED),
	FAILED (JobStateTO.FAILED),
	SUCCESS (JobStateTO.SUCCESS);
	
	private JobStateTO state;
	private StatusCode(final JobStateTO state){
		this.state = state;
	}
	public JobStateTO getState(){
		return this.state;
	}
}
