/*
 * Publishes the sample workflow on a reset host and activates the work item save operation once,
 * before both tests, then runs scripts built on the shared prelude. Linking a child to its parent
 * must leave the parent tagged '[linked-children]', while a script run directly reads no current
 * operation.
 */
package de.welvenor.rtc.api.javascript.v1;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import de.welvenor.rtc.test.RunningHost;
import de.welvenor.rtc.test.Workflows;

/** What a script reads of the current operation, inside a save and outside any operation. */
class OperationApiTest {

	@BeforeAll
	static void published() throws Exception {
		RunningHost.reset();
		Workflows.publishSample();
		Workflows.activate(Workflows.WORK_ITEM_SAVE);
	}

	@Test
	void followupReadsTheReferencesTheSaveChanged() throws Exception {
		RunningHost.assertOk(RunningHost.runScript(Workflows.PRELUDE + "var parent = newItem('defect', 'parent');\n"
				+ "var child = api.WorkItems.reloadWorkItem(newItem('defect', 'child'));\n"
				+ "api.References.createLinkAndCommitSync(parent, 'com.ibm.team.workitem.linktype.parentworkitem', child);\n"
				+ "check(tags(parent), '[linked-children]');"));
	}

	@Test
	void aRestScriptHasNoOperationToRead() throws Exception {
		// The catch keeps the Java exception's message, so the check compares the host's exact
		// wording instead of letting the call end the script.
		RunningHost.assertOk(RunningHost.runScript(Workflows.PRELUDE
				+ "check(api.Operation.isScriptServiceAction(), true);\n"
				+ "check(api.Operation.getCurrentWorkItemAfterSave(), null);\n"
				+ "var message = 'read';\n"
				+ "try { api.Operation.getDeliveredChangesetHandles(); } catch (e) { message = e.javaException.getMessage(); }\n"
				+ "check(message, 'The current operation does not support getting delivered changeSets.');"));
	}
}
