/*
 * Front end over the shared Schedule that creates jobs, queues their task to run after the current
 * outermost transaction, and looks up, interrupts, updates or removes jobs by id. Each schedule
 * call first drops jobs that finished over an hour ago. A job that reaches a final state through
 * update is either removed or keeps its entry with its data cleared.
 */
package de.welvenor.rtc.scriptscheduler;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.ITransactionService;

import de.welvenor.rtc.common.scriptscheduler.JobState;
import de.welvenor.rtc.common.scriptscheduler.facade.IJob;
import de.welvenor.rtc.scriptscheduler.jobs.Job;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.xml.type.SimpleAnyType;
import org.eclipse.emf.ecore.xml.type.XMLTypeFactory;

public class Scheduler {
	private static final int CLEANUP_MAX_AGE_IN_MS = 60 * 60 * 1000;

	private static final Schedule schedule = Schedule.getInstance();
	
	private final ITransactionService transactionService;
	
	public Scheduler(ITransactionService transactionService) {
		this.transactionService = transactionService;
	}

	public IJob getJob(int jobId) {
		return schedule.get(jobId);
	}
	
	public boolean interrupt(int jobId) {
		IJob job = schedule.get(jobId);
		if (job != null) {
			job.interrupt();
			return true;
		}
		return false;
	}

	public boolean isInterrupted(int jobId) {
		IJob job = schedule.get(jobId);
		return job == null ? false : job.isInterrupted();
	}

	public Job removeJob(int jobId) {
		return schedule.remove(jobId);
	}

	public int schedule(final String componentId, final String taskId, Object data, boolean removeOnCompletion, boolean doScheduleExecution) {
		// cleanup possibly obsolete jobs
		schedule.cleanup(CLEANUP_MAX_AGE_IN_MS);
		
		try {
			// create a new job entry
			IJob job = schedule.create(componentId, taskId, data, removeOnCompletion);
			if (doScheduleExecution) {
				// register the execution
				SimpleAnyType jobIdWrapper = XMLTypeFactory.eINSTANCE
						.createSimpleAnyType();
				jobIdWrapper.setInstanceType(EcorePackage.eINSTANCE.getEInt());
				jobIdWrapper.setValue(job.getJobId());
				
				try {
					// If registering the task fails, the new entry is removed so that no job stays
					// SCHEDULED without a task, and the error is rethrown.
					transactionService.runInTransaction(true, new ITransactionRunnable<Void>() {
						@Override
						public Void run() throws TeamRepositoryException {
							transactionService.executeTaskAfterCurrentOutermostTransaction(componentId, taskId, new EObject[]{jobIdWrapper});
							return null;
						}
					});
				} catch (TeamRepositoryException | RuntimeException e) {
					schedule.remove(job.getJobId());
					throw e;
				}
			}
			return job.getJobId();
		} catch (TeamRepositoryException e) {
			// Checked repository failures are wrapped as unchecked, while RuntimeExceptions pass
			// through unchanged.
			throw new RuntimeException(String.format("Failed to schedule task '%s' of component '%s' as a new job.",
					taskId, componentId), e);
		}
	}

	public boolean update(int jobId, JobState state, String message) {
		Job job = schedule.get(jobId);
		if (job != null) {
			// setState throws IllegalStateException for a transition it does not allow, and the
			// message is then left unchanged.
			job.setState(state);
			job.setLogMessage(message);
			// A final state also stamps the end time, which cleanup uses to age out entries that
			// are kept.
			if (state.isFinalState()) {
				if (job.doRemoveOnCompletion()) {
					schedule.remove(jobId);
				} else {
					job.setJobData(null);
				}
			}
			return true;
		}
		return false;
	}
}
