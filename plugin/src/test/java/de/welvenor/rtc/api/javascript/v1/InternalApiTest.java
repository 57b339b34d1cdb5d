/*
 * Checks api.Internal.activateOperation in a reset host by reading the project area's process
 * specification as text. Activating an operation for a role writes a follow-up action or
 * precondition entry under that role, and only once. A role the area lacks leaves both the
 * specification and the returned area unchanged.
 */
package de.welvenor.rtc.api.javascript.v1;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import de.welvenor.rtc.test.RunningHost;

/** Scripts enable the workflow engine's preconditions and follow-up actions for a role. */
class InternalApiTest {

	/**
	 * Extends the ProjectAreasApiTest script head. spec() returns the process specification with
	 * the whitespace between tags removed, so the regular expressions can match one compact
	 * string. Doubled backslashes in the text block reach the script as single ones.
	 */
	private static final String PRELUDE = ProjectAreasApiTest.PRELUDE + """
			var I = api.Internal;
			function spec() { return String(I.getProcessSpecification(P.getProjectAreaByName('Sample Project'))).replace(/>\\s+</g, '><'); }
			""";

	@BeforeAll
	static void fresh() throws Exception {
		RunningHost.reset();
	}

	@Test
	void activatedOperationsAreWrittenIntoTheProcessSpecificationOnce() throws Exception {
		// The follow-up action is activated twice, yet 'rtc.workflowengine.workItemSave' must
		// occur once, so a repeated activation adds no second entry. Each returned area is reused
		// for the next call.
		RunningHost.assertOk(RunningHost.runScript(PRELUDE + """
				var pa = P.getProjectAreaByName('Sample Project');
				var lead = P.getRoleByName(pa, 'teamlead');
				pa = I.activateOperation(pa, lead, I.FOLLOWUP_ACTION, I.WORK_ITEM_SAVE);
				pa = I.activateOperation(pa, lead, I.PRECONDITION_ACTION, I.MODIFY_CHANGESET);
				I.activateOperation(pa, lead, I.FOLLOWUP_ACTION, I.WORK_ITEM_SAVE);
				var s = spec();
				var followUp = /<role id="teamlead"><operation final="true" id="com.ibm.team.workitem.operation.workItemSave"><followup-actions><followup-action [^>]*id="de.welvenor.rtc.workflowengine.workItemSave"/;
				var precondition = /<operation final="true" id="com.ibm.team.scm.server.modifyChangeset"><preconditions><precondition [^>]*id="de.welvenor.rtc.workflowengine.modifyChangeset"[^>]*\\/><\\/preconditions><\\/operation><\\/role>/;
				expect('follow-up action', true, followUp.test(s));
				expect('precondition', true, precondition.test(s));
				expect('entries', 1, s.split('rtc.workflowengine.workItemSave').length - 1);
				"""));
	}

	@Test
	void roleTheAreaLacksLeavesItUnchanged() throws Exception {
		// The ghost role is a script object implementing IRole whose only defined method is getId.
		RunningHost.assertOk(RunningHost.runScript(PRELUDE + """
				var pa = P.getProjectAreaByName('Sample Project'), before = spec();
				var ghost = new Packages.com.ibm.team.process.common.IRole({ getId: function () { return 'ghost'; } });
				expect('area', true, I.activateOperation(pa, ghost, I.FOLLOWUP_ACTION, I.WORK_ITEM_SAVE) === pa);
				expect('specification', before, spec());
				"""));
	}
}
