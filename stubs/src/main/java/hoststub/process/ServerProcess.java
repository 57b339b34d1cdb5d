/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package hoststub.process;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessConfigurationData;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.IRole;
import com.ibm.team.process.internal.common.model.settings.ProcessConfigurationElement;
import com.ibm.team.process.service.IServerProcess;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * The process of a process area. Every call parses the process specification currently stored for the
 * area, so it always reflects the last saved specification.
 */
public class ServerProcess implements IServerProcess {

    private final IProcessArea processArea;

    public ServerProcess(IProcessArea processArea) {
        this.processArea = processArea;
    }

    /**
     * The element children of the configuration-data element with this id below
     * project-configuration/data; null when there is no such element.
     */
    @Override
    public IProcessConfigurationData getProjectConfigurationData(String configurationDataId) throws TeamRepositoryException {
        Document document = ProcessSpecs.readDocument(processArea);
        if (document == null) {
            return null;
        }
        for (Element configuration : ProcessSpecs.children(document.getDocumentElement(), "project-configuration")) {
            for (Element data : ProcessSpecs.children(configuration, "data")) {
                for (Element configurationData : ProcessSpecs.children(data, "configuration-data")) {
                    if (configurationDataId.equals(configurationData.getAttribute("id"))) {
                        List<IProcessConfigurationElement> elements = new ArrayList<>();
                        for (Element child : ProcessSpecs.children(configurationData, null)) {
                            elements.add(new ProcessConfigurationElement(child));
                        }
                        return new ConfigurationData(elements.toArray(new IProcessConfigurationElement[0]));
                    }
                }
            }
        }
        return null;
    }

    /**
     * The roles the specification of area declares: the role-id of each role-definition and the id of
     * each role element, in document order, without duplicates.
     */
    @Override
    public IRole[] getRoles(IProcessArea area) throws TeamRepositoryException {
        Document document = ProcessSpecs.readDocument(area != null ? area : processArea);
        if (document == null) {
            return new IRole[0];
        }
        Set<String> ids = new LinkedHashSet<>();
        collectRoles(document.getDocumentElement(), ids);
        List<IRole> roles = new ArrayList<>();
        for (String id : ids) {
            roles.add(new Role(id));
        }
        return roles.toArray(new IRole[0]);
    }

    private static void collectRoles(Element element, Set<String> ids) {
        String name = ProcessSpecs.localName(element);
        if (name.equals("role-definition") && !element.getAttribute("role-id").isEmpty()) {
            ids.add(element.getAttribute("role-id"));
        } else if (name.equals("role") && !element.getAttribute("id").isEmpty()) {
            ids.add(element.getAttribute("id"));
        }
        for (Element child : ProcessSpecs.children(element, null)) {
            collectRoles(child, ids);
        }
    }

    /** A role of a process specification. */
    static final class Role implements IRole {

        private final String id;

        Role(String id) {
            this.id = id;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String toString() {
            return id;
        }
    }

    /** The elements of one configuration-data element. */
    static final class ConfigurationData implements IProcessConfigurationData {

        private final IProcessConfigurationElement[] elements;

        ConfigurationData(IProcessConfigurationElement[] elements) {
            this.elements = elements;
        }

        @Override
        public IProcessConfigurationElement[] getElements() {
            return elements.clone();
        }
    }
}
