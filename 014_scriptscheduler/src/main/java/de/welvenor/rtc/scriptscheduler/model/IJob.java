/*
 * Read view of a scheduled job plus its interrupt flag; it is Serializable, and its job data and
 * log message may be null.
 */
package de.welvenor.rtc.scriptscheduler.model;

import java.io.Serializable;

import javax.annotation.CheckForNull;

public interface IJob extends Serializable {

	boolean doRemoveOnCompletion();

	String getComponentId();

	long getEndTime();

	@CheckForNull
	Object getJobData();

	int getJobId();

	@CheckForNull
	String getLogMessage();

	long getScheduleTime();

	long getStartTime();

	JobState getState();

	String getTaskId();

	void interrupt();

	boolean isInterrupted();
}
