/*
 * Holds the process-wide table of jobs keyed by id, reached through one shared instance. New ids
 * come from a counter that skips ids still in use and wraps back to 1 after overflow. cleanup
 * drops jobs whose end time is older than a given age.
 */
package de.welvenor.rtc.scriptscheduler.logic;

import de.welvenor.rtc.scriptscheduler.model.Job;
import de.welvenor.rtc.scriptscheduler.model.JobState;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.CheckForNull;

public final class Schedule {

	private static final Schedule INSTANCE = new Schedule();
	
	public static Schedule getInstance() {
		return INSTANCE;
	}
	
	private int jobCounter;
	private final Map<Integer, Job> jobs;
	
	private Schedule() {
		this.jobCounter = 0;
		this.jobs = new ConcurrentHashMap<Integer, Job>();
	}
	
	public void cleanup(final long timeDelta) {
		long timeNow = System.currentTimeMillis();
		Collection<Job> values = this.jobs.values();
		for (Job job : values) {
			long timeEnd = job.getEndTime();
			// An end time of zero means the job has not finished, so cleanup never removes
			// unfinished jobs; with a 15-minute delta, a job that ended 16 minutes ago is removed.
			if (timeEnd > 0 && (timeNow - timeEnd) > timeDelta) {
				remove(job.getJobId());
			}
		}
	}
	
	public synchronized Job create(String componentId, String taskId, @CheckForNull Object jobData, boolean removeOnCompletion) {
		int jobId = generateId();
		final Job job = new Job(componentId, taskId, jobId, JobState.SCHEDULED, jobData, removeOnCompletion);
		this.jobs.put(jobId, job);
		return job;
	}
	
	/**
	 * Moves the counter forward from its last value until it finds an unused id, and throws
	 * IllegalStateException once it has cycled back to its start value.
	 */
	private synchronized int generateId() {
		int startCounter = this.jobCounter;
		do {
			this.jobCounter++;
			if (this.jobCounter <= 0) {
				this.jobCounter = 1;
			}
			if (!this.jobs.containsKey(this.jobCounter)) {
				return this.jobCounter;
			}
		} while (this.jobCounter != startCounter);
		throw new IllegalStateException("Failed to generate a new job identifier, as all job identifiers have been exhausted!");
	}
	
	@CheckForNull
	public Job get(int jobId) {
		 return this.jobs.get(jobId);
	}
	
	@CheckForNull
	public Job remove(int id) {
		return this.jobs.remove(id);
	}

}
