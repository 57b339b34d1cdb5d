package de.welvenor.rtc.test;

import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The sample workflow (stubs' hoststub/sample-workflow.xml) published into the sample project area
 * and the engine's operations enabled, as the tests of the enactment need them; plus a script
 * prelude for their checks.
 */
public final class Workflows {

	public static final String STAGES_SERVICE = "de.welvenor.rtc.common.stagesimport.facade.IStagesService";

	public static final String WORK_ITEM_SAVE = "com.ibm.team.workitem.operation.workItemSave";

	public static final String MODIFY_CHANGE_SET = "com.ibm.team.scm.server.modifyChangeset";

	/**
	 * Script prelude: api; tags(item) = the stored item's tags as "[a, b]"; newItem(type, summary)
	 * saves a new item of the sample project area (no workflow runs); check(actual, expected) throws
	 * unless both read the same; inTransaction(f) runs f in a host transaction.
	 */
	public static final String PRELUDE = "var api = ApiFactory.getApi(1);\n"
			+ "function tags(item) { return String(java.util.Arrays.toString(api.WorkItems.getTags(api.WorkItems.reloadWorkItem(item)))); }\n"
			+ "function newItem(type, summary) { return api.WorkItems.saveWorkItem(api.WorkItems.createWorkItemByAreaNameAndTypeId('Sample Project', type, summary)); }\n"
			+ "function check(actual, expected) { if (String(actual) != String(expected)) throw 'expected ' + expected + ' but was ' + actual; }\n"
			+ "function inTransaction(f) { var tx = api.Internal.getApiService().getRtcService(Packages.com.ibm.team.repository.service.ITransactionService);\n"
			+ "  return tx.runInTransaction(false, new Packages.com.ibm.team.repository.service.ITransactionRunnable({ run: f })); }\n";

	private static final Pattern ID = Pattern.compile("id=(\\d+)");

	private Workflows() {
	}

	public static byte[] sample() throws Exception {
		try (InputStream in = Workflows.class.getClassLoader().getResourceAsStream("hoststub/sample-workflow.xml")) {
			return in.readAllBytes();
		}
	}

	/** POSTs a workflow to the publishing REST service with the query; answers its response XML. */
	public static String publish(String query, byte[] workflow) throws Exception {
		return RunningHost.post(STAGES_SERVICE, query, "application/xml", workflow);
	}

	/** Publishes the sample workflow into "Sample Project" as version 1. */
	public static void publishSample() throws Exception {
		RunningHost.assertOk(publish("project=Sample%20Project&version=1", sample()));
	}

	/** Enables the engine's precondition and follow-up of the operation for the role contributor. */
	public static void activate(String operationId) throws Exception {
		RunningHost.assertOk(RunningHost.runScript(PRELUDE
				+ "var pa = api.ProjectAreas.getProjectAreaByName('Sample Project');\n"
				+ "var role = api.ProjectAreas.getRoleByName(pa, 'contributor');\n"
				+ "pa = api.Internal.activateOperation(pa, role, 'precondition', '" + operationId + "');\n"
				+ "api.Internal.activateOperation(pa, role, 'followup-action', '" + operationId + "');"));
	}

	/** Runs the script (after the prelude), which ends by throwing 'id=' + a number; answers the number. */
	public static int id(String script) throws Exception {
		String response = RunningHost.runScript(PRELUDE + script);
		Matcher matcher = ID.matcher(response);
		if (!matcher.find()) {
			throw new AssertionError("No id in " + response);
		}
		return Integer.parseInt(matcher.group(1));
	}
}
