/*
 * JAXB-bound link from one element to another, read with the target as a raw id and turned into
 * the target object when the owning element resolves. The type, role, comment and attributes come
 * straight from the XML and are not checked.
 */
package de.welvenor.enactment.workflow.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/** A typed link from an element to a target element, referenced by id. */
@XmlType(propOrder = { "comment", "attributes" })
public class WorkflowElementAssociation {

    @XmlAttribute
    private String type;

    @XmlAttribute
    private String role;

    @XmlAttribute(name = "target")
    private UUID targetId;

    @XmlElement
    private String comment;

    @XmlElement(name = "attribute")
    private List<WorkflowAttribute> attributes = new ArrayList<>();

    @XmlTransient
    private WorkflowElement target;

    public String getType() {
        return this.type;
    }

    public String getRole() {
        return this.role;
    }

    public String getComment() {
        return this.comment;
    }

    public WorkflowElement getTarget() {
        return this.target;
    }

    public Collection<WorkflowAttribute> getAttributes() {
        return this.attributes;
    }

    // Uses the workflow-wide element map, so the target may lie in another process. A null
    // targetId leaves target null, and an id missing from the map throws JAXBException.
    void resolve(Map<UUID, WorkflowElement> elements) throws JAXBException {
        this.target = Workflow.resolve(elements, this.targetId);
    }
}
