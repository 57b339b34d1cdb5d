/*
 * One script runs on the host and uses the scheduler service to create two finished jobs of
 * different ages and one job still waiting. It then starts the host's scheduled tasks and checks
 * which of the jobs the clean-up task removed.
 */
package de.welvenor.rtc.scriptscheduler;

import org.junit.jupiter.api.Test;

import de.welvenor.rtc.test.RunningHost;
import de.welvenor.rtc.test.Workflows;

/** The host's scheduled run of the clean-up task purges jobs finished more than 15 minutes ago. */
class SchedulerCleanupTaskTest {

	@Test
	void scheduledRunPurgesOnlyJobsFinishedLongerAgoThanItsAge() throws Exception {
		// finishedMinutesAgo moves a new job through RUNNING to SUCCESS, then sets its private
		// endTime back by the given minutes. At 16 minutes, the job is older than the 15-minute
		// age and is purged. At 14 minutes, the job survives, as does the waiting job, which has
		// never finished. The two survivors are removed at the end so that later scripts do not
		// find them.
		RunningHost.assertOk(RunningHost.runScript(Workflows.PRELUDE
				+ "var scheduler = api.Internal.getApiService().getRtcService(Packages.de.welvenor.rtc.common.scriptscheduler.facade.ISchedulerService);\n"
				+ "var State = Packages.de.welvenor.rtc.common.scriptscheduler.JobStateTO;\n"
				+ "function finishedMinutesAgo(minutes) {\n"
				+ "  var id = scheduler.registerJob('de.welvenor.rtc.plugin', 'WorkflowEngineAsyncTask', null, false);\n"
				+ "  scheduler.updateJob(id, State.RUNNING, null);\n"
				+ "  scheduler.updateJob(id, State.SUCCESS, null);\n"
				+ "  var job = Packages.de.welvenor.rtc.scriptscheduler.Schedule.getInstance().get(id);\n"
				+ "  var endTime = job.getClass().getDeclaredField('endTime');\n"
				+ "  endTime.setAccessible(true);\n"
				+ "  endTime.setLong(job, java.lang.System.currentTimeMillis() - minutes * 60000);\n"
				+ "  return id;\n"
				+ "}\n"
				+ "var old = finishedMinutesAgo(16), recent = finishedMinutesAgo(14);\n"
				+ "var waiting = scheduler.registerJob('de.welvenor.rtc.plugin', 'WorkflowEngineAsyncTask', null, false);\n"
				+ "Packages.hoststub.repo.Tasks.runScheduledTasks();\n"
				+ "check(scheduler.getJob(old), null);\n"
				+ "check(scheduler.getJob(recent).getJobId(), recent);\n"
				+ "check(scheduler.getJob(waiting).getJobId(), waiting);\n"
				+ "scheduler.removeJob(recent); scheduler.removeJob(waiting);"));
	}
}
