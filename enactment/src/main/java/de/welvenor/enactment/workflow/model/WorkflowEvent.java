package de.welvenor.enactment.workflow.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * A state change of a work item that runs scripts: work item type, start and end state (a state
 * id, {@code "*"} for any state, or {@code "group:" + state group id}), operation type, and the
 * elements and scripts it ties to. A missing type, state or operation type counts as any.
 */
@XmlType(propOrder = { "scriptParameters", "scriptNames" })
public class WorkflowEvent {

    @XmlAttribute
    private String issueType;

    @XmlAttribute
    private String startState;

    @XmlAttribute
    private String endState;

    @XmlAttribute
    private String operationType;

    @XmlAttribute(name = "boundElement")
    private UUID boundElementId;

    @XmlAttribute(name = "enactedElement")
    private UUID enactedElementId;

    @XmlAttribute(name = "activator")
    private UUID activatorId;

    @XmlElement
    private String scriptParameters;

    @XmlElement(name = "scriptRef")
    private List<String> scriptNames = new ArrayList<>();

    @XmlTransient
    private WorkflowElement boundElement;

    @XmlTransient
    private WorkflowElement enactedElement;

    @XmlTransient
    private WorkflowElement activator;

    @XmlTransient
    private final List<WorkflowScriptElement> scripts = new ArrayList<>();

    /** The host work item type id this event is for; null or "*" for any. */
    public String getIssueType() {
        return this.issueType;
    }

    public String getStartState() {
        return this.startState;
    }

    public String getEndState() {
        return this.endState;
    }

    public String getOperationType() {
        return this.operationType;
    }

    public String getScriptParameters() {
        return this.scriptParameters;
    }

    /** The element whose work items this event is limited to, or null for all of the type. */
    public WorkflowElement getBoundElement() {
        return this.boundElement;
    }

    public WorkflowElement getEnactedElement() {
        return this.enactedElement;
    }

    public WorkflowElement getActivator() {
        return this.activator;
    }

    /** The scripts in reference order. */
    public List<WorkflowScriptElement> getScripts() {
        return this.scripts;
    }

    void resolve(Map<UUID, WorkflowElement> elements, Map<String, WorkflowScriptElement> scriptsByName)
            throws JAXBException {
        this.boundElement = Workflow.resolve(elements, this.boundElementId);
        this.enactedElement = Workflow.resolve(elements, this.enactedElementId);
        this.activator = Workflow.resolve(elements, this.activatorId);
        this.scripts.clear();
        for (String name : this.scriptNames) {
            this.scripts.add(WorkflowProcess.resolveScript(scriptsByName, name));
        }
    }
}
