/*
 * Each test hands one script to ScriptChecks.check, which runs it against api.WorkItems; inside
 * the script, eq states an expected value and fails states an expected error text. The first test
 * walks one item from creation through tagging, a state-changing commit, a type change and
 * deletion. The second test shows which items each call accepts and how failed lookups are
 * reported.
 */
package de.welvenor.rtc.api.javascript.v1;

import static de.welvenor.rtc.test.ScriptChecks.check;

import org.junit.jupiter.api.Test;

/** A script creates, finds, saves, commits, tags, retypes and deletes work items. */
class WorkItemsApiTest {

	@Test
	void workItemLifeCycle() throws Exception {
		// The script adds the tag 'Urgent', and adding 'URGENT' then answers false, so tags match
		// without regard to case. The tag is read back as 'urgent', so it is stored in lower case.
		// Action a1 moves the item from s1 to s2. Removing 'urgent' right after removing 'Urgent'
		// also answers false. The URI check only requires that the text ends in '/WorkItem/' plus
		// the id. After removeWorkItem, a lookup by id answers null.
		check("var W = api.WorkItems;\n"
				+ "var id = W.saveWorkItem(W.createWorkItemByAreaNameAndTypeId('Sample Project', 'task', 'Hello')).getId();\n"
				+ "var found = W.getWorkItemById(id);\n"
				+ "eq(found.getHTMLSummary().getPlainText(), 'Hello', 'summary');\n"
				+ "eq(found.getState2(), 'task.state.s1', 'initial state');\n"
				+ "var copy = found.getWorkingCopy();\n"
				+ "eq(W.setTag(copy, 'Urgent'), true, 'tag added'); eq(W.setTag(copy, 'URGENT'), false, 'tag again');\n"
				+ "W.setTag(copy, 'ui');\n"
				+ "W.commitWorkItemAndChangeState(copy, 'task.action.a1');\n"
				+ "var committed = W.reloadWorkItem(found);\n"
				+ "eq(W.getTags(committed).join(), 'urgent,ui', 'tags'); eq(W.hasTag(committed, 'UI'), true, 'has tag');\n"
				+ "eq(committed.getState2(), 'task.state.s2', 'state after action');\n"
				+ "copy = committed.getWorkingCopy();\n"
				+ "eq(W.removeTag(copy, 'Urgent'), true, 'tag removed'); eq(W.removeTag(copy, 'urgent'), false, 'tag removed again');\n"
				+ "eq(W.changeWorkItemType(copy, 'defect').getWorkItemType(), 'defect', 'changed type');\n"
				+ "W.saveWorkItem(copy);\n"
				+ "var changed = W.getWorkItemById(id);\n"
				+ "eq(changed.getWorkItemType() + ' ' + W.getTags(changed).join(), 'defect ui', 'saved type and tags');\n"
				+ "eq(W.createWorkItemUri(changed).toString().endsWith('/WorkItem/' + id), true, 'uri ' + W.createWorkItemUri(changed));\n"
				+ "W.removeWorkItem(changed);\n"
				+ "eq(W.getWorkItemById(id), null, 'deleted');");
	}

	@Test
	void onlyWorkingCopiesAreSavedWhileCommitsTakeAnyItem() throws Exception {
		// saveWorkItem and saveWorkItemWithSaveParams reject the shared item because it is not a
		// working copy, but commitWorkItemAndChangeStateSync accepts it and moves it from s1 to s3
		// with a2. The copy taken from the pre-commit object afterwards no longer matches the
		// stored item, and saving it fails with the summary and id in the message. Unknown types
		// and project areas fail with the unresolved name quoted.
		check("var W = api.WorkItems;\n"
				+ "var id = W.saveWorkItem(W.createWorkItemByAreaNameAndTypeId('Sample Project', 'task', 'Shared')).getId();\n"
				+ "var shared = W.getWorkItemById(id);\n"
				+ "fails(function() { W.saveWorkItem(shared); }, 'Work item ' + id + ' can not be save as it is not a working copy!');\n"
				+ "fails(function() { W.saveWorkItemWithSaveParams(shared, []); }, 'can not be save as it is not a working copy!');\n"
				+ "W.commitWorkItemAndChangeStateSync(shared, 'task.action.a2');\n"
				+ "eq(W.getWorkItemById(id).getState2(), 'task.state.s3', 'committed state');\n"
				+ "var stale = shared.getWorkingCopy();\n"
				+ "fails(function() { W.saveWorkItem(stale); }, \"Failed to save work item 'Shared' (\" + id + ')');\n"
				+ "fails(function() { W.createWorkItemByAreaNameAndTypeId('Sample Project', 'story', 'x'); }, \"Failed to resolve work item type 'story'!\");\n"
				+ "fails(function() { W.createWorkItemByAreaNameAndTypeId('No Project', 'task', 'x'); }, \"Failed to resolve project area 'No Project'!\");\n"
				+ "fails(function() { W.changeWorkItemType(W.getWorkItemById(id).getWorkingCopy(), 'story'); }, \"Failed to resolve work item type 'story'!\");");
	}
}
