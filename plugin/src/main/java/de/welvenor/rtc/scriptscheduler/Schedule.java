/*
 * Keeps one process-wide registry of jobs keyed by integer id in a concurrent map. New jobs start
 * SCHEDULED under a fresh id, and cleanup drops jobs that finished longer ago than a given age.
 */
package de.welvenor.rtc.scriptscheduler;

import de.welvenor.rtc.common.scriptscheduler.JobState;
import de.welvenor.rtc.scriptscheduler.jobs.Job;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Schedule {
	private static final Schedule INSTANCE = new Schedule();

	public static Schedule getInstance() {
		return INSTANCE;
	}

	private int jobCounter = 0;
	private final Map<Integer, Job> jobs;

	private Schedule() {
		jobs = new ConcurrentHashMap<Integer, Job>();
	}

	public void cleanup(long timeDelta) {
		long timeNow = System.currentTimeMillis();
		Collection<Job> values = jobs.values();
		for (Job job : values) {
			long timeEnd = job.getEndTime();
			// An end time of 0 means the job has not finished, so unfinished jobs are never
			// dropped here.
			if (timeEnd > 0 && timeNow - timeEnd > timeDelta) {
				remove(job.getJobId());
			}
		}
	}

	public synchronized Job create(String componentId, String taskId, Object data, boolean removeOnCompletion) {
		int jobId = generateId();
		Job job = new Job(componentId, taskId, jobId, JobState.SCHEDULED, data, removeOnCompletion);
		jobs.put(jobId, job);
		return job;
	}

	/**
	 * Steps the counter up from its last value and returns the first id not in the map. Overflow
	 * past 2147483647 wraps to 1, and a full lap back to the start value throws.
	 */
	private synchronized int generateId() {
		int startCounter = jobCounter;
		do {
			if (++jobCounter <= 0) {
				jobCounter = 1;
			}
			if (!jobs.containsKey(jobCounter)) {
				return jobCounter;
			}
		} while (jobCounter != startCounter);
		throw new IllegalStateException(
				"Failed to generate a new job identifier, as all job identifiers have been exhausted!");
	}

	public Job get(int jobId) {
		return jobs.get(jobId);
	}

	public Job remove(int id) {
		return jobs.remove(id);
	}
}
