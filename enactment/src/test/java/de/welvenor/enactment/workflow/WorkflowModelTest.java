/*
 * Tests the Workflow XML model. The sample is parsed and its element, association, assignment,
 * script and event references are checked to resolve to the same objects the manager returns. A
 * write and read round trip is checked, including a namespace that is stripped and then added
 * back. Dangling references must be rejected, and element IDs in the underscore Base64 form must
 * read as UUIDs.
 */
package de.welvenor.enactment.workflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.welvenor.enactment.SampleWorkflow;
import de.welvenor.enactment.converter.util.StagesUuidConverter;
import de.welvenor.enactment.workflow.model.Workflow;
import de.welvenor.enactment.workflow.model.WorkflowElement;
import de.welvenor.enactment.workflow.model.WorkflowElementAssociation;
import de.welvenor.enactment.workflow.model.WorkflowEvent;
import de.welvenor.enactment.workflow.model.WorkflowProcess;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBException;

import org.junit.jupiter.api.Test;

class WorkflowModelTest {

    /**
     * Parses the text as UTF-8 through Workflow.read, so every parse failure surfaces as a
     * JAXBException.
     */
    private static Workflow read(String xml) throws JAXBException {
        return Workflow.read(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    void readsTheSampleAndResolvesReferences() throws Exception {
        WorkflowManager manager = new WorkflowManager(SampleWorkflow.read());
        WorkflowProcess process = manager.getWorkflow().getProcesses().iterator().next();
        WorkflowElement activity = manager.getElement(SampleWorkflow.ACTIVITY);
        WorkflowElement task = manager.getElement(SampleWorkflow.TASK);
        WorkflowElement activator = manager.getElement(SampleWorkflow.ACTIVATOR);

        // The sample's first process holds six elements.
        assertEquals(6, process.getElements().size());
        assertSame(process, manager.getProcess(SampleWorkflow.ACTIVATOR));
        assertSame(activity, activator.getParent());
        // The activator is both a child of the activity and marked dependent.
        assertTrue(activity.getChildren().contains(activator) && activator.isDependent());
        assertEquals(2, task.getChildren().size());
        assertEquals("https://process.example/elements/task", task.getUri().toString());
        assertEquals("task", task.getAttributes().stream().filter(a -> a.getKey().equals("issueType")).findFirst()
                .get().getValue());
        WorkflowElementAssociation output = activity.getAssociations().iterator().next();
        assertSame(task, output.getTarget());
        assertEquals("The activity produces the task.", output.getComment());
        assertEquals("alice", activity.getAssignments().get(0).getUser().getUsername());
        assertEquals("startTask", activator.getScript().getName());
        assertEquals("common", process.getLibraries().get(0).getName());
        assertTrue(process.getLibraries().get(0).getCode().startsWith("function logLine(text) {\n"));

        // The first event keeps its operation type as the text "SAVE", and its script references
        // resolve in document order.
        WorkflowEvent event = process.getEvents().get(0);
        assertEquals("task.state.s1", event.getStartState());
        assertEquals("SAVE", event.getOperationType());
        assertEquals("started=true", event.getScriptParameters());
        assertSame(activator, event.getActivator());
        assertEquals("taskPrecondition,taskFollowup",
                event.getScripts().stream().map(s -> s.getName()).collect(Collectors.joining(",")));
    }

    @Test
    void writesAndReadsBackAlsoWithTheNamespaceReAdded() throws Exception {
        Workflow workflow = SampleWorkflow.read();
        // The code contains < and &&, so the round trip checks that these characters are escaped
        // on writing and restored on reading.
        workflow.getProcesses().iterator().next().getLibraries().get(0).setCode("var x = 1 < 2 && true;");
        String xml = Workflow.convertToXmlString(workflow, false);

        assertTrue(xml.contains("<workflow xmlns=\"" + Workflow.NAMESPACE + "\">"), xml);
        // Only the root may start with "<workflow"; the configurator re-adds the namespace there.
        assertEquals(xml.indexOf("<workflow"), xml.lastIndexOf("<workflow"));
        String withoutNamespace = xml.replace(" xmlns=\"" + Workflow.NAMESPACE + "\"", "");
        String reAdded = withoutNamespace.replace("<workflow", "<workflow xmlns=\"" + Workflow.NAMESPACE + "\"");

        Workflow again = read(reAdded);
        WorkflowProcess process = again.getProcesses().iterator().next();
        assertEquals("var x = 1 < 2 && true;", process.getLibraries().get(0).getCode());
        // All eight scripts of the process survive the round trip.
        assertEquals(8, process.getScripts().size());
        // The bound element of event 2 is still resolved to the Task element after reading back.
        assertEquals(SampleWorkflow.TASK, process.getEvents().get(1).getBoundElement().getId());
        // Writing the original and the reread workflow gives the same text, so the round trip
        // loses nothing that the writer emits.
        assertEquals(Workflow.convertToXmlString(workflow, true), Workflow.convertToXmlString(again, true));

        // Without the namespace on the root, reading fails.
        assertThrows(JAXBException.class, () -> read(withoutNamespace));
    }

    @Test
    void rejectsDanglingReferencesAndReadsIdentityIds() throws Exception {
        String head = "<workflow xmlns=\"" + Workflow.NAMESPACE + "\"><process>";
        // A scriptRef that names no script in the process makes the read fail.
        assertThrows(JAXBException.class, () -> read(head + "<event><scriptRef>missing</scriptRef></event></process></workflow>"));
        // A parent ID that matches no element in the process makes the read fail.
        assertThrows(JAXBException.class,
                () -> read(head + "<element id=\"" + UUID.randomUUID() + "\" parent=\"" + UUID.randomUUID()
                        + "\"/></process></workflow>"));

        UUID id = UUID.randomUUID();
        // The 16 UUID bytes, most significant first, encode as 22 URL-safe Base64 characters
        // without padding, so with the leading underscore the ID is 23 characters long.
        String identity = "_" + Base64.getUrlEncoder().withoutPadding()
                .encodeToString(ByteBuffer.allocate(16).putLong(id.getMostSignificantBits())
                        .putLong(id.getLeastSignificantBits()).array());
        // The converter turns this form back into the same UUID.
        assertEquals(id, new StagesUuidConverter().convertFromStages(identity));
        Workflow workflow = read(head + "<element id=\"" + identity + "\"/></process></workflow>");
        WorkflowElement element = workflow.getProcesses().iterator().next().getElements().iterator().next();
        assertEquals(id, element.getId());
        // An element without a parent attribute has no parent and is not dependent.
        assertNull(element.getParent());
        assertFalse(element.isDependent());
    }
}
