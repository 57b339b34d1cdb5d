package de.welvenor.rtc.async;

import com.ibm.team.repository.common.RetryableDatabaseException;
import com.ibm.team.repository.common.StaleDataException;

import de.welvenor.rtc.common.scriptscheduler.JobStateTO;
import de.welvenor.rtc.common.scriptscheduler.StatusCode;
import de.welvenor.rtc.common.scriptscheduler.facade.IJobTO;
import de.welvenor.rtc.common.scriptscheduler.facade.ISchedulerService;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Run a certain job within an ITask context.
 * 
 * 
 */
public class SchedulerJob {

    private static final Log LOG = LogFactory.getLog(SchedulerJob.class);
    private final int jobId;
    private final ISchedulerJobRunnable schedulerJobRunnable;
    private final ISchedulerService schedulerService;

    public SchedulerJob(final int jobId, final ISchedulerService schedulerService, final ISchedulerJobRunnable schedulerJobRunnable) {
        this.jobId = jobId;
        this.schedulerService = schedulerService;
        this.schedulerJobRunnable = schedulerJobRunnable;
    }

    /**
     * Walks the cause chain comparing exact classes, so subclasses of c do not match. Reaching a
     * null cause ends the walk with false.
     */
    private boolean hasCause(final Throwable t, final Class<?> c) {
        if (t == null) {
            return false;
        }
        if (t.getClass() == c) {
            return true;
        }
        return this.hasCause(t.getCause(), c);
    }

    /**
     * Checks if the job is interrupted.
     * 
     * @return true, if the job has been cancelled, false otherwise.
     */
    public boolean isInterrupted() {
        // Ids of zero or below are never treated as interrupted, and the service is not asked
        // about them.
        return this.jobId > 0 ? this.schedulerService.isInterrupted(this.jobId) : false;
    }

    /**
     * Run the job within the ITask context.
     */
    public void run() {
        // Up to 10 attempts. Only exceptions whose cause chain holds RetryableDatabaseException or
        // StaleDataException start another attempt. Any other RuntimeException marks the job
        // FAILED and is rethrown at once.
        boolean retry = true;
        for (int r = 0; r < 10 && retry; r++) {
            retry = false;
            try {
                final IJobTO job = this.schedulerService.getJob(this.jobId);
                // Check for existence and interruption before execution
                if (job == null || this.isInterrupted()) {
                    this.setState(JobStateTO.ABORTED, null);
                    LOG.warn(String.format("Aborted job %d before execution, as requested by the user.", this.jobId));
                }
                else {
                    // Indicate that we're running
                    if (this.setState(JobStateTO.RUNNING, null)) {
                        LOG.info(String.format("Executing job %d...", this.jobId));
                        // The runnable must not set the job state itself. Its StatusCode is mapped
                        // to the final state here.
                        final StatusCode result = this.schedulerJobRunnable.run(this.jobId, job.getJobData());
                        this.setState(result.getState(), null);
                    }
                    else {
                        LOG.warn(String.format("Cannot execute job %d as it has been removed from the scheduler!", this.jobId));
                    }
                }
            }
            catch (final RuntimeException e) {
                if (!this.hasCause(e, RetryableDatabaseException.class) && !this.hasCause(e, StaleDataException.class)) {
                    LOG.error(String.format("Failed to execute job %d!", this.jobId), e);
                    this.setState(JobStateTO.FAILED, e);
                    throw e;
                }
                else {
                    retry = true;
                    // r counts from 0, so the last attempt logs count 9.
                    if (r < 9) {
                        LOG.error(String.format("Job %d will be rescheduled! Count: %d ", this.jobId, r));
                    }
                    else {
                        // After this attempt the loop ends. The job is marked FAILED and the
                        // exception is rethrown.
                        LOG.error(String.format("Job %d will not be rescheduled! Count: %d - Maximum Attemps of %d reached. ", this.jobId, r, 10));
                        this.setState(JobStateTO.FAILED, e);
                        throw e;
                    }
                }
            }
        }
    }

    /**
     * Set job execution state.
     * 
     * @param state the job state
     * @param t an optional throwable to log
     * @return true, if the state has been set.
     */
    public boolean setState(final JobStateTO state, final Throwable t) {
        // The stack trace text of t becomes the job's log message. Without t, null is passed.
        String logMessage = null;
        if (t != null) {
            final StringWriter sw = new StringWriter();
            t.printStackTrace(new PrintWriter(sw));
            logMessage = sw.toString();
        }
        // updateJob's result is returned as is. run treats false from the RUNNING update as a
        // removed job.
        return this.schedulerService.updateJob(this.jobId, state, logMessage);
    }
}
