/*
 * Exposes the scheduler to callers as a repository service. Each public operation lazily creates
 * the Scheduler on first use, delegates to it, and converts between transfer-object and model
 * types. Any failure becomes a logged SchedulerServiceException. All Scheduler instances share one
 * static job table, so the lazily created instance only carries the transaction service.
 * registerJob and scheduleJob differ only in whether the task is also queued for execution.
 */
package de.welvenor.rtc.scriptscheduler.facade.impl.common;

import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.ITransactionService;

import de.welvenor.rtc.scriptscheduler.facade.common.IJobDataTO;
import de.welvenor.rtc.scriptscheduler.facade.common.IJobTO;
import de.welvenor.rtc.scriptscheduler.facade.common.ISchedulerService;
import de.welvenor.rtc.scriptscheduler.facade.common.JobStateTO;
import de.welvenor.rtc.scriptscheduler.facade.common.SchedulerServiceException;
import de.welvenor.rtc.scriptscheduler.logic.Scheduler;
import de.welvenor.rtc.scriptscheduler.model.IJob;

public class SchedulerService extends AbstractService implements ISchedulerService {

	/**
	 * Null until initService runs; every public method calls initService before touching it.
	 */
	private Scheduler scheduler;
	
	 public SchedulerService() {
		 this.scheduler = null;
	 }
	
	/**
	 * Logs the failure, then returns an existing SchedulerServiceException unchanged so nested
	 * errors are not wrapped twice; otherwise it builds a new one from the message alone.
	 */
	private SchedulerServiceException createError(final String message, final Throwable cause) {
        getLog().error(message, cause);
        if (cause instanceof SchedulerServiceException) {
            return (SchedulerServiceException) cause;
        }
        return new SchedulerServiceException(message);
    }
	
	@Override
	public IJobTO getJob(int jobId) {
		try {
            initService();
            final IJob job = this.scheduler.getJob(jobId);
            return JobTOConverter.convert(job);
        } catch (final Exception e) {
            throw createError(String.format("Failed to get job '%d': %s", jobId, e.getMessage()), e);
        }
	}

	/**
	 * Looks up the transaction service through AbstractService.getService on the first call,
	 * because the scheduler needs it to queue task execution.
	 */
	private void initService() {
		if (this.scheduler == null) {
			this.scheduler = new Scheduler(getService(ITransactionService.class));
		}
	}

	@Override
	public boolean interruptJob(int jobId) {
		try {
            initService();
            return this.scheduler.interrupt(jobId);
        } catch (final Exception e) {
            throw createError(String.format("Failed to interrupt job '%d': %s", jobId, e.getMessage()), e);
        }
	}

	@Override
	public boolean isInterrupted(int jobId) {
		try {
            initService();
            return this.scheduler.isInterrupted(jobId);
        } catch (final Exception e) {
            throw createError(String.format("Failed to cancel job '%d': %s", jobId, e.getMessage()), e);
        }
	}

	/**
	 * Creates a SCHEDULED job entry and returns its id, without queuing any task for execution.
	 */
	@Override
	public int registerJob(String componentId, String taskId, IJobDataTO data, boolean removeOnCompletion) {
		try {
            initService();
            return this.scheduler.schedule(componentId, taskId, data, removeOnCompletion, false);
        } catch (final Exception e) {
            throw createError(String.format("Failed to schedule task '%s' of component '%s' as a new job: %s", taskId, componentId, e.getMessage()), e);
        }
	}

	/**
	 * Works like registerJob, but also asks the transaction service to run the named task after
	 * the current outermost transaction, passing it the job id.
	 */
	@Override
	public int scheduleJob(String componentId, String taskId, IJobDataTO data, boolean removeOnCompletion) {
		try {
            initService();
            return this.scheduler.schedule(componentId, taskId, data, removeOnCompletion, true);
        } catch (final Exception e) {
            throw createError(String.format("Failed to schedule task '%s' of component '%s' as a new job: %s", taskId, componentId, e.getMessage()), e);
        }
	}

	@Override
	public boolean updateJob(int jobId, JobStateTO state, String message) {
		try {
            initService();
            return this.scheduler.update(jobId, JobStateTOConverter.convert(state), message);
        } catch (final Exception e) {
            throw createError(String.format("Failed to update state of job '%d': %s", jobId, e.getMessage()), e);
        }
	}

}
