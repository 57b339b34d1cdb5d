/*
 * Checks the script-patching REST service, which replaces the code of a named script in the
 * workflow published into "Sample Project". Setup publishes the sample and activates the work-item
 * save operation, so that a patched follow-up script really runs when a work item is saved. patch
 * wraps the code in a CDATA request, and the response reports how many scripts were replaced. A
 * script sent through the scripting service then saves a task and checks the tags the patched
 * script set. The tests share one published workflow, so each patch overrides the earlier one.
 */
package de.welvenor.rtc.services.scriptreplacer.facade.impl;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import de.welvenor.rtc.test.RunningHost;
import de.welvenor.rtc.test.Workflows;

/** Patching one script of a published workflow. */
class ScriptReplacerServiceTest {

	private static final String SERVICE = "de.welvenor.rtc.common.scriptreplacer.facade.IScriptReplacerService";

	@BeforeAll
	static void published() throws Exception {
		RunningHost.reset();
		Workflows.publishSample();
		// Without the save operation's precondition and follow-up activated for the contributor
		// role, saving would run no workflow script and the tag checks would fail.
		Workflows.activate(Workflows.WORK_ITEM_SAVE);
	}

	private static String patch(String scriptName, String code) throws Exception {
		// The code goes inside CDATA so that quotes and tab characters pass unchanged; the code
		// must not contain "]]>", which would end the section early.
		String request = "<restScriptPatchingRequest><scriptName>" + scriptName + "</scriptName><code><![CDATA[" + code
				+ "]]></code></restScriptPatchingRequest>";
		return RunningHost.post(SERVICE, "projectAreaName=Sample%20Project", "application/xml",
				request.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	void patchedScriptRunsOnTheNextSave() throws Exception {
		// The first line names SAVE_WORK_ITEM_FOLLOWUP, the header comment that marks which
		// operations a script runs for, so the patched code runs after the next save.
		String response = patch("taskFollowup",
				"// SAVE_WORK_ITEM_FOLLOWUP\ntagItem(ApiFactory.getApi(1).Operation.getCurrentWorkItem(), 'patched');");
		RunningHost.assertOk(response);
		assertTrue(response.contains("<count>1</count>"), response);
		RunningHost.assertOk(RunningHost.runScript(Workflows.PRELUDE + "var item = newItem('task', 'patched');\n"
				+ "api.WorkItems.commitWorkItemAndChangeStateSync(item, 'task.action.a1');\n"
				+ "check(tags(item), '[patched]');"));
	}

	@Test
	void patchingAnotherScriptKeepsTheTabsInsideScriptCode() throws Exception {
		RunningHost.assertOk(patch("taskFollowup",
				"// SAVE_WORK_ITEM_FOLLOWUP\ntagItem(ApiFactory.getApi(1).Operation.getCurrentWorkItem(), 'tabs' + '\t\t'.length);"));
		// A second patch that matches no script must leave the first one intact, tabs included:
		// the Java "\t\t" puts two real tab characters in the script, '\t\t'.length is 2, and so
		// the expected tag is "tabs2".
		RunningHost.assertOk(patch("noSuchScript", "throw 'never';"));
		RunningHost.assertOk(RunningHost.runScript(Workflows.PRELUDE + "var item = newItem('task', 'tabs');\n"
				+ "api.WorkItems.commitWorkItemAndChangeStateSync(item, 'task.action.a1');\n"
				+ "check(tags(item), '[tabs2]');"));
	}

	@Test
	void nameThatMatchesNoScriptCountsNone() throws Exception {
		String response = patch("noSuchScript", "throw 'never';");
		RunningHost.assertOk(response);
		assertTrue(response.contains("<count>0</count>"), response);
	}
}
