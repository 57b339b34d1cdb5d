package de.welvenor.rtc.common.scriptscheduler;

/**
 * Unchecked failure of the scheduler service.
 */
public class SchedulerServiceException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public SchedulerServiceException(String message) {
		super(message);
	}

}
