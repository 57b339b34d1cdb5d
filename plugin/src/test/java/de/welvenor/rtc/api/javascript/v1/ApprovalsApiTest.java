/*
 * Runs scripts against a reset host to check the Approvals API. Descriptors and approvals are
 * created on an unsaved task, saved, and then queried by type and state. Removing a descriptor is
 * checked on a working copy. Both tests prepend the same script head, so each test works on its
 * own new task.
 */
package de.welvenor.rtc.api.javascript.v1;

import static de.welvenor.rtc.test.ScriptChecks.check;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import de.welvenor.rtc.test.RunningHost;

/** A script creates approval descriptors and approvals on a work item and reads them by state and type. */
class ApprovalsApiTest {

	/**
	 * Script head: defines pa, A, W and two contributors, and creates the unsaved task working
	 * copy named copy, which the tests change before saving it.
	 */
	private static final String ITEM = "var pa = api.ProjectAreas.getProjectAreaByName('Sample Project');\n"
			+ "var A = api.Approvals, W = api.WorkItems;\n"
			+ "var alice = api.ProjectAreas.findContributorByUserId('alice'), bob = api.ProjectAreas.findContributorByUserId('bob');\n"
			+ "var copy = W.createWorkItemByAreaHandleAndTypeId(pa, 'task', 'approve me');\n";

	/**
	 * Runs once for the class (JUnit BeforeAll), so both tests share the host state left after the
	 * reset.
	 */
	@BeforeAll
	static void freshRepository() throws Exception {
		RunningHost.reset();
	}

	@Test
	void approvalsAreCreatedSavedAndReadByStateAndType() throws Exception {
		// Trace: the script creates two descriptors and three approvals, and the second
		// contributor's review approval stays pending. That gives 3 approvals and 2 descriptors.
		// The review descriptor stays pending, and only the approval descriptor is found by the
		// approved state. Removing the review descriptor also drops its two approvals, which
		// leaves '1 1 false'.
		check(ITEM + "var approval = A.createDescriptor(copy, A.APPROVAL_TYPE, 'Sign-off');\n"
				+ "var review = A.createDescriptor(copy, A.REVIEW_TYPE, 'Review');\n"
				+ "A.createApproval(copy, approval, alice).setStateIdentifier(A.APPROVED_STATE.getIdentifier());\n"
				+ "A.createApproval(copy, review, alice).setStateIdentifier(A.APPROVED_STATE.getIdentifier());\n"
				+ "A.createApproval(copy, review, bob);\n"
				+ "var wi = W.getWorkItemById(W.saveWorkItem(copy).getId());\n"
				+ "eq(A.getApprovals(wi).length + ' ' + A.getDescriptors(wi).length, '3 2', 'saved');\n"
				+ "var saved = A.getDescriptorsByType(wi, A.REVIEW_TYPE);\n"
				+ "eq(saved.length + ' ' + A.isReview(saved[0]) + ' ' + A.isApproval(saved[0]), '1 true false', 'by type');\n"
				+ "eq(A.getApprovalsByDescriptor(wi, saved[0]).length, 2, 'approvals of the review');\n"
				+ "eq(A.isPending(saved[0]), true, 'review pending while one approval is pending');\n"
				+ "eq(A.getDescriptorsByState(wi, A.APPROVED_STATE)[0].getTypeIdentifier(), A.APPROVAL_TYPE.getIdentifier(), 'by state');\n"
				+ "eq(A.getDescriptorsByStateId(wi, 'pending').length, 1, 'by state id');\n"
				+ "eq(A.hasApprovalByState(wi, A.PENDING_STATE) + ' ' + A.hasDescriptorByState(wi, A.REJECTED_STATE), 'true false', 'has by state');\n"
				+ "eq(A.hasApprovalByTypeAndState(wi, A.APPROVAL_TYPE, A.PENDING_STATE)"
				+ " + ' ' + A.hasDescriptorByTypeAndState(wi, A.REVIEW_TYPE, A.PENDING_STATE), 'false true', 'has by type and state');\n"
				+ "copy = wi.getWorkingCopy();\n"
				+ "eq(A.removeDescriptor(copy, A.getDescriptorsByType(copy, A.REVIEW_TYPE)[0]), true, 'removed');\n"
				+ "wi = W.getWorkItemById(W.saveWorkItem(copy).getId());\n"
				+ "eq(A.getApprovals(wi).length + ' ' + A.getDescriptors(wi).length + ' ' + A.hasDescriptorByType(wi, A.REVIEW_TYPE),"
				+ " '1 1 false', 'review gone with its approvals');");
	}

	@Test
	void changesNeedAWorkingCopyAndStatesAKnownId() throws Exception {
		// The saved item is not a working copy, so creating a descriptor fails. The reload at the
		// end shows that the failed call left no descriptor behind.
		check(ITEM + "var wi = W.getWorkItemById(W.saveWorkItem(copy).getId());\n"
				+ "fails(function() { A.createDescriptor(wi, A.APPROVAL_TYPE, 'x'); }, 'Cannot create a new descriptor without a working copy!');\n"
				+ "fails(function() { A.getDescriptorsByStateId(wi, 'no.such.state'); }, \"Failed to resolve state 'no.such.state'!\");\n"
				+ "eq(A.getDescriptors(W.getWorkItemById(wi.getId())).length, 0, 'nothing created');");
	}
}
