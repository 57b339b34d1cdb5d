/*
 * Tests the template-import REST service, which takes a process template zip posted as multipart
 * form data and registers it as a process definition of the host. upload builds the zip in memory
 * from name/content pairs, wraps it as the only part of a multipart body and posts it. A script
 * run through the scripting service then creates a project area from the imported process id. For
 * the accepted template, the new area shows the template's role. For a zip with an entry that
 * climbs out of its folder, the import is refused and no process or project area results.
 */
package de.welvenor.rtc.services.template.facade.impl;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import de.welvenor.rtc.test.RunningHost;
import de.welvenor.rtc.test.Workflows;

/** Importing a process template zip as the host's process definition. */
class TemplateServiceTest {

	private static final String SERVICE = "de.welvenor.rtc.common.template.facade.ITemplateService";

	private static final String BOUNDARY = "----template-boundary";

	@BeforeAll
	static void fresh() throws Exception {
		RunningHost.reset();
	}

	/** Posts a zip of the given name/content pairs as the first part of a multipart upload. */
	private static String upload(String... entries) throws Exception {
		// The arguments alternate name and content: six arguments give three entries at i = 0, 2
		// and 4, while an odd count fails at entries[i + 1].
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		// Closing the ZipOutputStream before zip.toByteArray() writes the zip's central directory,
		// so the archive is complete.
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			for (int i = 0; i < entries.length; i += 2) {
				out.putNextEntry(new ZipEntry(entries[i]));
				out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
			}
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// The boundary is given without its leading "--" in the Content-Type header but with it in
		// the body; the part headers end with an empty line (CRLF CRLF) before the zip bytes.
		body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"template.zip\"\r\n"
				+ "Content-Type: application/zip\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		body.write(zip.toByteArray());
		// The closing delimiter is the boundary followed by "--", which marks the end of the
		// multipart body.
		body.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
		return RunningHost.post(SERVICE, null, "multipart/form-data; boundary=" + BOUNDARY, body.toByteArray());
	}

	@Test
	void importedTemplateBecomesAProcessDefinitionOfTheHost() throws Exception {
		// Three entries under template/: the display name, the process id and a specification with
		// one role, "author"; the success message joins the name with "Import Successful".
		String response = upload("template/name.txt", "Imported Process", "template/processId.txt", "imported.process",
				"template/process.xml", "<process-specification><role-definitions>"
						+ "<role-definition role-id=\"author\" role-name=\"Author\"/></role-definitions></process-specification>");
		RunningHost.assertOk(response);
		assertTrue(response.contains("<message>Imported Process Import Successful</message>"), response);
		RunningHost.assertOk(RunningHost.runScript(Workflows.PRELUDE
				+ "var pa = api.ProjectAreas.createProjectArea('From Template', 'imported.process');\n"
				+ "check(api.ProjectAreas.getProjectAreaRoles(pa)[0].getId(), 'author');"));
	}

	@Test
	void zipWithAnEntryOutsideItsFolderIsRefused() throws Exception {
		String refused = upload("template/name.txt", "Escaping", "template/processId.txt", "escaping.process",
				"../escaped.txt", "outside");
		assertTrue(refused.contains("HTTP ERROR 500 Unable to import Template"), refused);
		// Creating an area from the refused process must throw "Failed to resolve process"; if it
		// somehow succeeded, the final check that no "Escaping" area exists would fail instead.
		RunningHost.assertOk(RunningHost.runScript(Workflows.PRELUDE
				+ "try { api.ProjectAreas.createProjectArea('Escaping', 'escaping.process'); } catch (e) {\n"
				+ "  check(e.javaException.getMessage(), \"Failed to resolve process 'escaping.process'\"); }\n"
				+ "check(api.ProjectAreas.getProjectAreaByName('Escaping'), null);"));
	}
}
