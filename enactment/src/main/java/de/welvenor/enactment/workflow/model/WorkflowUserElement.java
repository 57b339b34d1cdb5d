/*
 * JAXB-bound user of an assignment, holding only the username and display name read from its XML
 * attributes.
 */
package de.welvenor.enactment.workflow.model;

import javax.xml.bind.annotation.XmlAttribute;

/** A user of the process tool. */
public class WorkflowUserElement {

    @XmlAttribute
    private String username;

    @XmlAttribute
    private String displayName;

    public String getUsername() {
        return this.username;
    }

    public String getDisplayName() {
        return this.displayName;
    }
}
