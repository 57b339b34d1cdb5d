/*
 * Scheduler job that runs a workflow engine job by its id and turns the outcome into a StatusCode:
 * SUCCESS on completion, ABORTED on interrupt.
 */
package de.welvenor.rtc.workflowengine.impl;

import de.welvenor.rtc.async.ISchedulerJobRunnable;
import de.welvenor.rtc.common.scriptscheduler.StatusCode;
import de.welvenor.rtc.common.scriptscheduler.facade.IJobDataTO;
import de.welvenor.rtc.common.workflowengine.WorkflowEngineInterruptException;
import de.welvenor.rtc.scriptengine.ScriptEngine;
import de.welvenor.rtc.workflowengine.logic.WorkflowEngineScheduler;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SyncTask implements ISchedulerJobRunnable {

	/**
	 * The logger takes ScriptEngine's class, so these messages are logged under that category.
	 */
	private static final Log LOG = LogFactory.getLog(ScriptEngine.class);

	private final WorkflowEngineScheduler workflowEngineScheduler;

	public SyncTask(final WorkflowEngineScheduler workflowEngineScheduler) {
		this.workflowEngineScheduler = workflowEngineScheduler;
	}

	@Override
	public StatusCode run(final int jobId, final IJobDataTO jobData) {

		try {
			// execution of the executor scheduler job
			this.workflowEngineScheduler.executeJob(jobId);

			return StatusCode.SUCCESS;

		} catch (final WorkflowEngineInterruptException e) {

			// An interrupt is logged together with the job id and reported as ABORTED, so the
			// scheduler does not see it as an exception.
			final String msg = String.format("Script execution of job %d has been interrupted.", jobId);
			LOG.error(msg, e);
			return StatusCode.ABORTED;
		}catch (final RuntimeException e) {
			// Any other runtime failure is rethrown unchanged to the scheduler.
			throw e;
		}
	}
}
