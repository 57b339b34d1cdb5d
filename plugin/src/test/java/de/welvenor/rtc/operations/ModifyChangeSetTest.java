/*
 * After publishing the sample and activating MODIFY_CHANGE_SET, the tests save change sets linked
 * to defects through the host's 'changeset' endpoint. A script then inspects the defect to see
 * what the follow-up wrote, or that no link was saved.
 */
package de.welvenor.rtc.operations;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import de.welvenor.rtc.test.RunningHost;
import de.welvenor.rtc.test.Workflows;

/**
 * Saving a change set linked to work items runs the workflow's change-set
 * scripts (sample workflow: event 3, defects).
 */
class ModifyChangeSetTest {

	@BeforeAll
	static void published() throws Exception {
		RunningHost.reset();
		Workflows.publishSample();
		Workflows.activate(Workflows.MODIFY_CHANGE_SET);
	}

	@Test
	void followupReadsTheLinkedWorkItemsAndTheFilesOfTheChangeSet() throws Exception {
		int id = Workflows.id("throw 'id=' + newItem('defect', 'changed').getId();");
		// Two files are given in order. The follow-up tags the defect once per file, with the path
		// lower-cased: 'changed-src/a.java', then 'changed-doc/b.txt'.
		RunningHost.postHost("changeset", "project=Sample%20Project&comment=Fix&file=src/A.java&file=doc/B.txt&workItem=" + id);
		RunningHost.assertOk(RunningHost.runScript(Workflows.PRELUDE
				+ "check(tags(api.WorkItems.getWorkItemById(" + id + ")), '[changed-src/a.java, changed-doc/b.txt]');"));
	}

	@Test
	void failingPreconditionCancelsTheChangeSet() throws Exception {
		// Action a1 resolves the defect before any change set exists. A change set linked to a
		// resolved defect is then rejected with the defect's id in the message, and the defect has
		// no change sets afterwards.
		int id = Workflows.id("var item = newItem('defect', 'resolved');\n"
				+ "api.WorkItems.saveWorkItemAndChangeState(api.WorkItems.reloadWorkItem(item).getWorkingCopy(), 'defect.action.a1');\n"
				+ "throw 'id=' + item.getId();");
		String answer = RunningHost.postHost("changeset", "project=Sample%20Project&file=src/A.java&workItem=" + id);
		assertTrue(answer.contains("Precondition Failed: Defect " + id + " is resolved"), answer);
		RunningHost.assertOk(RunningHost.runScript(Workflows.PRELUDE
				+ "check(api.References.getChangeSets(api.WorkItems.getWorkItemById(" + id + ")).length, 0);"));
	}
}
