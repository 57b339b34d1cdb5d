package de.welvenor.rtc.async;

import de.welvenor.rtc.common.scriptscheduler.StatusCode;
import de.welvenor.rtc.common.scriptscheduler.facade.IJobDataTO;

/**
 * Interface to run jobs within the scheduler context.
 * 
 */
public interface ISchedulerJobRunnable {
    /**
     * Run a job within the scheduler context.
     * 
     * The implementation should consider the following rules:
     * 
     * - DO NOT autocommit data (commit or rollback), as this conflicts with a running outer transaction!
     * - DO NOT set the job state, as this might conflict with any modifications by the enclosing transaction!
     *  
     * @param id
     * @param jobDataTO
     * @return the resulting status of the job
     */
    public StatusCode run(int id, IJobDataTO jobDataTO);
}
