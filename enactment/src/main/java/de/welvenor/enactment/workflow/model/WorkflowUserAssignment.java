package de.welvenor.enactment.workflow.model;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/** A user assigned to an element in a role type (e.g. "responsible"). */
public class WorkflowUserAssignment {

    @XmlAttribute
    private String type;

    @XmlElement
    private WorkflowUserElement user;

    public String getType() {
        return this.type;
    }

    public WorkflowUserElement getUser() {
        return this.user;
    }
}
