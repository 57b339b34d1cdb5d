/*
 * Repository task that removes jobs from the shared Schedule whose end time lies more than 15
 * minutes (900,000 ms) in the past; its task id is the class name.
 */
package de.welvenor.rtc.scriptscheduler.logic;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.async.AbstractAutoScheduledTask;

public class SchedulerCleanupTask extends AbstractAutoScheduledTask {
	public static final String TASK_ID = SchedulerCleanupTask.class.getName();

	@Override
	public String getTaskId() {
		return TASK_ID;
	}

	@Override
	protected void runTask() throws TeamRepositoryException {
		getLog().info("Cleaning up obsolete tasks...");
		Schedule.getInstance().cleanup(1000 * 60 * 15);
	}
}
