/*
 * Copies a job's fields into a JobTO with final fields for transfer, converts the state with
 * JobStateTOConverter, and returns null for a null job. Job data is cast to IJobDataTO, so
 * non-null data of any other type throws ClassCastException.
 */
package de.welvenor.rtc.scriptscheduler.converter;

import de.welvenor.rtc.common.scriptscheduler.facade.IJob;
import de.welvenor.rtc.common.scriptscheduler.facade.IJobDataTO;
import de.welvenor.rtc.common.scriptscheduler.facade.IJobTO;
import de.welvenor.rtc.scriptscheduler.jobs.JobTO;

public class JobTOConverter {
	public static IJobTO convert(IJob job) {
		if (job == null) {
			return null;
		}
		return new JobTO(job.getComponentId(), job.getTaskId(), job.getJobId(), JobStateTOConverter.convert(job
				.getState()), (IJobDataTO) job.getJobData(), job.getLogMessage(), job.getScheduleTime(),
				job.getStartTime(), job.getEndTime());
	}

	private JobTOConverter() {
		// This class cannot be instantiated by clients!
	}
}
