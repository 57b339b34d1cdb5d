package de.welvenor.enactment.workflow.model;

import javax.xml.bind.annotation.XmlAttribute;

/** A key/value property of an element or association. */
public class WorkflowAttribute {

    @XmlAttribute
    private String key;

    @XmlAttribute
    private String value;

    public String getKey() {
        return this.key;
    }

    public String getValue() {
        return this.value;
    }
}
