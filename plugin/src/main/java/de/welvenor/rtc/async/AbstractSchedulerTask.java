/*
 * Runs scheduler jobs from repository post-transaction task callbacks, keyed by a job id in the
 * first task parameter, a SimpleAnyType wrapping an Integer. When the outermost transaction
 * succeeds, a SchedulerJob is built with this task as its runnable and run, which calls the
 * subclass's run. When the transaction fails, the job is only marked DISCARDED. A missing or
 * malformed id is logged and yields null, so neither callback then touches the scheduler.
 */
package de.welvenor.rtc.async;

import com.ibm.team.repository.service.async.AbstractPostOutermostTransactionTask;

import de.welvenor.rtc.common.scriptscheduler.JobStateTO;
import de.welvenor.rtc.common.scriptscheduler.StatusCode;
import de.welvenor.rtc.common.scriptscheduler.facade.IJobDataTO;
import de.welvenor.rtc.common.scriptscheduler.facade.ISchedulerService;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.xml.type.SimpleAnyType;

/**
 * Base class to run scheduler jobs in the context of a task.
 * 
 */
public abstract class AbstractSchedulerTask extends AbstractPostOutermostTransactionTask implements ISchedulerJobRunnable {

    /**
     * Default constructor.
     */
    public AbstractSchedulerTask() {
        // Nothing to do.
    }

    /**
     * Returns null rather than throwing for null or empty data, a first element that is not a
     * SimpleAnyType, or a value that is not an Integer; the IllegalArgumentException thrown inside
     * is caught and logged here.
     */
    private Integer getJobId(final EObject[] data) {
        try {
            if (data == null || data.length == 0) {
                throw new IllegalArgumentException("Invalid task parameters!");
            }
            final EObject anyTypeWrapper = data[0];
            // Check for instanceof SimpleAnyType
            if (!(anyTypeWrapper instanceof SimpleAnyType)) {
                throw new IllegalArgumentException("Failed to extract job id wrapper from task parameters!");
            }
            final Object anyTypeValue = ((SimpleAnyType) anyTypeWrapper).getValue();
            // Check for instanceof Integer. This would rise a class cast exception, but we throw our own illegal argument exception.
            if (!(anyTypeValue instanceof Integer)) {
                throw new IllegalArgumentException("Failed to extract job id from task parameters!");
            }
            return (Integer) anyTypeValue;
        }
        catch (final Exception e) {
            getLog().error(e.getMessage(), e);
        }
        return null;
    }

    @Override
    public abstract StatusCode run(int id, IJobDataTO jobDataTO);

    /**
     * {@inheritDoc}
     */
    @Override
    public void transactionFailed(final EObject[] data) {
        final Integer jobId = getJobId(data);
        if (jobId != null) {
            final ISchedulerService schedulerService = getService(ISchedulerService.class);
            // The job is not executed on failure; only its state is written, with no stack trace
            // attached.
            new SchedulerJob(jobId, schedulerService, this)
                .setState(JobStateTO.DISCARDED, null);
            getLog().error(String.format("Execution of job %d has been discarded, as the outermost transaction failed!", jobId));
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void transactionSucceeded(final EObject[] data, final boolean readOnly) {
        final Integer jobId = getJobId(data);
        // A null id means getJobId has already logged the concrete reason.
        if (jobId == null) {
            getLog().warn(
                    String.format(
                            "Cannot execute task '%s' of component '%s' as its job has been removed.",
                            getTaskId(), getComponentId()));
        }
        else {
            // SchedulerJob.run retries up to ten times on retryable database or stale data errors
            // and rethrows any other error after marking the job FAILED; this catch keeps that
            // exception inside the callback.
            try {
                // Note: The scheduler job handles job state changes and logging of job errors
                new SchedulerJob(jobId, getService(ISchedulerService.class), this).run();
            }
            catch (final Exception e) {
                getLog().error(String.format("Failed to execute job %d!", jobId), e);
            }
        }
    }
}
