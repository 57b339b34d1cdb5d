/*
 * The class publishes the sample workflow once and activates its work-item-save scripts. The
 * scripts then check when the follow-up runs, using the tag that the follow-up writes. The helpers
 * newItem, inTransaction, tags and check come from Workflows.PRELUDE.
 */
package de.welvenor.rtc.async;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import de.welvenor.rtc.test.RunningHost;
import de.welvenor.rtc.test.Workflows;

/** An asynchronous follow-up runs as a job after the outermost transaction, or not at all. */
class AsyncTaskTest {

	@BeforeAll
	static void published() throws Exception {
		// The reset comes before publishing and activating, so every class begins with the sample
		// workflow in a known state.
		RunningHost.reset();
		Workflows.publishSample();
		Workflows.activate(Workflows.WORK_ITEM_SAVE);
	}

	@Test
	void followupRunsAfterTheOutermostTransactionCommits() throws Exception {
		// Inside the transaction, the commit with a1 has added no tag yet. Only after
		// inTransaction returns does the tag 'followup-task.state.s1-task.state.s2' appear, naming
		// the old and new state.
		RunningHost.assertOk(RunningHost.runScript(Workflows.PRELUDE + "var item = newItem('task', 'async');\n"
				+ "inTransaction(function() {\n"
				+ "  api.WorkItems.commitWorkItemAndChangeState(item, 'task.action.a1');\n"
				+ "  check(tags(item), '[]');\n"
				+ "});\n"
				+ "check(tags(item), '[followup-task.state.s1-task.state.s2]');"));
	}

	@Test
	void followupOfAFailedTransactionIsDiscarded() throws Exception {
		// The script throws after the commit, and the error is caught outside the transaction. The
		// item is left without tags, so the follow-up queued by the commit never ran.
		RunningHost.assertOk(RunningHost.runScript(Workflows.PRELUDE + "var item = newItem('task', 'discarded');\n"
				+ "try { inTransaction(function() {\n"
				+ "  api.WorkItems.commitWorkItemAndChangeState(item, 'task.action.a1');\n"
				+ "  throw 'fails';\n"
				+ "}); } catch (e) { }\n"
				+ "check(tags(item), '[]');"));
	}
}
