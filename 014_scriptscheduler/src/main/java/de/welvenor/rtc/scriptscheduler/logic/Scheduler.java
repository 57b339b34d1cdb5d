/*
 * Implements job look-up, interruption flags, state updates and creation on top of the shared
 * Schedule. Creating a job first purges jobs that finished more than an hour ago. It then
 * optionally queues the named repository task to run after the outermost transaction, handing the
 * task the job id wrapped as an EMF integer value. An update to a final state either drops the job
 * at once or keeps it, without its payload, until cleanup.
 */
package de.welvenor.rtc.scriptscheduler.logic;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.ITransactionService;

import de.welvenor.rtc.scriptscheduler.model.IJob;
import de.welvenor.rtc.scriptscheduler.model.Job;
import de.welvenor.rtc.scriptscheduler.model.JobState;

import javax.annotation.CheckForNull;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.xml.type.SimpleAnyType;
import org.eclipse.emf.ecore.xml.type.XMLTypeFactory;

public class Scheduler {

	/**
	 * One hour in milliseconds: 1000 * 60 * 60 = 3,600,000.
	 */
	private static final int CLEANUP_MAX_AGE_IN_MS = 1000 * 60 * 60;
	private final ITransactionService transactionService;
	private static final Schedule schedule = Schedule.getInstance();
	
	public Scheduler(ITransactionService transactionService) {
		this.transactionService = transactionService;
	}
	
	@CheckForNull
	public IJob getJob(int jobId) {
		return schedule.get(jobId);
	}
	
	/**
	 * Only sets the job's flag and returns true when the job exists; the task keeps running unless
	 * it reads isInterrupted itself.
	 */
	public boolean interrupt(int jobId) {
		IJob job = schedule.get(jobId);
		if (job != null) {
			job.interrupt();
			return true;
		}
		return false;
	}
	
	public boolean isInterrupted(int jobId) {
        final IJob job = schedule.get(jobId);
        return job == null ? false : job.isInterrupted();
    }
	
	public int schedule(final String componentId, final String taskId, @CheckForNull final Object data, final boolean removeOnCompletion, boolean doScheduleExecution) {
		schedule.cleanup(CLEANUP_MAX_AGE_IN_MS);
		try {
			IJob job = schedule.create(componentId, taskId, data, removeOnCompletion);
			if (doScheduleExecution) {
				// The task receives its job id as a SimpleAnyType, typed as EInt, inside the
				// EObject array.
				final SimpleAnyType jobIdWrapper = XMLTypeFactory.eINSTANCE.createSimpleAnyType();
				jobIdWrapper.setInstanceType(EcorePackage.eINSTANCE.getEInt());
				jobIdWrapper.setValue(job.getJobId());
				// If this throws, the job is removed from the table and the exception is rethrown
				// unchecked.
				try {
					this.transactionService.runInTransaction(true, new ITransactionRunnable<Void>() {
						@Override
						public Void run() throws TeamRepositoryException {
							transactionService.executeTaskAfterCurrentOutermostTransaction(componentId, taskId, new EObject[] { jobIdWrapper });
							return null;
						}
					});
				} catch (final TeamRepositoryException | RuntimeException e) {
					schedule.remove(job.getJobId());
					throw e;
				}
			}
			return job.getJobId();
		} catch (final TeamRepositoryException e) {
			// Checked repository errors are wrapped in a RuntimeException that names the task and
			// the component.
			throw new RuntimeException(String.format("Failed to schedule task '%s' of component '%s' as a new job.", taskId, componentId), e);
		}
	}
	
	public boolean update(int jobId, JobState state, @CheckForNull String message) {
		Job job = schedule.get(jobId);
		if (job != null) {
			// setState throws IllegalStateException for a disallowed transition, and in that case
			// the log message is left unchanged.
			job.setState(state);
			job.setLogMessage(message);
			if (state.isFinalState()) {
				if (job.doRemoveOnCompletion()) {
                    // Well, we have to remove the job now from our schedule.
                    schedule.remove(jobId);
                } else {
                    // Minimize the memory foot-print of a completed job, while it is waiting for cleanup...
                    job.setJobData(null);
                }
			}
			return true;
		}
		return false;
	}
}
