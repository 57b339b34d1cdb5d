package de.welvenor.enactment.workflow.model;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlValue;

/** A named script or library; the code is the element's text. */
public class WorkflowScriptElement {

    @XmlAttribute
    private String name;

    @XmlValue
    private String code;

    public String getName() {
        return this.name;
    }

    public String getCode() {
        return this.code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
