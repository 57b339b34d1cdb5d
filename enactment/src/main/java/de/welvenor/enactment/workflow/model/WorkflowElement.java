/*
 * JAXB-bound process element whose references are read as raw ids and names and are turned into
 * object links by resolve. WorkflowProcess.resolve calls resolve only after Workflow.read has
 * indexed the elements of every process. The transient fields parent, children and script stay
 * null or empty until then. Children are filled from the child side, so an element's children list
 * is complete only once every element that names it as parent has resolved.
 */
package de.welvenor.enactment.workflow.model;

import java.net.URI;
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

/**
 * A process element (activity, artifact, activator, ...). The parent is referenced by id and the
 * children are the elements that name this one as parent. An activator names its script in the
 * attribute {@code script}.
 */
@XmlType(propOrder = { "attributes", "associations", "assignments" })
public class WorkflowElement {

    @XmlAttribute
    private UUID id;

    @XmlAttribute
    private String name;

    @XmlAttribute
    private String shortName;

    @XmlAttribute
    private String type;

    @XmlAttribute
    private URI uri;

    // Raw parent id as read; it may name an element of any process, because the lookup map covers
    // the whole workflow.
    @XmlAttribute(name = "parent")
    private UUID parentId;

    @XmlAttribute
    private boolean dependent;

    @XmlAttribute(name = "script")
    private String scriptName;

    @XmlElement(name = "attribute")
    private List<WorkflowAttribute> attributes = new ArrayList<>();

    @XmlElement(name = "association")
    private List<WorkflowElementAssociation> associations = new ArrayList<>();

    @XmlElement(name = "assignment")
    private List<WorkflowUserAssignment> assignments = new ArrayList<>();

    @XmlTransient
    private WorkflowElement parent;

    // Never reassigned; each call of resolve on a child appends that child here once.
    @XmlTransient
    private final List<WorkflowElement> children = new ArrayList<>();

    @XmlTransient
    private WorkflowScriptElement script;

    public UUID getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getShortName() {
        return this.shortName;
    }

    public String getType() {
        return this.type;
    }

    public URI getUri() {
        return this.uri;
    }

    public WorkflowElement getParent() {
        return this.parent;
    }

    public Collection<WorkflowElement> getChildren() {
        return this.children;
    }

    public boolean isDependent() {
        return this.dependent;
    }

    public Collection<WorkflowAttribute> getAttributes() {
        return this.attributes;
    }

    public Collection<WorkflowElementAssociation> getAssociations() {
        return this.associations;
    }

    public List<WorkflowUserAssignment> getAssignments() {
        return this.assignments;
    }

    /** The script an activator runs, or null. */
    public WorkflowScriptElement getScript() {
        return this.script;
    }

    // The parent lookup runs first and throws JAXBException for an unknown id before the script or
    // associations are touched. A null parent id or script name yields null without error. Script
    // names are looked up only among the scripts of this element's own process.
    void resolve(Map<UUID, WorkflowElement> elements, Map<String, WorkflowScriptElement> scripts)
            throws JAXBException {
        this.parent = Workflow.resolve(elements, this.parentId);
        if (this.parent != null) {
            this.parent.children.add(this);
        }
        this.script = WorkflowProcess.resolveScript(scripts, this.scriptName);
        for (WorkflowElementAssociation association : this.associations) {
            association.resolve(elements);
        }
    }
}
