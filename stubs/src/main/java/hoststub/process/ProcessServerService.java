/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package hoststub.process;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.ibm.team.process.common.IIterationType;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProcessDefinition;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.advice.IItemsResponse;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.process.service.IServerProcess;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IContributorService;

import hoststub.Item;
import hoststub.Repository;
import hoststub.Services;

/** The process server service of the stand-in: process items in the in-memory repository. */
public class ProcessServerService implements IProcessServerService {

    /** The specification a project area gets when its process definition has none. */
    static final String EMPTY_SPECIFICATION = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<process-specification><team-configuration><behavior/></team-configuration>"
            + "<project-configuration><data/></project-configuration></process-specification>\n";

    @Override
    public IProcessDefinition findProcessDefinition(String processId, String[] properties, IProgressMonitor monitor)
            throws TeamRepositoryException {
        for (ProcessDefinition definition : Repository.get().all(ProcessDefinition.class)) {
            if (definition.getProcessId() != null && definition.getProcessId().equals(processId)) {
                return definition;
            }
        }
        return null;
    }

    @Override
    public IItemsResponse saveProcessItem(IProcessItem item) throws TeamRepositoryException {
        return saveProcessItems(new IProcessItem[] { item });
    }

    /**
     * Stores the working copies all or none: each must be a working copy that is not outdated, and a
     * project area name must be unused by other project areas.
     */
    @Override
    public IItemsResponse saveProcessItems(IProcessItem[] items) throws TeamRepositoryException {
        synchronized (Repository.get()) {
            for (IProcessItem item : items) {
                check(item);
            }
            IItem[] saved = new IItem[items.length];
            for (int i = 0; i < items.length; i++) {
                saved[i] = Repository.get().save((Item) items[i]);
            }
            return new ItemsResponse(saved);
        }
    }

    private static void check(IProcessItem item) throws TeamRepositoryException {
        if (!(item instanceof Item) || !item.isWorkingCopy()) {
            throw new TeamRepositoryException("Only working copies can be saved: " + (item == null ? null : item.getName()));
        }
        Item stored = Repository.get().find(item);
        if (stored != null && stored.getStateId() != null && !stored.getStateId().equals(((Item) item).getStateId())) {
            throw new StaleDataException("Stale data: " + item.getName());
        }
        if (item instanceof ProjectArea) {
            if (item.getName() == null || item.getName().trim().isEmpty()) {
                throw new TeamRepositoryException("A project area needs a name");
            }
            for (ProjectArea other : Repository.get().all(ProjectArea.class)) {
                if (!other.getItemId().equals(item.getItemId()) && other.getName().equals(item.getName())) {
                    throw new TeamRepositoryException("A project area named '" + item.getName() + "' exists already");
                }
            }
        }
    }

    /** Gives the stored project area the specification of its process definition, if it has none yet. */
    @Override
    public void initializeProjectArea(IProjectArea projectArea, IProgressMonitor monitor) throws TeamRepositoryException {
        Object item = Repository.get().fetch(projectArea);
        if (!(item instanceof ProjectArea)) {
            throw new TeamRepositoryException("Not a project area: " + projectArea.getItemId());
        }
        ProjectArea stored = (ProjectArea) item;
        if (stored.getProcessData().get(ProcessArea.SPECIFICATION_KEY) != null) {
            return;
        }
        ProcessDefinition definition = (ProcessDefinition) stored.getProcessDefinition();
        String specification = definition != null && definition.getSpecification() != null
                ? definition.getSpecification() : EMPTY_SPECIFICATION;
        ProjectArea copy = (ProjectArea) stored.getWorkingCopy();
        ProcessSpecs.store(copy, specification);
        saveProcessItem(copy);
    }

    @Override
    public IServerProcess getServerProcess(IProcessArea processArea) throws TeamRepositoryException {
        if (processArea == null) {
            throw new TeamRepositoryException("No process area");
        }
        return new ServerProcess(processArea);
    }

    /** Finds "PA" or "PA/TA/..." (each segment URL-encoded) among the stored project areas; null when absent. */
    @Override
    public IProcessArea findProcessArea(String path, IProgressMonitor monitor) throws TeamRepositoryException {
        if (path == null || path.isEmpty()) {
            return null;
        }
        String[] segments = path.split("/");
        ProjectArea projectArea = null;
        for (ProjectArea candidate : Repository.get().all(ProjectArea.class)) {
            if (decode(segments[0]).equals(candidate.getName())) {
                projectArea = candidate;
                break;
            }
        }
        if (projectArea == null || segments.length == 1) {
            return projectArea;
        }
        IProcessArea current = null;
        for (int i = 1; i < segments.length; i++) {
            String name = decode(segments[i]);
            List<ITeamAreaHandle> candidates = new ArrayList<>(current == null
                    ? projectArea.getTeamAreaHierarchy().getRoots()
                    : projectArea.getTeamAreaHierarchy().getChildren((ITeamAreaHandle) current));
            current = null;
            for (ITeamAreaHandle candidate : candidates) {
                if (candidate instanceof TeamArea && name.equals(((TeamArea) candidate).getName())) {
                    current = (TeamArea) candidate;
                    break;
                }
            }
            if (current == null) {
                return null;
            }
        }
        return current;
    }

    private static String decode(String segment) {
        return URLDecoder.decode(segment.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    @Override
    public IContributor[] findAdministratorsFor(IProcessAreaHandle processArea) throws TeamRepositoryException {
        return contributors(stored(processArea).getAdministratorUserIds());
    }

    /** The members of the area sorted by name (then user id); flags are not used by the stand-in. */
    @Override
    public IContributor[] fetchMembersSortedByUserName(IProcessArea processArea, int flags) throws TeamRepositoryException {
        IContributor[] members = contributors(stored(processArea).getMemberUserIds());
        Arrays.sort(members, Comparator.comparing((IContributor c) -> String.valueOf(c.getName()))
                .thenComparing(c -> String.valueOf(c.getUserId())));
        return members;
    }

    private static ProcessArea stored(IProcessAreaHandle handle) throws TeamRepositoryException {
        Object item = Repository.get().fetch(handle);
        if (!(item instanceof ProcessArea)) {
            throw new TeamRepositoryException("Not a process area: " + handle.getItemId());
        }
        return (ProcessArea) item;
    }

    private static IContributor[] contributors(List<String> userIds) throws TeamRepositoryException {
        IContributorService contributorService = Services.get(IContributorService.class);
        List<IContributor> result = new ArrayList<>();
        for (String userId : userIds) {
            IContributorHandle handle = contributorService.fetchContributorByUserId(userId);
            Object contributor = handle == null ? null : Repository.get().find(handle);
            if (contributor instanceof IContributor) {
                result.add((IContributor) contributor);
            }
        }
        return result.toArray(new IContributor[0]);
    }

    /** The iteration types the project area's specification declares (iteration-type elements with an id). */
    @Override
    public IIterationType[] getInheritedIterationTypes(IProjectAreaHandle projectArea) throws TeamRepositoryException {
        Document document = ProcessSpecs.readDocument(stored(projectArea));
        List<IIterationType> types = new ArrayList<>();
        if (document != null) {
            for (Element element : ProcessSpecs.descendants(document.getDocumentElement(), "iteration-type")) {
                String id = element.getAttribute("id");
                IterationType type = new IterationType(id, element.getAttribute("name"));
                if (!id.isEmpty() && !types.contains(type)) {
                    types.add(type);
                }
            }
        }
        return types.toArray(new IIterationType[0]);
    }
}
