/*
 * Exercises the workflow-publishing REST service on a host reset once for the class. READ_BACK
 * runs through the scripting service: it reads the process specification of "Sample Project",
 * checks that the workflow config marker occurs exactly once, and reads the first process and its
 * first library back through the configuration service. One test publishes twice to show that
 * republishing replaces the stored workflow rather than adding a copy. The other sends refused
 * publications (unknown project, version 2, missing version, a workflow the service rejects) and
 * checks that each answers its status while the stored workflow still reads back.
 */
package de.welvenor.rtc.services.stagesimport.facade.impl;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import de.welvenor.rtc.test.RunningHost;
import de.welvenor.rtc.test.Workflows;

/** Publishing a workflow into a project area's process specification. */
class StagesServiceTest {

	/** Checks that the configuration service reads the sample workflow back from the project area. */
	private static final String READ_BACK = Workflows.PRELUDE
			+ "var pa = api.ProjectAreas.getProjectAreaByName('Sample Project');\n"
			+ "var spec = String(api.Internal.getProcessSpecification(pa));\n"
			+ "check(spec.split('de.welvenor.stages.rtc.config.workflow.v1').length - 1, 1);\n"
			+ "var config = api.Internal.getApiService().getRtcService(Packages.de.welvenor.rtc.common.projectareaconfigurator.facade.IConfigService);\n"
			+ "var process = config.getWorkflows(pa).getWorkflow().getProcesses().iterator().next();\n"
			+ "check(process.getId(), '960d74f9-13ff-46a5-bb47-291564ec35a0');\n"
			+ "check(process.getLibraries().get(0).getName(), 'common');";

	@BeforeAll
	static void fresh() throws Exception {
		RunningHost.reset();
	}

	@Test
	void publishedWorkflowIsStoredOnceAndReadBackByTheConfigurationService() throws Exception {
		Workflows.publishSample();
		// After a second publication the marker must still appear once; a duplicated workflow
		// would make READ_BACK's split count 2.
		Workflows.publishSample();
		RunningHost.assertOk(RunningHost.runScript(READ_BACK));
	}

	@Test
	void refusedPublicationsAnswerTheirStatusAndKeepTheStoredWorkflow() throws Exception {
		Workflows.publishSample();
		byte[] sample = Workflows.sample();
		assertStatus("ALM_PROJECT_NOT_FOUND", Workflows.publish("project=No%20Such%20Project&version=1", sample));
		assertStatus("ALM_UNSUPPORTED_MODEL", Workflows.publish("project=Sample%20Project&version=2", sample));
		// Without a version parameter the service answers ALM_UNEXPECTED, not the
		// unsupported-model status that version=2 gets.
		assertStatus("ALM_UNEXPECTED", Workflows.publish("project=Sample%20Project", sample));
		assertStatus("ALM_UNSUPPORTED_MODEL", Workflows.publish("project=Sample%20Project&version=1",
				"<workflow><process/></workflow>".getBytes(StandardCharsets.UTF_8)));
		// The host state is shared by both tests, so this confirms that none of the refused posts
		// replaced or added to the workflow stored by publishSample.
		RunningHost.assertOk(RunningHost.runScript(READ_BACK));
	}

	private static void assertStatus(String status, String response) {
		assertTrue(response.contains("<status>" + status + "</status>"), response);
	}
}
