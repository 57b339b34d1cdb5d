/*
 * Exposes job scheduling as a service: each public method first makes sure a single Scheduler
 * exists, building it from the transaction service on the first call, and then hands the request
 * to it. Failures in every method except removeJob are logged and rethrown as
 * SchedulerServiceException. registerJob and scheduleJob differ only in the last flag they pass to
 * Scheduler.schedule, false and true respectively.
 */
package de.welvenor.rtc.services.scriptscheduler.facade.impl;

import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.ITransactionService;

import de.welvenor.rtc.common.scriptscheduler.JobStateTO;
import de.welvenor.rtc.common.scriptscheduler.SchedulerServiceException;
import de.welvenor.rtc.common.scriptscheduler.facade.IJob;
import de.welvenor.rtc.common.scriptscheduler.facade.IJobDataTO;
import de.welvenor.rtc.common.scriptscheduler.facade.IJobTO;
import de.welvenor.rtc.common.scriptscheduler.facade.ISchedulerService;
import de.welvenor.rtc.scriptscheduler.Scheduler;
import de.welvenor.rtc.scriptscheduler.converter.JobStateTOConverter;
import de.welvenor.rtc.scriptscheduler.converter.JobTOConverter;

public class SchedulerService extends AbstractService implements ISchedulerService {
	/**
	 * Built once by initService and then reused by every later call on this service instance.
	 */
	private Scheduler scheduler = null;
	
	/**
	 * Logs the message with its cause. If the cause is already a SchedulerServiceException it is
	 * returned unchanged, so the original is rethrown. Otherwise a new exception holding only the
	 * message is returned, and the cause is not attached to it.
	 */
	private SchedulerServiceException createError(String message, Throwable cause) {
		getLog().error(message, cause);
		if(cause instanceof SchedulerServiceException) {
			return (SchedulerServiceException) cause;
		}
		return new SchedulerServiceException(message);
	}
	
	@Override
	public IJobTO getJob(int jobId) {
		try {
			initService();
			IJob job = scheduler.getJob(jobId);
			return JobTOConverter.convert(job);
		} catch (Exception e) {
			throw createError(String.format("Failed to get job '%d': %s", jobId, e.getMessage()), e);
		}
	}

	/**
	 * Every public method calls this first, so the Scheduler is created on whichever call comes
	 * first and reused afterwards.
	 */
	private void initService() {
		if(scheduler == null) {
			scheduler = new Scheduler(getService(ITransactionService.class));
		}
	}

	public boolean interruptJob(int jobId) {
		try {
			initService();
			return scheduler.interrupt(jobId);
		} catch (Exception e) {
			throw createError(String.format("Failed to interrupt job '%d': %s", jobId, e.getMessage()), e);
		}
	}

	public boolean isInterrupted(int jobId) {
		try {
			initService();
			return scheduler.isInterrupted(jobId);
		} catch (Exception e) {
			throw createError(String.format("Failed to cancel job '%d': %s", jobId, e.getMessage()), e);
		}
	}

	public int registerJob(String componentId, String taskId, IJobDataTO data, boolean removeOnCompletion) {
		try {
			initService();
			// The final false is the only difference from scheduleJob, which passes true.
			return scheduler.schedule(componentId, taskId, data, removeOnCompletion, false);
		} catch (Exception e) {
			throw createError(String.format("Failed to schedule task '%s' of component '%s' as a new job: %s", taskId, componentId, e.getMessage()), e);
		}
	}

	@Override
	public IJob removeJob(int jobId) {
		// Unlike the other methods there is no try/catch here, so exceptions propagate unlogged
		// and unwrapped.
		initService();
		return scheduler.removeJob(jobId);
	}

	public int scheduleJob(String componentId, String taskId, IJobDataTO data, boolean removeOnCompletion) {
		try {
			initService();
			return scheduler.schedule(componentId, taskId, data, removeOnCompletion, true);
		} catch (Exception e) {
			throw createError(String.format("Failed to schedule task '%s' of component '%s' as a new job: %s", taskId, componentId, e.getMessage()), e);
		}
	}

	public boolean updateJob(int jobId, JobStateTO state, String message) {
		try {
			initService();
			return scheduler.update(jobId, JobStateTOConverter.convert(state), message);
		} catch (Exception e) {
			throw createError(String.format("Failed to update state of job '%d': %s", jobId, e.getMessage()), e);
		}
	}

}
