/*
 * TestTask drives SchedulerJob and the scheduler service with scripted outcomes: each run records
 * its job id and then returns or throws the next queued outcome. The task, the transaction service
 * and the scheduler service are static, and each test shares them. setUp registers them again and
 * empties the task's queues before each test. register queues outcomes and creates a job. runJob
 * executes a SchedulerJob on the calling thread and reads back the job's stored state, which is
 * what most assertions compare.
 */
package de.welvenor.rtc.async;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.team.repository.common.RetryableDatabaseException;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.ITransactionService;

import de.welvenor.rtc.common.scriptscheduler.JobStateTO;
import de.welvenor.rtc.common.scriptscheduler.StatusCode;
import de.welvenor.rtc.common.scriptscheduler.facade.IJobDataTO;
import de.welvenor.rtc.common.scriptscheduler.facade.ISchedulerService;
import de.welvenor.rtc.services.scriptscheduler.facade.impl.SchedulerService;

import hoststub.Services;
import hoststub.repo.Tasks;
import hoststub.repo.TransactionService;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.xml.type.SimpleAnyType;
import org.eclipse.emf.ecore.xml.type.XMLTypeFactory;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * SchedulerJob's retry and failure handling and AbstractSchedulerTask's parameters, on the real
 * scheduler service and the host stand-in's transactions.
 */
class SchedulerJobTest {

	/**
	 * The component id under which the task is registered and each job is filed.
	 */
	private static final String COMPONENT = "test.scheduler.component";

	/** Answers or throws the queued outcomes in turn and records the job ids it ran. */
	static class TestTask extends AbstractSchedulerTask {
		/**
		 * Outcomes are StatusCode values or RuntimeExceptions. ran lists the job id of every call
		 * in order, so its size counts the attempts.
		 */
		final Deque<Object> outcomes = new ArrayDeque<>();
		final List<Integer> ran = new ArrayList<>();

		@Override
		public String getTaskId() {
			return "SchedulerJobTestTask";
		}

		@Override
		public StatusCode run(int id, IJobDataTO jobDataTO) {
			ran.add(id);
			// A value is polled only while more than one remains, so the last outcome is peeked
			// and repeats on every later run. For example, [stale, busy, SUCCESS] throws twice and
			// then answers SUCCESS on the third run and on any run after it. With an empty deque,
			// peek gives null and run returns null.
			Object outcome = outcomes.size() > 1 ? outcomes.poll() : outcomes.peek();
			// Exceptions are thrown rather than returned, so SchedulerJob sees them as the task
			// failing.
			if (outcome instanceof RuntimeException) {
				throw (RuntimeException) outcome;
			}
			// Any outcome that is not a RuntimeException must be a StatusCode, or this cast fails.
			return (StatusCode) outcome;
		}
	}

	private static final TestTask TASK = new TestTask();
	private static final ITransactionService transactions = new TransactionService();
	private static final ISchedulerService service = new SchedulerService();

	@BeforeEach
	void setUp() {
		// Services and Tasks are registered again before each test, so every test finds the same
		// service instances and the task under COMPONENT.
		Services.register(ITransactionService.class, transactions);
		Services.register(ISchedulerService.class, service);
		Tasks.register(COMPONENT, TASK, 0);
		TASK.outcomes.clear();
		TASK.ran.clear();
	}

	/**
	 * Outcomes are queued before the job exists. The job is only registered, not run, and its new
	 * id is returned.
	 */
	private static int register(StatusCode... outcomes) {
		TASK.outcomes.addAll(Arrays.asList(outcomes));
		return service.registerJob(COMPONENT, TASK.getTaskId(), null, false);
	}

	private static JobStateTO runJob(int id) {
		// The job runs synchronously here, so its final state can be read from the service right
		// after run returns.
		new SchedulerJob(id, service, TASK).run();
		return service.getJob(id).getState();
	}

	/**
	 * The cause sits under a plain RuntimeException, so retry detection has to look through the
	 * cause chain. The second outcome in the retry test nests the retryable cause two levels deep.
	 */
	private static RuntimeException wrapped(Throwable cause) {
		return new RuntimeException(cause);
	}

	@Test
	void aScheduledJobRunsAfterItsTransactionOrIsDiscardedWhenItFails() throws Exception {
		// The job scheduled inside the transaction has not run when the lambda ends. It runs once
		// the transaction commits, and the service then reports the task's ABORTED status.
		TASK.outcomes.add(StatusCode.ABORTED);
		int id = transactions.runInTransaction(false, () -> {
			int jobId = service.scheduleJob(COMPONENT, TASK.getTaskId(), null, false);
			assertEquals(List.of(), TASK.ran);
			return jobId;
		});
		assertEquals(List.of(id), TASK.ran);
		assertEquals(JobStateTO.ABORTED, service.getJob(id).getState());

		// The one-element array carries the scheduled id out of the lambda. When the transaction
		// is rolled back, the job never runs and ends DISCARDED.
		int[] discarded = new int[1];
		assertThrows(TeamRepositoryException.class, () -> transactions.runInTransaction(false, () -> {
			discarded[0] = service.scheduleJob(COMPONENT, TASK.getTaskId(), null, false);
			throw new TeamRepositoryException("rolled back");
		}));
		assertEquals(List.of(id), TASK.ran);
		assertEquals(JobStateTO.DISCARDED, service.getJob(discarded[0]).getState());
	}

	@Test
	void staleOrRetryableCausesAreRetriedUpToTenTimes() {
		// A stale cause, then a retryable one nested inside an IllegalStateException, then SUCCESS
		// take three runs, and the job ends SUCCESS.
		int id = register();
		TASK.outcomes.addAll(Arrays.asList(wrapped(new StaleDataException("stale")),
				wrapped(new IllegalStateException(new RetryableDatabaseException("busy"))), StatusCode.SUCCESS));
		assertEquals(JobStateTO.SUCCESS, runJob(id));
		assertEquals(3, TASK.ran.size());

		TASK.outcomes.clear();
		TASK.ran.clear();
		// The single stale outcome repeats on every run. The job gives up after ten attempts,
		// rethrows, and is marked FAILED.
		int endless = register();
		TASK.outcomes.add(wrapped(new StaleDataException("stale")));
		assertThrows(RuntimeException.class, () -> runJob(endless));
		assertEquals(10, TASK.ran.size());
		assertEquals(JobStateTO.FAILED, service.getJob(endless).getState());
	}

	@Test
	void otherFailuresMarkTheJobFailedWithTheTraceAndPassOn() {
		// A failure that is neither stale nor retryable is run once and rethrown as the same
		// instance. The job's log message then holds the exception line and stack frames, which
		// the test detects by the tab before 'at '.
		int id = register();
		IllegalStateException boom = new IllegalStateException("boom");
		TASK.outcomes.add(boom);
		assertSame(boom, assertThrows(IllegalStateException.class, () -> new SchedulerJob(id, service, TASK).run()));
		assertEquals(1, TASK.ran.size());
		assertEquals(JobStateTO.FAILED, service.getJob(id).getState());
		String log = service.getJob(id).getLogMessage();
		assertTrue(log.contains("java.lang.IllegalStateException: boom") && log.contains("\tat "), log);
	}

	@Test
	void interruptedOrRemovedJobsDoNotRun() {
		// An interrupted job ends ABORTED without calling the task. A removed job is not recreated
		// by running it. In neither case is the task run.
		int interrupted = register(StatusCode.SUCCESS);
		service.interruptJob(interrupted);
		assertEquals(JobStateTO.ABORTED, runJob(interrupted));
		int removed = register(StatusCode.SUCCESS);
		service.removeJob(removed);
		new SchedulerJob(removed, service, TASK).run();
		assertNull(service.getJob(removed));
		assertEquals(List.of(), TASK.ran);
	}

	@Test
	void onlyAnIntegerInASimpleAnyTypeNamesTheJob() {
		// Null data, empty data, a plain AnyType and a SimpleAnyType holding the id as a string
		// are all ignored by both transaction callbacks, so the job stays SCHEDULED. Only a
		// SimpleAnyType of type EInt holding the id makes transactionSucceeded run the job.
		int id = register(StatusCode.SUCCESS);
		SimpleAnyType text = XMLTypeFactory.eINSTANCE.createSimpleAnyType();
		text.setInstanceType(EcorePackage.eINSTANCE.getEString());
		text.setValue(String.valueOf(id));
		for (EObject[] data : Arrays.asList(null, new EObject[0], new EObject[] { XMLTypeFactory.eINSTANCE.createAnyType() },
				new EObject[] { text })) {
			TASK.transactionSucceeded(data, false);
			TASK.transactionFailed(data);
		}
		assertEquals(List.of(), TASK.ran);
		assertEquals(JobStateTO.SCHEDULED, service.getJob(id).getState());

		SimpleAnyType number = XMLTypeFactory.eINSTANCE.createSimpleAnyType();
		number.setInstanceType(EcorePackage.eINSTANCE.getEInt());
		number.setValue(id);
		TASK.transactionSucceeded(new EObject[] { number }, false);
		assertEquals(List.of(id), TASK.ran);
		assertEquals(JobStateTO.SUCCESS, service.getJob(id).getState());
	}
}
