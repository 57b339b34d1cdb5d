/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package hoststub.process;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Element;

import com.ibm.team.filesystem.common.workitems.internal.IFilesystemWorkItemService;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.internal.common.service.IProcessService;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IScmService;

import hoststub.Item;
import hoststub.Repository;
import hoststub.Services;

/** Registers and seeds the process and SCM areas of the stand-in. */
public final class ProcessServices {

    private ProcessServices() {
    }

    public static void registerAll() {
        Services.register(IProcessServerService.class, new ProcessServerService());
        Services.register(IProcessService.class, new ProcessService());
        Services.register(IScmService.class, new ScmService());
        Services.register(IFilesystemWorkItemService.class, new FilesystemWorkItemService());
    }

    /**
     * Creates the project areas of the seed: each projectArea element (name, processId, admins and
     * members as space-separated user ids) with its processSpecification text (stored as the area's
     * specification and, when the process id has no definition yet, as a new process definition),
     * nested teamArea elements (name) and timeline elements (id, name, start, end as yyyy-MM-dd,
     * archived) with nested iteration elements (same attributes).
     */
    public static void seed(Element seedRoot) {
        try {
            for (Element element : ProcessSpecs.children(seedRoot, "projectArea")) {
                seedProjectArea(element);
            }
        } catch (TeamRepositoryException e) {
            throw new IllegalStateException("Failed to seed the process area: " + e.getMessage(), e);
        }
    }

    private static void seedProjectArea(Element element) throws TeamRepositoryException {
        ProcessServerService service = new ProcessServerService();
        String processId = element.getAttribute("processId");
        String specification = null;
        for (Element spec : ProcessSpecs.children(element, "processSpecification")) {
            specification = spec.getTextContent().trim();
        }
        if (specification == null || specification.isEmpty()) {
            specification = ProcessServerService.EMPTY_SPECIFICATION;
        }
        List<Item> items = new ArrayList<>();

        ProcessDefinition definition = (ProcessDefinition) service.findProcessDefinition(processId, null, null);
        if (definition == null) {
            definition = (ProcessDefinition) ProcessItemTypes.PROCESS_DEFINITION.createItem();
            definition.setProcessId(processId);
            definition.setName(processId);
            definition.setSpecification(specification);
            definition = Repository.get().save(definition);
        }

        ProjectArea projectArea = (ProjectArea) ProcessItemTypes.PROJECT_AREA.createItem();
        projectArea.setName(element.getAttribute("name"));
        projectArea.setProcessDefinition(definition);
        projectArea.getAdministratorUserIds().addAll(userIds(element.getAttribute("admins")));
        projectArea.getMemberUserIds().addAll(userIds(element.getAttribute("members")));
        ProcessSpecs.store(projectArea, specification);
        items.add(projectArea);

        seedTeamAreas(element, projectArea, null, items);

        for (Element timeline : ProcessSpecs.children(element, "timeline")) {
            DevelopmentLine line = (DevelopmentLine) ProcessItemTypes.DEVELOPMENT_LINE.createItem();
            line.setProjectArea(projectArea);
            line.setId(timeline.getAttribute("id"));
            line.setName(timeline.getAttribute("name"));
            line.setStartDate(date(timeline.getAttribute("start")));
            line.setEndDate(date(timeline.getAttribute("end")));
            line.setArchived(Boolean.parseBoolean(timeline.getAttribute("archived")));
            projectArea.addDevelopmentLine(line);
            items.add(line);
            seedIterations(timeline, line, null, items);
        }
        service.saveProcessItems(items.toArray(new IProcessItem[0]));
    }

    private static void seedTeamAreas(Element parentElement, ProjectArea projectArea, TeamArea parent, List<Item> items) {
        for (Element element : ProcessSpecs.children(parentElement, "teamArea")) {
            TeamArea teamArea = (TeamArea) ProcessItemTypes.TEAM_AREA.createItem();
            teamArea.setProjectArea(projectArea);
            teamArea.setName(element.getAttribute("name"));
            if (parent == null) {
                projectArea.getTeamAreaHierarchy().addRoot(teamArea, null);
            } else {
                projectArea.getTeamAreaHierarchy().addChild(parent, teamArea);
            }
            items.add(teamArea);
            seedTeamAreas(element, projectArea, teamArea, items);
        }
    }

    private static void seedIterations(Element parentElement, DevelopmentLine line, Iteration parent, List<Item> items) {
        for (Element element : ProcessSpecs.children(parentElement, "iteration")) {
            Iteration iteration = (Iteration) ProcessItemTypes.ITERATION.createItem();
            iteration.setId(element.getAttribute("id"));
            iteration.setName(element.getAttribute("name"));
            iteration.setStartDate(date(element.getAttribute("start")));
            iteration.setEndDate(date(element.getAttribute("end")));
            iteration.setArchived(Boolean.parseBoolean(element.getAttribute("archived")));
            iteration.setDevelopmentLine(line);
            iteration.setParent(parent);
            if (parent == null) {
                line.addIteration(iteration);
            } else {
                parent.addChild(iteration);
            }
            items.add(iteration);
            seedIterations(element, line, iteration, items);
        }
    }

    private static List<String> userIds(String attribute) {
        String trimmed = attribute.trim();
        return trimmed.isEmpty() ? new ArrayList<>() : Arrays.asList(trimmed.split("\\s+"));
    }

    private static Date date(String attribute) {
        if (attribute == null || attribute.isEmpty()) {
            return null;
        }
        return Date.from(LocalDate.parse(attribute).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
