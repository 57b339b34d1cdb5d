package de.welvenor.enactment.workflow.model;

import de.welvenor.enactment.converter.util.JaxbSupport;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Root of the workflow model: its processes, in document order.
 */
@XmlRootElement(name = "workflow")
public class Workflow {

    /** Namespace of every element of the model. */
    public static final String NAMESPACE = "http://stages.methdopark.de/xsd/processor";

    @XmlElement(name = "process")
    private Set<WorkflowProcess> processes = new LinkedHashSet<>();

    /**
     * Reads a workflow and resolves its references.
     *
     * @throws JAXBException when the XML does not bind (e.g. a root outside the namespace), an id
     *            occurs twice, or a reference names no element or script
     */
    public static Workflow read(InputStream in) throws JAXBException {
        Workflow workflow = JaxbSupport.read(Workflow.class, in);
        Map<UUID, WorkflowElement> elements = new HashMap<>();
        for (WorkflowProcess process : workflow.processes) {
            for (WorkflowElement element : process.getElements()) {
                if (element.getId() == null || elements.put(element.getId(), element) != null) {
                    throw new JAXBException("Missing or duplicate element id: " + element.getId());
                }
            }
        }
        for (WorkflowProcess process : workflow.processes) {
            process.resolve(elements);
        }
        return workflow;
    }

    /**
     * @param formatted true for indented output
     * @return the workflow as an XML document (UTF-8 declaration)
     */
    public static String convertToXmlString(Workflow workflow, boolean formatted) throws JAXBException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        JaxbSupport.write(workflow, out, formatted);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public Set<WorkflowProcess> getProcesses() {
        return this.processes;
    }

    /** Looks up a referenced element; fails for an unknown id. */
    static WorkflowElement resolve(Map<UUID, WorkflowElement> elements, UUID id) throws JAXBException {
        if (id == null) {
            return null;
        }
        WorkflowElement element = elements.get(id);
        if (element == null) {
            throw new JAXBException("Reference to an unknown element: " + id);
        }
        return element;
    }
}
