/*
 * JAXB-bound process that owns its elements, scripts, libraries and events and resolves their
 * references in one pass. Workflow.read calls resolve with the element map of the whole workflow.
 * resolve indexes this process's scripts by name, then lets each element and then each event swap
 * its raw ids and script names for objects. Scripts are therefore visible only within their own
 * process, while element references cross processes. The first failing reference raises
 * JAXBException and stops the read.
 */
package de.welvenor.enactment.workflow.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * One process of the workflow: its elements, scripts, libraries (run in list order before each
 * script) and events.
 */
@XmlType(propOrder = { "elements", "scripts", "libraries", "events" })
public class WorkflowProcess {

    @XmlAttribute
    private UUID id;

    @XmlAttribute
    private String metaModelIdentifier;

    @XmlAttribute
    private String projectPath;

    @XmlAttribute
    private Date processCreationTime;

    @XmlAttribute
    private Date exportTime;

    @XmlElement(name = "element")
    private List<WorkflowElement> elements = new ArrayList<>();

    // The LinkedHashSet keeps document order. WorkflowScriptElement defines no equals, so two
    // scripts with the same name stay two entries, and the duplicate check in resolve is what
    // rejects them.
    @XmlElement(name = "script")
    private Set<WorkflowScriptElement> scripts = new LinkedHashSet<>();

    // Libraries are not put into the name map, so no element or event can reference a library by
    // name.
    @XmlElement(name = "library")
    private List<WorkflowScriptElement> libraries = new ArrayList<>();

    @XmlElement(name = "event")
    private List<WorkflowEvent> events = new ArrayList<>();

    public UUID getId() {
        return this.id;
    }

    public String getMetaModelIdentifier() {
        return this.metaModelIdentifier;
    }

    public String getProjectPath() {
        return this.projectPath;
    }

    public Date getProcessCreationTime() {
        return this.processCreationTime;
    }

    public Date getExportTime() {
        return this.exportTime;
    }

    /** All elements, dependent ones included, in document order. */
    public Collection<WorkflowElement> getElements() {
        return this.elements;
    }

    public Set<WorkflowScriptElement> getScripts() {
        return this.scripts;
    }

    public List<WorkflowScriptElement> getLibraries() {
        return this.libraries;
    }

    /** The events in document order. */
    public List<WorkflowEvent> getEvents() {
        return this.events;
    }

    void resolve(Map<UUID, WorkflowElement> allElements) throws JAXBException {
        // A script without a name is stored under the null key, which HashMap allows. A second
        // nameless script, or any repeated name, makes put return the earlier entry and triggers
        // the exception.
        Map<String, WorkflowScriptElement> scriptsByName = new HashMap<>();
        for (WorkflowScriptElement script : this.scripts) {
            if (scriptsByName.put(script.getName(), script) != null) {
                throw new JAXBException("Duplicate script name: " + script.getName());
            }
        }
        for (WorkflowElement element : this.elements) {
            element.resolve(allElements, scriptsByName);
        }
        for (WorkflowEvent event : this.events) {
            event.resolve(allElements, scriptsByName);
        }
    }

    // Shared by elements and events: a null name means no script and returns null, and any other
    // name must be in the map. For example, an event's scriptRef "taskFollowup" resolves only if
    // this process declares a script with exactly that name.
    static WorkflowScriptElement resolveScript(Map<String, WorkflowScriptElement> scripts, String name)
            throws JAXBException {
        if (name == null) {
            return null;
        }
        WorkflowScriptElement script = scripts.get(name);
        if (script == null) {
            throw new JAXBException("Reference to an unknown script: " + name);
        }
        return script;
    }
}
