/*
 * With the sample workflow published and WORK_ITEM_SAVE activated, each test runs one script
 * through the host. The scripts show when the follow-up runs for a synchronous commit, how a
 * failing precondition blocks a commit, and which saves run no script at all.
 */
package de.welvenor.rtc.operations;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import de.welvenor.rtc.test.RunningHost;
import de.welvenor.rtc.test.Workflows;

/**
 * Committing a work item runs the published workflow's scripts for its type and state change
 * (sample workflow: event 1, task New -> In Progress).
 */
class WorkItemSaveTest {

	@BeforeAll
	static void published() throws Exception {
		RunningHost.reset();
		Workflows.publishSample();
		Workflows.activate(Workflows.WORK_ITEM_SAVE);
	}

	@Test
	void synchronousCommitRunsTheFollowupInsideTheTransaction() throws Exception {
		// Unlike the asynchronous commit in AsyncTaskTest, the synchronous commit has already
		// written the follow-up tag before the transaction ends.
		RunningHost.assertOk(RunningHost.runScript(Workflows.PRELUDE + "var item = newItem('task', 'sync');\n"
				+ "inTransaction(function() {\n"
				+ "  api.WorkItems.commitWorkItemAndChangeStateSync(item, 'task.action.a1');\n"
				+ "  check(tags(item), '[followup-task.state.s1-task.state.s2]');\n"
				+ "});"));
	}

	@Test
	void failingPreconditionCancelsTheSaveWithItsMessage() throws Exception {
		// The item is saved with the tag 'blocked', which makes the precondition reject action a1.
		// The Java exception's message must name the task and its id, or the script throws it and
		// assertOk fails. The item keeps state s1 and its tag.
		RunningHost.assertOk(RunningHost.runScript(Workflows.PRELUDE
				+ "var item = api.WorkItems.createWorkItemByAreaNameAndTypeId('Sample Project', 'task', 'blocked');\n"
				+ "api.WorkItems.setTag(item, 'blocked');\n"
				+ "item = api.WorkItems.saveWorkItem(item);\n"
				+ "var message = 'saved';\n"
				+ "try { api.WorkItems.commitWorkItemAndChangeState(item, 'task.action.a1'); } catch (e) { message = e.javaException.getMessage(); }\n"
				+ "if (message.indexOf('Precondition Failed: Task ' + item.getId() + ' is blocked') < 0) throw message;\n"
				+ "check(api.WorkItems.reloadWorkItem(item).getState2().getStringIdentifier(), 'task.state.s1');\n"
				+ "check(tags(item), '[blocked]');"));
	}

	@Test
	void incompleteSavesAndUnmatchedStateChangesRunNoScript() throws Exception {
		// A plain save with a1 runs no follow-up. The later commit moves the item from s2 to s3
		// with a2, which does not match the scripts' New-to-In-Progress change, so no tag is ever
		// written.
		RunningHost.assertOk(RunningHost.runScript(Workflows.PRELUDE + "var item = newItem('task', 'quiet');\n"
				+ "api.WorkItems.saveWorkItemAndChangeState(api.WorkItems.reloadWorkItem(item).getWorkingCopy(), 'task.action.a1');\n"
				+ "api.WorkItems.commitWorkItemAndChangeStateSync(api.WorkItems.reloadWorkItem(item), 'task.action.a2');\n"
				+ "check(api.WorkItems.reloadWorkItem(item).getState2().getStringIdentifier(), 'task.state.s3');\n"
				+ "check(tags(item), '[]');"));
	}
}
