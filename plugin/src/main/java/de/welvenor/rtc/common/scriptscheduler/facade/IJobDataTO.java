package de.welvenor.rtc.common.scriptscheduler.facade;

import de.welvenor.rtc.common.operations.WorkflowOperationType;

/**
 * Interface <b>de.welvenor.rtc.common.scriptscheduler.facade.IJobDataTO</b> for objects to be used as job data
 */
public interface IJobDataTO {

	long getTimeout();

	WorkflowOperationType getType();

	boolean isScriptJob();

	boolean isWorkflowJob();
}
