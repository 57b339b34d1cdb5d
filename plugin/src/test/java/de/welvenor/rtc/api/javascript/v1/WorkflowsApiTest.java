/*
 * A single script, run through ScriptChecks.check, reads one new task's workflow data through
 * api.Workflows. It then moves the task to its next state with the action the workflow names for
 * that target and checks the state groups before and after the move.
 */
package de.welvenor.rtc.api.javascript.v1;

import static de.welvenor.rtc.test.ScriptChecks.check;

import org.junit.jupiter.api.Test;

/** A script reads a work item's workflow and changes its state through an action. */
class WorkflowsApiTest {

	@Test
	void statesResolutionsGroupsAndAStateChange() throws Exception {
		// Resolution lookups accept the id with or without its 'r' prefix, so '2' and 'r2' both
		// give r2. A state resolution lookup answers null when the resolution does not belong to
		// that state: s1 has no r1, while s3 has 'Duplicate' as r2. An unknown state id raises an
		// error instead of answering null. The action from s1 to s2 is a1. OSLC group names are
		// matched without regard to case, so 'CLOSED' is false only because the item is in
		// progress.
		check("var F = api.Workflows, W = api.WorkItems;\n"
				+ "var wi = W.saveWorkItem(W.createWorkItemByAreaNameAndTypeId('Sample Project', 'task', 'Flow'));\n"
				+ "var info = F.getWorkflowInfo(wi);\n"
				+ "eq(F.getStateByName(info, 'In Progress'), 'task.state.s2', 'state by name');\n"
				+ "eq(F.getStateById(info, 'task.state.s9'), null, 'unknown state');\n"
				+ "eq(F.getResolutionById(info, '2') + ' ' + F.getResolutionById(info, 'r2'), 'r2 r2', 'resolution by id with or without r');\n"
				+ "eq(F.getResolutionByName(info, 'Fixed'), 'r1', 'resolution by name');\n"
				+ "eq(F.getStateResolutionById(info, F.getStateById(info, 'task.state.s1'), 'r1'), null, 'resolution not of the state');\n"
				+ "eq(F.getStateResolutionByName(info, F.getStateById(info, 'task.state.s3'), 'Duplicate'), 'r2', 'resolution of the state');\n"
				+ "eq(F.getStateGroupByStateId(info, 'task.state.s3', 'r1').getIdentifier(), 'closed', 'group of a state');\n"
				+ "fails(function() { F.getStateGroupByStateId(info, 'no.state', null); }, \"Failed to resolve state id 'no.state'!\");\n"
				+ "eq(F.getStateGroup(wi).getIdentifier() + ' ' + F.isInOpenStateGroup(wi) + ' ' + F.isInProgressStateGroup(wi), 'open true false', 'new item');\n"
				+ "var action = F.getActionForTargetStateById(info, 'task.state.s1', 'task.state.s2');\n"
				+ "eq(action, 'task.action.a1', 'action to the target');\n"
				+ "W.saveWorkItemAndChangeState(W.getWorkItemById(wi.getId()).getWorkingCopy(), action.getStringIdentifier());\n"
				+ "var started = W.getWorkItemById(wi.getId());\n"
				+ "eq(started.getState2(), 'task.state.s2', 'state after the action');\n"
				+ "eq(F.isInProgressStateGroup(started) + ' ' + F.isInStateGroupByName(started, 'In Progress') + ' ' + F.isInClosedStateGroup(started), 'true true false', 'groups');\n"
				+ "eq(F.getOslcStateGroups(started).join() + ' ' + F.isInOslcStateGroupById(started, 'inprogress') + ' ' + F.isInOslcStateGroupByName(started, 'CLOSED'), 'IN_PROGRESS true false', 'OSLC groups');");
	}
}
