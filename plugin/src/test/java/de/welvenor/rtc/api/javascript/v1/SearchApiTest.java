/*
 * Seeds a reset host once with three work items, then runs scripts that build queries with the
 * fluent builder, drain them as iterators and compare the joined ids. Every test shares the seeded
 * data, so each expected list rests on freshRepository. Items 1 and 2 are tasks with 3 and 5
 * points, item 2 is moved out of the open state group and carries the sign-off approvals, and item
 * 3 is an unpointed defect and the parent of item 1. The last test checks that an unknown
 * attribute fails the whole run.
 */
package de.welvenor.rtc.api.javascript.v1;

import static de.welvenor.rtc.test.ScriptChecks.check;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import de.welvenor.rtc.test.RunningHost;

/**
 * A script builds work item queries with the fluent builder and the host evaluates them over
 * the stored work items. Each operator is checked where a wrong query term would give another result.
 */
class SearchApiTest {

	/** Three work items: 1 task, 3 points; 2 task, 5 points, in progress; 3 defect; see {@link #freshRepository}. */
	private static final String QUERY = "var pa = api.ProjectAreas.getProjectAreaByName('Sample Project');\n"
			+ "function q() { return api.Search.newWorkItemQueryBuilder(pa); }\n"
			+ "function ids(query) { var r = []; while (query.hasNext()) r.push(query.next().getId()); return r.join(); }\n";

	@BeforeAll
	static void freshRepository() throws Exception {
		RunningHost.reset();
		// The ids must come out as 1, 2 and 3, because every test names items by these numbers. mk
		// always sets the category but sets the other values only when given, so item 3 has no
		// points, note, target or owner. Item 2 gets one approved and one pending approval, and
		// item 1 gets a review rejected by bob.
		check(QUERY + "var W = api.WorkItems, A = api.Attributes, R = api.References, C = api.Categories;\n"
				+ "var alice = api.ProjectAreas.findContributorByUserId('alice'), bob = api.ProjectAreas.findContributorByUserId('bob');\n"
				+ "function it(id) { return api.Timelines.getIterationByHierarchicalId(pa, id, false); }\n"
				+ "function mk(type, summary, points, note, category, target, owner) {\n"
				+ "  var wi = W.createWorkItemByAreaHandleAndTypeId(pa, type, summary);\n"
				+ "  if (points != null) A.setValueAsInteger(wi, A.getAttributeById(pa, 'custom.points'), java.lang.Long.valueOf(points));\n"
				+ "  if (note != null) wi.setValue(A.getAttributeById(pa, 'custom.note'), note);\n"
				+ "  wi.setValue(A.getAttributeById(pa, 'category'), C.getCategoryByHierarchicalName(pa, category));\n"
				+ "  if (target != null) wi.setValue(A.getAttributeById(pa, 'target'), it(target));\n"
				+ "  if (owner != null) wi.setValue(A.getAttributeById(pa, 'owner'), owner);\n"
				+ "  return W.saveWorkItem(wi); }\n"
				+ "var one = mk('task', 'Alpha one', 3, 'red apple', 'Development/UI', 'main/r1/s1', alice);\n"
				+ "var two = mk('task', 'Beta two', 5, 'green pear', 'Documentation', 'main/r1/s2', bob);\n"
				+ "var three = mk('defect', 'Gamma three', null, null, 'Development', null, null);\n"
				+ "eq([one.getId(), two.getId(), three.getId()], '1,2,3', 'ids');\n"
				+ "W.saveWorkItemAndChangeState(W.getWorkItemById(2).getWorkingCopy(), 'task.action.a1');\n"
				+ "R.createChildLink(W.getWorkItemById(3), W.getWorkItemById(1));\n"
				+ "var copy = W.getWorkItemById(2).getWorkingCopy();\n"
				+ "var descriptor = api.Approvals.createDescriptor(copy, api.Approvals.APPROVAL_TYPE, 'Sign-off');\n"
				+ "api.Approvals.createApproval(copy, descriptor, alice).setStateIdentifier('approved');\n"
				+ "api.Approvals.createApproval(copy, descriptor, bob);\n"
				+ "W.saveWorkItem(copy);\n"
				+ "copy = W.getWorkItemById(1).getWorkingCopy();\n"
				+ "api.Approvals.createApproval(copy, api.Approvals.createDescriptor(copy, api.Approvals.REVIEW_TYPE, 'Review'), bob)"
				+ ".setStateIdentifier('rejected');\n"
				+ "W.saveWorkItem(copy);");
	}

	@Test
	void queryIsEvaluatedSortedAndCounted() throws Exception {
		// Sort calls stack, with the first as the main key: ascending type puts the defect 3
		// first, then descending summary puts 'Beta two' before 'Alpha one'. Ascending points puts
		// item 3, whose points are unset, before 1 (3) and 2 (5).
		check(QUERY + "var query = q().equals('workItemType', 'task').sort('custom.points', false).build();\n"
				+ "eq(query.size(), 2, 'size'); eq(ids(query), '2,1', 'tasks by points descending');\n"
				+ "eq(ids(q().sort('workItemType', true).sort('summary', false).build()), '3,2,1', 'type, then summary descending');\n"
				+ "eq(ids(q().sort('custom.points', true).build()), '3,1,2', 'unset value first');");
	}

	@Test
	void comparisonOperatorsAtTheirBoundary() throws Exception {
		// Each operator is tried at the value 3 or 5, so strict and inclusive variants differ:
		// greater than 3 gives only 2, greater or equal to 3 gives 1 and 2. later is one minute
		// ahead, so all three creation dates fall before it and none after.
		check(QUERY + "eq(ids(q().greater('custom.points', 3).build()), '2', 'greater');\n"
				+ "eq(ids(q().greaterPlain('custom.points', 3).build()), '2', 'greaterPlain');\n"
				+ "eq(ids(q().greaterOrEquals('custom.points', 3).build()), '1,2', 'greaterOrEquals');\n"
				+ "eq(ids(q().greaterOrEqualsPlain('custom.points', 5).build()), '2', 'greaterOrEqualsPlain');\n"
				+ "eq(ids(q().smaller('custom.points', 5).build()), '1', 'smaller');\n"
				+ "eq(ids(q().smallerPlain('custom.points', 5).build()), '1', 'smallerPlain');\n"
				+ "eq(ids(q().smallerOrEquals('custom.points', 5).build()), '1,2', 'smallerOrEquals');\n"
				+ "eq(ids(q().smallerOrEqualsPlain('custom.points', 3).build()), '1', 'smallerOrEqualsPlain');\n"
				+ "var later = new java.util.Date(new java.util.Date().getTime() + 60000);\n"
				+ "eq(ids(q().before('creationDate', later).build()), '1,2,3', 'before');\n"
				+ "eq(ids(q().after('creationDate', later).build()), '', 'after');");
	}

	@Test
	void textOperators() throws Exception {
		// Case is ignored here, since 'TWO' finds 'Beta two' and 'gamma' starts 'Gamma three'.
		// '*p?ar' fits 'green pear' but not 'red apple'. The negated operators also return item 3,
		// whose note is unset, while exists leaves it out.
		check(QUERY + "eq(ids(q().equals('workItemType', 'task').build()), '1,2', 'equals');\n"
				+ "eq(ids(q().notEquals('workItemType', 'task').build()), '3', 'notEquals');\n"
				+ "eq(ids(q().contains('summary', 'TWO').build()), '2', 'contains');\n"
				+ "eq(ids(q().containing('custom.note', 'apple').build()), '1', 'containing');\n"
				+ "eq(ids(q().notContains('summary', 'two').build()), '1,3', 'notContains');\n"
				+ "eq(ids(q().notContaining('custom.note', 'apple').build()), '2,3', 'notContaining');\n"
				+ "eq(ids(q().startsWith('summary', 'gamma').build()), '3', 'startsWith');\n"
				+ "eq(ids(q().endsWith('summary', 'one').build()), '1', 'endsWith');\n"
				+ "eq(ids(q().matches('custom.note', '*p?ar').build()), '2', 'matches');\n"
				+ "eq(ids(q().notMatches('custom.note', '*p?ar').build()), '1,3', 'notMatches');\n"
				+ "eq(ids(q().exists('custom.note').build()), '1,2', 'exists');");
	}

	@Test
	void operatorsOnItemsLinksAndApprovals() throws Exception {
		// Sprint main/r1/s1 holds only item 1, while release main/r1 also takes item 2, so
		// partOfInterval includes child iterations and notPartOfInterval returns the untargeted
		// item 3. Development covers its subcategory Development/UI, yet teamAreaEquals on Team A
		// gives only 3. linkExists finds the parent link from both ends, and the operation call
		// applies SMALLER than 2 to the id, leaving item 1.
		check(QUERY + "var C = api.Categories, alice = api.ProjectAreas.findContributorByUserId('alice'),"
				+ " bob = api.ProjectAreas.findContributorByUserId('bob');\n"
				+ "var development = C.getCategoryByHierarchicalName(pa, 'Development');\n"
				+ "var release = api.Timelines.getIterationByHierarchicalId(pa, 'main/r1', false);\n"
				+ "var sprint = api.Timelines.getIterationByHierarchicalId(pa, 'main/r1/s1', false);\n"
				+ "var teamA = api.TeamAreas.getTeamAreaByHierarchicalName('Sample Project/Team A');\n"
				+ "eq(ids(q().inCategory('category', development).build()), '1,3', 'inCategory');\n"
				+ "eq(ids(q().notInCategory('category', development).build()), '2', 'notInCategory');\n"
				+ "eq(ids(q().partOfInterval('target', release).build()), '1,2', 'partOfInterval');\n"
				+ "eq(ids(q().notPartOfInterval('target', sprint).build()), '2,3', 'notPartOfInterval');\n"
				+ "eq(ids(q().stateGroupEquals('internalState', 'open').build()), '1,3', 'stateGroupEquals');\n"
				+ "eq(ids(q().stateGroupNotEquals('internalState', 'open').build()), '2', 'stateGroupNotEquals');\n"
				+ "eq(ids(q().teamAreaEquals('category', teamA).build()), '3', 'teamAreaEquals');\n"
				+ "eq(ids(q().teamAreaNotEquals('category', teamA).build()), '1,2', 'teamAreaNotEquals');\n"
				+ "eq(ids(q().involves('owner', bob).build()), '2', 'involves');\n"
				+ "eq(ids(q().authoredBy('owner', alice).build()), '1', 'authoredBy');\n"
				+ "eq(ids(q().linkExists('id', 'com.ibm.team.workitem.linktype.parentworkitem').build()), '1,3', 'linkExists');\n"
				+ "eq(ids(q().linkNotExists('id', 'com.ibm.team.workitem.linktype.parentworkitem').build()), '2', 'linkNotExists');\n"
				+ "eq(ids(q().approvedBy('id', alice).build()), '2', 'approvedBy');\n"
				+ "eq(ids(q().toBeApprovedBy('id', bob).build()), '2', 'toBeApprovedBy');\n"
				+ "eq(ids(q().rejectedBy('id', bob).build()), '1', 'rejectedBy');\n"
				+ "eq(ids(q().operation('id', Packages.com.ibm.team.workitem.common.model.AttributeOperation.SMALLER, 2).build()), '1', 'operation');");
	}

	@Test
	void subBuildersOpenSubTermsAndReachTheRoot() throws Exception {
		// or() and and() open a sub term whose terms join with that operator, and build on a sub
		// builder builds from the root. So root gives task AND (3 OR 5), sorted as 2,1, and either
		// gives defect OR (task AND 3), that is 1,3.
		check(QUERY + "var root = q().equals('workItemType', 'task');\n"
				+ "root.or().equals('custom.points', 3).equals('custom.points', 5).sort('summary', false);\n"
				+ "eq(ids(root.build()), '2,1', 'task AND (3 OR 5), sorted by the sub builder');\n"
				+ "var either = q().or();\n"
				+ "either.equals('workItemType', 'defect').and().equals('workItemType', 'task').equals('custom.points', 3);\n"
				+ "eq(ids(either.build()), '1,3', 'defect OR (task AND 3), built by the sub builder');");
	}

	@Test
	void unknownAttributeAnswersTheServiceError() throws Exception {
		// No build() is called, so the failure comes from equals naming the unknown attribute, and
		// the response carries the status and message instead of a result.
		String response = RunningHost.runScript("var api = ApiFactory.getApi(1);\n"
				+ "api.Search.newWorkItemQueryBuilder(api.ProjectAreas.getProjectAreaByName('Sample Project')).equals('no.such', 1);");
		assertTrue(response.contains("<status>ALM_UNEXPECTED</status>")
				&& response.contains("Failed to resolve attribute 'no.such'!"), response);
	}
}
