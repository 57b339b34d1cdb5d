/*
 * Checks the stages helpers in two ways. One test publishes the sample workflow, has its activator
 * create a task work item, and reads the element attributes back by script. The other calls
 * StagesUtilsApi directly, with a stub service and process elements parsed from small workflow
 * documents, and compares the messages of the exceptions it raises.
 */
package de.welvenor.rtc.api.javascript.v1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import de.welvenor.enactment.workflow.model.Workflow;
import de.welvenor.enactment.workflow.model.WorkflowElement;
import de.welvenor.rtc.api.javascript.model.AbstractProcessElement;
import de.welvenor.rtc.api.javascript.model.Cache;
import de.welvenor.rtc.common.api.ApiServiceException;
import de.welvenor.rtc.common.api.facade.IApiService;
import de.welvenor.rtc.test.RunningHost;
import de.welvenor.rtc.test.Workflows;

/** Workflow work items created from a process element, and their process-tool attributes. */
class StagesUtilsApiTest {

	@Test
	void activatorCreatesWorkflowWorkItemWithElementAttributes() throws Exception {
		RunningHost.reset();
		Workflows.publishSample();
		int id = SampleActivator.createTaskWorkItem("Guided");
		// The joined values are type, element id, breakdown identifier, generating work item id
		// and guidance link; the empty field between START and the link is the generating id,
		// which is empty for this item. Writing B2 through a working copy and reloading by id
		// shows the identifier is stored, not only set on the copy.
		RunningHost.assertOk(RunningHost.runScript("var api = ApiFactory.getApi(1), utils = api.StagesUtils;\n"
				+ "var item = api.WorkItems.getWorkItemById(" + id + ");\n"
				+ "var found = [item.getWorkItemType(), utils.getStagesElementId(item), utils.getBreakdownIdentifier(item),\n"
				+ "    utils.getGeneratingWorkItemId(item),\n"
				+ "    api.Attributes.getValueAsStringById(item, 'de.welvenor.stages.rtc.attributes.processGuidanceId')].join('|');\n"
				+ "var expected = 'task|" + SampleActivator.TASK + "|START||"
				+ "<a href=\"https://process.example/elements/task\" target=\"_blank\">Task</a>';\n"
				+ "if (found != expected) throw 'expected ' + expected + ' but was ' + found;\n"
				+ "var copy = item.getWorkingCopy();\n"
				+ "utils.setBreakdownIdentifier(copy, 'B2');\n"
				+ "api.WorkItems.saveWorkItem(copy);\n"
				+ "var again = utils.getBreakdownIdentifier(api.WorkItems.getWorkItemById(" + id + "));\n"
				+ "if (again != 'B2') throw 'expected B2 but was ' + again;"));
	}

	@Test
	void elementWithoutUsableTypeIsRefused() throws Exception {
		// The stub answers an interface-returning service call with a proxy whose methods return
		// null, and other calls with null, so lookups find nothing without a running host.
		IApiService services = (IApiService) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IApiService.class }, (proxy, method, args) -> method.getReturnType().isInterface()
						? Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { method.getReturnType() },
								(p, m, a) -> null)
						: null);
		StagesUtilsApi utils = new StagesUtilsApi(services);

		// The generic-type flag is refused even when a type is set. With only the flag, given as
		// 'TRUE', the missing type is what gets reported. A type the stub cannot resolve, 'story',
		// fails resolution.
		assertEquals("Cannot create a work item from a Stages element that is marked as 'generic type'!",
				assertThrows(ApiServiceException.class, () -> utils.createWorkflowWorkItem(null,
						element("<attribute key=\"enactmentWorkItemType\" value=\"task\"/>"
								+ "<attribute key=\"enactmentGenericType\" value=\"true\"/>"), null)).getMessage());
		assertEquals("The Stages process element does not have a work item type set!",
				assertThrows(ApiServiceException.class, () -> utils.createWorkflowWorkItem(null,
						element("<attribute key=\"enactmentGenericType\" value=\"TRUE\"/>"), null)).getMessage());
		assertEquals("Failed to resolve work item type 'story'!", assertThrows(ApiServiceException.class,
				() -> utils.createWorkflowWorkItem(null, element("<attribute key=\"enactmentWorkItemType\" value=\"story\"/>"),
						null)).getMessage());
	}

	private static AbstractProcessElement element(String attributes) throws Exception {
		// Wraps the given attribute elements in a one-process workflow whose single element has
		// the sample's task id, name and uri, then converts that first element through a new
		// Cache.
		String xml = "<workflow xmlns=\"" + Workflow.NAMESPACE + "\"><process><element id=\"" + SampleActivator.TASK
				+ "\" name=\"Task\" uri=\"https://process.example/elements/task\">" + attributes
				+ "</element></process></workflow>";
		WorkflowElement element = Workflow.read(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)))
				.getProcesses().iterator().next().getElements().iterator().next();
		return new Cache().createElement(element);
	}
}
