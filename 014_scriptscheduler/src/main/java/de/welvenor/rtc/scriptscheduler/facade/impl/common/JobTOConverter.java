/*
 * Copies a model job into a JobTO, converting its state through JobStateTOConverter and returning
 * null for a null job.
 */
package de.welvenor.rtc.scriptscheduler.facade.impl.common;

import de.welvenor.rtc.scriptscheduler.facade.common.IJobDataTO;
import de.welvenor.rtc.scriptscheduler.facade.common.IJobTO;
import de.welvenor.rtc.scriptscheduler.model.IJob;

import javax.annotation.CheckForNull;

public class JobTOConverter {

    public static IJobTO convert(@CheckForNull final IJob job) {
        if (job == null) {
            return null;
        }
        // The cast requires the job data to be an IJobDataTO or null; any other payload type
        // raises ClassCastException here.
        return new JobTO(job.getComponentId(), job.getTaskId(), job.getJobId(), JobStateTOConverter.convert(job.getState()), (IJobDataTO) job.getJobData(),
                job.getLogMessage(), job.getScheduleTime(), job.getStartTime(), job.getEndTime());
    }

    private JobTOConverter() {
        // Don't let anyone instantiate this class...
    }
}
