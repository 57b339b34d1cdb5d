/*
 * Gives scripts project area and contributor lookups, project area creation and saving, and role
 * queries. Calls are forwarded to either the project areas service or the contributor service,
 * both fetched once from the API service at construction. Service collections are copied into
 * arrays, and incoming handle arrays are wrapped as lists. Reload is the handle lookup under
 * another name.
 */
package de.welvenor.rtc.api.javascript.v1;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.IRole;
import com.ibm.team.repository.common.IContributor;

import de.welvenor.rtc.common.api.facade.IApiService;
import de.welvenor.rtc.common.api.facade.IContributorService;
import de.welvenor.rtc.common.api.facade.IProjectAreasService;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class ProjectAreasApi {

    private final IContributorService contributorService;
    private final IProjectAreasService projectAreasService;

    /**
     * Both services are fetched once here and reused by every method.
     */
    ProjectAreasApi(final IApiService apiService) {
        projectAreasService = apiService.getProjectAreaService();
        contributorService = apiService.getContributorService();
    }

    public IProjectArea createProjectArea(final String projectAreaName, final String processId) {
        return projectAreasService.createProjectArea(projectAreaName, processId);
    }

    public IContributor findContributorByUserId(final String userId) {
        // Contributor lookup lives on this class even though it is served by the contributor
        // service, not the project areas service.
        return contributorService.findContributorByUserId(userId);
    }

    public IContributor[] getAdministrators(final IProcessAreaHandle processAreaHandle) {
        // The service already returns an array, which is handed back as is without copying.
        return contributorService.getAdministrators(processAreaHandle);
    }

    public IContributor[] getMembers(final IProcessArea processArea) {
        return contributorService.getMembers(processArea);
    }

    public IProjectArea getProjectAreaByHandle(final IProjectAreaHandle projectAreaHandle) {
        return projectAreasService.getProjectAreaByHandle(projectAreaHandle);
    }

    public IProjectArea getProjectAreaByName(final String projectAreaName) {
        return projectAreasService.getProjectAreaByName(projectAreaName);
    }

    public IRole[] getProjectAreaRoles(final IProjectArea projectArea) {
        return projectAreasService.getProjectAreaRoles(projectArea);
    }

    public IProjectArea[] getProjectAreas() {
        final Collection<IProjectArea> projectAreaCollection = projectAreasService.getProjectAreas();

        // Copies the service's collection into an array in its iteration order. No project areas
        // gives an array of length 0.
        return projectAreaCollection.toArray(new IProjectArea[projectAreaCollection.size()]);
    }

    public IProjectArea[] getProjectAreasByHandle(final IProjectAreaHandle[] projectAreaHandles) {
        // Arrays.asList wraps the handle array as a fixed-size view without copying. A null array
        // throws NullPointerException before the service is reached.
        final List<IProjectAreaHandle> handlesCollection = Arrays.asList(projectAreaHandles);
        final Collection<IProjectArea> areasCollection = projectAreasService.getProjectAreasByHandle(handlesCollection);

        return areasCollection.toArray(new IProjectArea[areasCollection.size()]);
    }

    public IRole getRoleByName(final IProjectArea projectArea, final String roleId) {
        // The roleId argument is passed unchanged as the lookup key to getRoleByName.
        return projectAreasService.getRoleByName(projectArea, roleId);
    }

    public IProjectArea reloadProjectArea(final IProjectAreaHandle projectAreaHandle) {
        // Identical to getProjectAreaByHandle; it exists only as a second name for that call.
        return getProjectAreaByHandle(projectAreaHandle);
    }

    public IProjectArea saveProjectArea(final IProjectArea projectAreaCopy) {
        // Returns the project area the service gives back after saving, rather than the object
        // that was passed in.
        return projectAreasService.saveProjectArea(projectAreaCopy);
    }

}
