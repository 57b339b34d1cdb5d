/*
 * After one publish of the sample workflow, the tests create linked change sets through the host's
 * 'changeset' endpoint and deliver them through its 'deliver' endpoint. A script then reads the
 * linked work items' tags to see whether the follow-up ran or the precondition stopped the
 * delivery.
 */
package de.welvenor.rtc.operations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import de.welvenor.rtc.test.RunningHost;
import de.welvenor.rtc.test.Workflows;

/**
 * Delivering change sets runs the workflow's "deliver" scripts (sample
 * workflow: event 4; the seed enables the deliver precondition and follow-up).
 */
class DeliverTest {

	/**
	 * No event is activated here; the class relies on the published sample alone.
	 */
	@BeforeAll
	static void published() throws Exception {
		RunningHost.reset();
		Workflows.publishSample();
	}

	/**
	 * Builds one query with the project, a comment, the file and one workItem parameter per id. It
	 * posts the query to create a change set and returns the host's answer, which the callers put
	 * into the deliver query as the changeSet value.
	 */
	private static String changeSet(String file, int... workItems) throws Exception {
		StringBuilder query = new StringBuilder("project=Sample%20Project&comment=Change&file=" + file);
		for (int id : workItems) {
			query.append("&workItem=").append(id);
		}
		return RunningHost.postHost("changeset", query.toString());
	}

	@Test
	void followupTagsTheWorkItemsOfTheDeliveredChangeSets() throws Exception {
		// The script reports the new id by throwing 'id=' text, which Workflows.id turns into the
		// int.
		int first = Workflows.id("throw 'id=' + newItem('task', 'first').getId();");
		int second = Workflows.id("throw 'id=' + newItem('defect', 'second').getId();");
		// Two change sets are delivered at once, each linked to one item. The host answers
		// 'delivered 2', and both items then carry the 'delivered' tag.
		String answer = RunningHost.postHost("deliver", "project=Sample%20Project&changeSet=" + changeSet("src/A.java", first)
				+ "&changeSet=" + changeSet("src/B.java", second));
		assertEquals("delivered 2", answer);
		RunningHost.assertOk(RunningHost.runScript(Workflows.PRELUDE
				+ "check(tags(api.WorkItems.getWorkItemById(" + first + ")), '[delivered]');\n"
				+ "check(tags(api.WorkItems.getWorkItemById(" + second + ")), '[delivered]');"));
	}

	@Test
	void failingPreconditionCancelsTheDelivery() throws Exception {
		// The '.tmp' file triggers the precondition. Its message names the file, and the linked
		// item stays untagged because the delivery was cancelled.
		int id = Workflows.id("throw 'id=' + newItem('task', 'temporary').getId();");
		String answer = RunningHost.postHost("deliver", "project=Sample%20Project&changeSet=" + changeSet("notes.tmp", id));
		assertTrue(answer.contains("Precondition Failed: Change set holds a temporary file: notes.tmp"), answer);
		RunningHost.assertOk(RunningHost.runScript(Workflows.PRELUDE
				+ "check(tags(api.WorkItems.getWorkItemById(" + id + ")), '[]');"));
	}
}
