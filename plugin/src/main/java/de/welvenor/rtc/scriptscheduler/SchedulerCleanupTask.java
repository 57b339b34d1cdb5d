/*
 * Auto-scheduled repository task whose runs drop jobs from the shared Schedule that ended more
 * than 15 minutes ago, a shorter age than Scheduler's one hour.
 */
package de.welvenor.rtc.scriptscheduler;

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
		Schedule.getInstance().cleanup(15 * 60 * 1000);
	}
}
