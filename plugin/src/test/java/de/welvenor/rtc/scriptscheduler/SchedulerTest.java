/*
 * The tests exercise Job's state rules, Scheduler's update, interrupt and remove calls, Schedule's
 * clean-up, and the two converters. Jobs come from the scheduler's schedule call and are looked up
 * again by id. The clean-up runs on Schedule.getInstance(), which removes jobs that the scheduler
 * then no longer finds.
 */
package de.welvenor.rtc.scriptscheduler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.welvenor.rtc.common.scriptscheduler.JobState;
import de.welvenor.rtc.common.scriptscheduler.JobStateTO;
import de.welvenor.rtc.common.scriptscheduler.facade.IJobTO;
import de.welvenor.rtc.scriptscheduler.converter.JobStateTOConverter;
import de.welvenor.rtc.scriptscheduler.converter.JobTOConverter;
import de.welvenor.rtc.scriptscheduler.jobs.Job;

import java.util.EnumSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** The job states and their transitions, the scheduler's update rules and the clean-up age. */
class SchedulerTest {

	/**
	 * A new Scheduler for each test instance, built with a null argument.
	 */
	private final Scheduler scheduler = new Scheduler(null);

	private Job newJob(boolean removeOnCompletion) {
		// Returns the stored Job itself, so later state changes made through the scheduler are
		// visible on it.
		return (Job) scheduler.getJob(scheduler.schedule("component", "task", "data", removeOnCompletion, false));
	}

	@Test
	void onlyTheAllowedTransitionsAreTakenAndFinalStatesStayFinal() {
		// A change to the same state is always allowed. From SCHEDULED, a job may move to ABORTED,
		// DISCARDED, RUNNING or FAILED; from RUNNING, to ABORTED, FAILED or SUCCESS. Every other
		// change throws and leaves the old state, so a job in FAILED can only go to FAILED. An end
		// time is set exactly when the new state is final.
		Set<JobState> fromScheduled = EnumSet.of(JobState.ABORTED, JobState.DISCARDED, JobState.RUNNING, JobState.FAILED);
		Set<JobState> fromRunning = EnumSet.of(JobState.ABORTED, JobState.FAILED, JobState.SUCCESS);
		for (JobState from : JobState.values()) {
			for (JobState to : JobState.values()) {
				Job job = new Job("c", "t", 1, from, null, false);
				boolean allowed = from == to || from == JobState.SCHEDULED && fromScheduled.contains(to)
						|| from == JobState.RUNNING && fromRunning.contains(to);
				if (allowed) {
					job.setState(to);
					assertEquals(to, job.getState());
					assertEquals(to.isFinalState(), job.getEndTime() > 0, from + " -> " + to);
				} else {
					assertThrows(IllegalStateException.class, () -> job.setState(to), from + " -> " + to);
					assertEquals(from, job.getState());
				}
			}
		}
	}

	@Test
	void updateDropsOrClearsFinishedJobsAndKeepsTheMessageOnARejectedChange() {
		// Updating an unknown id answers false. A job scheduled with removeOnCompletion true is
		// kept while RUNNING and disappears on SUCCESS.
		assertFalse(scheduler.update(-7, JobState.RUNNING, "x"));

		Job dropped = newJob(true);
		assertTrue(scheduler.update(dropped.getJobId(), JobState.RUNNING, null));
		assertSame(dropped, scheduler.getJob(dropped.getJobId()));
		assertTrue(scheduler.update(dropped.getJobId(), JobState.SUCCESS, "done"));
		assertNull(scheduler.getJob(dropped.getJobId()));

		// A job kept after completion loses its data on FAILED. A rejected change from FAILED to
		// RUNNING throws without replacing the message 'trace' or the state.
		Job kept = newJob(false);
		assertTrue(scheduler.update(kept.getJobId(), JobState.FAILED, "trace"));
		assertSame(kept, scheduler.getJob(kept.getJobId()));
		assertNull(kept.getJobData());
		assertThrows(IllegalStateException.class, () -> scheduler.update(kept.getJobId(), JobState.RUNNING, "other"));
		assertEquals("trace", kept.getLogMessage());
		assertEquals(JobState.FAILED, kept.getState());
	}

	@Test
	void interruptOnlyFlagsKnownJobs() {
		// Interrupting only sets a flag and leaves the job SCHEDULED. Once the job is removed,
		// both the interrupt call and the flag query answer false.
		Job job = newJob(false);
		assertFalse(scheduler.isInterrupted(job.getJobId()));
		assertTrue(scheduler.interrupt(job.getJobId()));
		assertTrue(scheduler.isInterrupted(job.getJobId()));
		assertEquals(JobState.SCHEDULED, job.getState());
		scheduler.removeJob(job.getJobId());
		assertFalse(scheduler.interrupt(job.getJobId()));
		assertFalse(scheduler.isInterrupted(job.getJobId()));
	}

	@Test
	void cleanupPurgesOnlyJobsThatFinishedLongerAgoThanTheAge() throws InterruptedException {
		// The 300 ms sleep makes the first job's finish time older than the 150 ms age, so
		// cleanup(150) removes only that job. cleanup(-1) then removes every finished job, while
		// the running and scheduled jobs, which have not finished, stay.
		Job old = newJob(false);
		scheduler.update(old.getJobId(), JobState.DISCARDED, null);
		Thread.sleep(300);
		Job recent = newJob(false);
		scheduler.update(recent.getJobId(), JobState.ABORTED, null);
		Job running = newJob(false);
		scheduler.update(running.getJobId(), JobState.RUNNING, null);
		Job scheduled = newJob(false);

		Schedule.getInstance().cleanup(150);
		assertNull(scheduler.getJob(old.getJobId()));
		assertNotNull(scheduler.getJob(recent.getJobId()));
		Schedule.getInstance().cleanup(-1);
		assertNull(scheduler.getJob(recent.getJobId()));
		assertNotNull(scheduler.getJob(running.getJobId()));
		assertNotNull(scheduler.getJob(scheduled.getJobId()));
	}

	@Test
	void convertersMapEveryStateByNameAndKeepTheTimesApart() throws InterruptedException {
		// Every state survives a round trip through the converter, and null converts to null.
		for (JobState state : JobState.values()) {
			assertEquals(state, JobStateTOConverter.convert(JobStateTOConverter.convert(state)));
		}
		assertNull(JobStateTOConverter.convert((JobState) null));
		assertNull(JobTOConverter.convert(null));

		Job job = new Job("c", "t", 5, JobState.SCHEDULED, null, false);
		// The 5 ms sleeps make the schedule, start and end times strictly increasing, so the
		// converted object must keep the three times apart and in order.
		Thread.sleep(5);
		job.setState(JobState.RUNNING);
		Thread.sleep(5);
		job.setState(JobState.SUCCESS);
		job.setLogMessage("ok");
		IJobTO to = JobTOConverter.convert(job);
		assertEquals(JobStateTO.SUCCESS, to.getState());
		assertEquals("ok", to.getLogMessage());
		assertTrue(0 < to.getScheduleTime() && to.getScheduleTime() < to.getStartTime() && to.getStartTime() < to.getEndTime());
	}
}
