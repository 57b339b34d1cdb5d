package de.welvenor.rtc.api.javascript.v1;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import de.welvenor.rtc.test.RunningHost;
import de.welvenor.rtc.test.Workflows;

/** The workflow context a workflow script sees when a save runs it. */
class StagesWorkflowApiTest {

	/** A precondition that reports what it reads as its failure, so the save answers it. */
	private static final String DUMP = "// SAVE_WORK_ITEM_PRECONDITION\n"
			+ "var w = ApiFactory.getApi(1).StagesWorkflow;\n"
			+ "var p = w.getCurrentProcess(), e = w.getEnactedElement(), b = w.getBoundProcessElement(), a = w.getActivatorElement();\n"
			+ "var out = e.getAssociationsByAssociationTypeAndTargetType('output', 'artifact');\n"
			+ "var who = e.getAssignments()[0];\n"
			+ "throw 'context ' + [p.getId(), p.getModel(), p.getPath(), p.getElements().length, e.getName(), e.getUri(),\n"
			+ "    who.getType() + '/' + e.getAssignments()[1].getType(), who.getUserName(), who.getUserDisplayName(),\n"
			+ "    out.length, out[0].getTarget().getShortName(),\n"
			+ "    out[0].getRole(), out[0].getComment(), out[0].getAttribute('mandatory'),\n"
			+ "    b == null ? '-' : b.getName() + '/' + b.getAttribute('issueType') + '/' + b.getDependendElements().length,\n"
			+ "    a == null ? '-' : a.getName() + '/' + a.getParent().getShortName(),\n"
			+ "    w.getEventStartState(), w.isEventStartStateAny(), w.getEventEndState(), w.isEventEndStateGroup(),\n"
			+ "    w.getScriptParameters(), w.getOperationType()].join('|') + ' end';";

	private static int workItemId;

	@BeforeAll
	static void publishAndCreate() throws Exception {
		RunningHost.reset();
		String workflow = new String(Workflows.sample(), StandardCharsets.UTF_8)
				.replaceFirst("(<script name=\"taskPrecondition\">)[^<]*(</script>)", "$1" + DUMP.replace("<", "&lt;") + "$2")
				// the bound event (2) gets the precondition too
				.replaceFirst("(boundElement=[^>]*>\\s*)", "$1<scriptRef>taskPrecondition</scriptRef>")
				// a second assignment of the same user, with another type
				.replaceFirst("(</assignment>)", "$1<assignment type=\"reviewer\"><user username=\"alice\"/></assignment>");
		RunningHost.assertOk(Workflows.publish("project=Sample%20Project&version=1", workflow.getBytes(StandardCharsets.UTF_8)));
		workItemId = SampleActivator.createTaskWorkItem("Context");
	}

	@Test
	void saveRunsWorkflowScriptWithProcessElementsAndEvent() throws Exception {
		String activate = "var api = ApiFactory.getApi(1);\n"
				+ "var area = api.ProjectAreas.getProjectAreaByName('Sample Project');\n"
				+ "api.Internal.activateOperation(area, api.ProjectAreas.getRoleByName(area, 'contributor'),\n"
				+ "    api.Internal.PRECONDITION_ACTION, api.Internal.WORK_ITEM_SAVE);\n"
				+ "var copy = api.WorkItems.getWorkItemById(" + workItemId + ").getWorkingCopy();\n";
		String common = "context 960d74f9-13ff-46a5-bb47-291564ec35a0|sample-metamodel|/sample/process|3|Implement task"
				+ "|https://process.example/elements/implement-task|responsible/reviewer|alice|Alice Example|2|TASK|producer"
				+ "|The activity produces the task.|true|";
		// Staying in New (open group): event 2, bound to the Task element.
		String bound = RunningHost.runScript(activate + "api.WorkItems.commitWorkItem(copy);");
		assertTrue(bound.contains(common + "Task/task/2|-|*|true|group:open|true||SAVE end"), bound);
		// New -> In Progress: event 1 (unbound, so the work item's element), with the activator and parameters.
		String started = RunningHost.runScript(activate + "api.WorkItems.commitWorkItemAndChangeState(copy, 'task.action.a1');");
		assertTrue(started.contains(common + "Task/task/2|Start task/IMPL|task.state.s1|false|task.state.s2|false|started=true|SAVE end"), started);
	}
}
