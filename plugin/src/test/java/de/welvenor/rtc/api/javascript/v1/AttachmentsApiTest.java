/*
 * Saves a task in a reset host and attaches two files to it through the host's attachment route. A
 * script then checks that the Attachments API lists them in upload order and resolves handles in
 * the order given. It also checks that the attachment URI matches the one built by the work item's
 * attachment reference.
 */
package de.welvenor.rtc.api.javascript.v1;

import static de.welvenor.rtc.test.ScriptChecks.check;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import de.welvenor.rtc.test.RunningHost;

/** A script lists and resolves the attachments the host's upload route attached to a work item. */
class AttachmentsApiTest {

	@BeforeAll
	static void freshRepository() throws Exception {
		RunningHost.reset();
	}

	@Test
	void attachmentsOfAWorkItemAreListedResolvedAndAddressed() throws Exception {
		// After the reset, the first saved work item gets id 1, and the upload requests below
		// address that id.
		check("var pa = api.ProjectAreas.getProjectAreaByName('Sample Project');\n"
				+ "eq(api.WorkItems.saveWorkItem(api.WorkItems.createWorkItemByAreaHandleAndTypeId(pa, 'task', 'with files')).getId(), 1, 'id');");
		// The route answers with the new attachment's id, 1 then 2. spec.txt must be uploaded
		// first for the 'spec.txt,plan.txt' check to hold.
		assertEquals("1", RunningHost.postHost("attachment", "workItem=1&name=spec.txt"));
		assertEquals("2", RunningHost.postHost("attachment", "workItem=1&name=plan.txt"));
		// Passing the handles in reverse order must return the names reversed,
		// 'plan.txt,spec.txt'.
		check("var At = api.Attachments, wi = api.WorkItems.getWorkItemById(1);\n"
				+ "function names(list) { var n = []; for (var i = 0; i < list.length; i++) n.push(list[i].getName()); return n.join(); }\n"
				+ "var attachments = At.getAttachments(wi);\n"
				+ "eq(names(attachments), 'spec.txt,plan.txt', 'attachments');\n"
				+ "eq(At.getAttachmentByHandle(attachments[1]).getName(), 'plan.txt', 'by handle');\n"
				+ "eq(names(At.getAttachmentsByHandle([attachments[1], attachments[0]])), 'plan.txt,spec.txt', 'by handles');\n"
				+ "var uri = At.createAttachmentURI(attachments[0].getId());\n"
				+ "eq(uri.isAbsolute() + ' ' + api.References.getReferencesByEndPoint(wi, api.References.EndPoints.ATTACHMENT)[0].createURI(),"
				+ " 'true ' + uri, 'URI of the attachment reference');");
	}

	@Test
	void nullHandlesAnswerNullPointerException() throws Exception {
		// A null handle list is expected to fail with a NullPointerException message.
		check("fails(function() { api.Attachments.getAttachmentsByHandle(null); }, 'NullPointerException');");
	}
}
