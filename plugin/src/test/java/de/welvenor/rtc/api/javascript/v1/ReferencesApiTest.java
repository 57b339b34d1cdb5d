/*
 * Runs link scripts on a reset host against three new task work items p, c and d made by a shared
 * prefix. Both tests prepend that prefix, so each test creates its own three items. The first test
 * creates child, blocks, related, tracks and duplicate links, reads each from both ends and
 * deletes some. The second checks the messages for an unknown link type and a working-copy target.
 */
package de.welvenor.rtc.api.javascript.v1;

import static de.welvenor.rtc.test.ScriptChecks.check;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import de.welvenor.rtc.test.RunningHost;

/** A script creates, reads and deletes links of several types between work items and to their URIs. */
class ReferencesApiTest {

	/**
	 * mk saves a new task and reloads it by id. re reloads an item before each read, so links
	 * committed since then are visible. ids prints the plain summary of each element that has one,
	 * such as 'c', and the id of the others, such as end point ids, joined with commas.
	 */
	private static final String ITEMS = "var pa = api.ProjectAreas.getProjectAreaByName('Sample Project');\n"
			+ "var R = api.References, W = api.WorkItems;\n"
			+ "function mk(s) { return W.getWorkItemById(W.saveWorkItem(W.createWorkItemByAreaHandleAndTypeId(pa, 'task', s)).getId()); }\n"
			+ "function re(w) { return W.getWorkItemById(w.getId()); }\n"
			+ "function ids(list) { var r = []; for (var i = 0; i < list.length; i++) r.push(list[i].getHTMLSummary ? list[i].getHTMLSummary().getPlainText() : list[i].getId()); return r.join(); }\n"
			+ "var BLOCKS = 'com.ibm.team.workitem.linktype.blocksworkitem', DUPLICATE = 'com.ibm.team.workitem.linktype.duplicateworkitem';\n"
			+ "var p = mk('p'), c = mk('c'), d = mk('d');\n";

	@BeforeAll
	static void freshRepository() throws Exception {
		RunningHost.reset();
	}

	@Test
	void linksAreCreatedReadFromBothEndsAndDeleted() throws Exception {
		// Creating the related link again from c to d must leave one related reference, since the
		// earlier createLinks call already linked d to c that way. After the tracks and child
		// links are deleted, c's remaining end points are dependsOn, related and duplicateOf, in
		// that order.
		check(ITEMS + "R.createChildLink(p, c);\n"
				+ "eq(ids(R.getChildWorkItems(re(p))), 'c', 'children'); eq(R.getParentWorkItem(re(c)).getId(), p.getId(), 'parent');\n"
				+ "R.createLinks(re(d), [BLOCKS, 'com.ibm.team.workitem.linktype.relatedworkitem'], re(c));\n"
				+ "eq(ids(R.getLinkedWorkItemsById(re(d), BLOCKS)), 'c', 'blocks');\n"
				+ "eq(ids(R.getReferencedWorkItemsByEndPoint(re(c), R.getSourceEndPointDescriptor(BLOCKS))), 'd', 'blocked by');\n"
				+ "eq(ids(R.getLinkedWorkItemsById(re(c), 'com.ibm.team.workitem.linktype.relatedworkitem')), 'd', 'related, other end');\n"
				+ "R.createLink(re(c), 'com.ibm.team.workitem.linktype.relatedworkitem', re(d));\n"
				+ "eq(R.getReferencesByLinkTypeId(re(c), 'com.ibm.team.workitem.linktype.relatedworkitem').length, 1, 'no second related link');\n"
				+ "R.createTracksLink(re(p), re(d));\n"
				+ "var tracks = R.getReferencesByEndPoint(re(p), R.EndPoints.TRACKS_WORK_ITEM)[0];\n"
				+ "eq(tracks.isURIReference() + ' ' + tracks.createURI(), 'true ' + W.createWorkItemUri(d), 'tracks link to the URI');\n"
				+ "eq(R.getWorkItemByReference(tracks).getId(), d.getId(), 'work item of the URI');\n"
				+ "eq(ids(R.getContributesToWorkItems(re(d))), 'p', 'back link: contributes to');\n"
				+ "R.deleteLink(re(d), R.EndPoints.CONTRIBUTES_TO_WORK_ITEM, re(p));\n"
				+ "eq(ids(R.getTrackedWorkItems(re(p))) + '|' + ids(R.getContributesToWorkItems(re(d))), '|', 'tracks deleted from both ends');\n"
				+ "R.createLinkAndCommitSync(re(c), DUPLICATE, re(d));\n"
				+ "eq(ids(R.getLinkedWorkItemsById(re(c), DUPLICATE)), 'd', 'duplicate');\n"
				+ "R.deleteLinkAndCommit(re(p), R.EndPoints.CHILD_WORK_ITEMS, re(c));\n"
				+ "eq(ids(R.getChildWorkItems(re(p))) + '|' + R.getParentWorkItem(re(c)), '|null', 'child link deleted from both ends');\n"
				+ "eq(ids(R.getReferencedEndPoints(re(c))), 'dependsOn,related,duplicateOf', 'end points of c');");
	}

	@Test
	void unknownLinkTypeAndWorkingCopyTargetAnswerTheirErrors() throws Exception {
		// The final count shows that none of the refused calls left a child link behind.
		check(ITEMS + "fails(function() { R.createLink(p, 'no.such.type', c); }, \"Failed to resolve link type 'no.such.type'!\");\n"
				+ "fails(function() { R.getLinkedWorkItemsById(p, 'no.such.type'); }, \"Failed to resolve link type 'no.such.type'!\");\n"
				+ "fails(function() { R.createChildLink(p, c.getWorkingCopy()); }, 'The target work item may not be a working copy');\n"
				+ "eq(R.getChildWorkItems(re(p)).length, 0, 'nothing linked');");
	}
}
