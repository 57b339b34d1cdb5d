/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package hoststub.workitem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.internal.model.Category;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.service.IWorkItemServer;

import hoststub.Repository;
import hoststub.Services;

/** Registers the work item services and seeds the work item configuration of the project areas. */
public final class WorkItemServices {

    private WorkItemServices() {
    }

    /**
     * Registers one {@link WorkItemServer} as IWorkItemServer and IWorkItemCommon, with an empty
     * work item configuration (enumerations and types).
     */
    public static void registerAll() {
        WorkItemStore.get().clear();
        WorkItemServer server = new WorkItemServer();
        Services.register(IWorkItemServer.class, server);
        Services.register(IWorkItemCommon.class, server);
    }

    /**
     * Reads the enumerations, attributes, work item types (states, actions, resolutions) and
     * categories of each &lt;projectArea&gt; of the seed. The project areas must be stored already.
     */
    public static void seed(Element seedRoot) {
        try {
            for (Element element : children(seedRoot, "projectArea")) {
                seedProjectArea(element);
            }
        } catch (TeamRepositoryException e) {
            throw new IllegalStateException("Failed to seed the work item configuration: " + e.getMessage(), e);
        }
    }

    private static void seedProjectArea(Element element) throws TeamRepositoryException {
        String name = element.getAttribute("name");
        IProjectArea projectArea = null;
        for (IProjectArea candidate : Repository.get().all(IProjectArea.class)) {
            if (name.equals(candidate.getName())) {
                projectArea = candidate;
            }
        }
        if (projectArea == null) {
            throw new TeamRepositoryException("No project area '" + name + "' is stored");
        }
        WorkItemServer server = (WorkItemServer) Services.get(IWorkItemServer.class);
        server.ensureProjectArea(projectArea);

        for (Element enumElement : children(element, "enumeration")) {
            EnumerationImpl enumeration = new EnumerationImpl(enumElement.getAttribute("id"));
            for (Element literal : children(enumElement, "literal")) {
                enumeration.addLiteral(new LiteralImpl(literal.getAttribute("id"), literal.getAttribute("name"),
                        Boolean.parseBoolean(literal.getAttribute("archived"))));
            }
            WorkItemStore.get().addEnumeration(projectArea, enumeration);
        }
        for (Element attrElement : children(element, "attribute")) {
            IAttribute attribute = server.createNewAttribute(projectArea, attrElement.getAttribute("id"),
                    attrElement.getAttribute("type"), attrElement.getAttribute("name"), null);
            server.saveAttribute(attribute, null);
        }
        for (Element typeElement : children(element, "workItemType")) {
            seedType(server, projectArea, typeElement);
        }
        for (Element categoryElement : children(element, "category")) {
            seedCategory(server, projectArea, null, categoryElement);
        }
    }

    private static void seedType(WorkItemServer server, IProjectArea projectArea, Element element)
            throws TeamRepositoryException {
        WorkItemTypeImpl type = new WorkItemTypeImpl(element.getAttribute("id"), element.getAttribute("name"),
                projectArea);
        for (String attributeId : words(element.getAttribute("attributes"))) {
            IAttribute attribute = server.findAttribute(projectArea, attributeId, null);
            if (attribute == null || attribute.isBuiltIn()) {
                throw new TeamRepositoryException("No custom attribute '" + attributeId + "' for type '"
                        + type.getIdentifier() + "'");
            }
            type.addCustomAttribute(attribute);
        }
        WorkflowInfoImpl workflow = type.getWorkflow();
        for (Element state : children(element, "state")) {
            String groupId = state.getAttribute("group").isEmpty() ? "open" : state.getAttribute("group");
            StateGroupImpl group = StateGroupImpl.of(groupId);
            if (group == null) {
                throw new TeamRepositoryException("Unknown state group '" + groupId + "'");
            }
            workflow.addState(state.getAttribute("id"), state.getAttribute("name"), group);
        }
        for (Element action : children(element, "action")) {
            workflow.addAction(action.getAttribute("id"), action.getAttribute("name"), action.getAttribute("target"));
        }
        for (Element resolution : children(element, "resolution")) {
            workflow.addResolution(resolution.getAttribute("id"), resolution.getAttribute("name"),
                    words(resolution.getAttribute("states")));
        }
        WorkItemStore.get().addType(type);
    }

    private static void seedCategory(WorkItemServer server, IProjectArea projectArea, ICategory parent, Element element)
            throws TeamRepositoryException {
        String name = element.getAttribute("name");
        Category category = (Category) (parent == null ? server.createCategory(projectArea, name, null)
                : server.createSubcategory(parent, name, null));
        String teamAreaName = element.getAttribute("teamArea");
        if (!teamAreaName.isEmpty()) {
            ITeamArea teamArea = findTeamArea(projectArea, teamAreaName);
            category.getTeamAreas().add(teamArea);
            category.setDefaultTeamArea(teamArea);
        }
        ICategory saved = server.saveCategory(category, null);
        for (Element child : children(element, "category")) {
            seedCategory(server, projectArea, saved, child);
        }
    }

    private static ITeamArea findTeamArea(IProjectArea projectArea, String name) throws TeamRepositoryException {
        for (ITeamArea teamArea : Repository.get().all(ITeamArea.class)) {
            if (name.equals(teamArea.getName()) && teamArea.getProjectArea() != null
                    && projectArea.getItemId().equals(teamArea.getProjectArea().getItemId())) {
                return teamArea;
            }
        }
        throw new TeamRepositoryException("No team area '" + name + "' in project area '" + projectArea.getName() + "'");
    }

    private static List<String> words(String text) {
        List<String> result = new ArrayList<>();
        for (String word : Arrays.asList(text.trim().split("\\s+"))) {
            if (!word.isEmpty()) {
                result.add(word);
            }
        }
        return result;
    }

    /** The child elements of parent with the given name. */
    private static List<Element> children(Element parent, String name) {
        List<Element> result = new ArrayList<>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && name.equals(((Element) node).getTagName())) {
                result.add((Element) node);
            }
        }
        return result;
    }
}
