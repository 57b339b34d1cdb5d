package de.welvenor.rtc.api.javascript.v1;

import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IIterationTypeHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;

import de.welvenor.rtc.common.api.ApiServiceException;
import de.welvenor.rtc.common.api.facade.IApiService;
import de.welvenor.rtc.common.api.facade.IProjectAreasService;
import de.welvenor.rtc.common.api.facade.ITimelinesService;

import java.util.Date;

/**
 * The Timelines API provides methods to analyze and manipulate time lines
 * as well as set up iteration structures (hierarchies) within the context of a project area.
 */
public class TimelinesApi {

    /**
     * Both services are taken from the API service once in the constructor.
     */
    private final ITimelinesService timelinesService;
    private final IProjectAreasService projectAreasService;

    TimelinesApi(IApiService apiService) {
        this.timelinesService = apiService.getTimelinesService();
        this.projectAreasService = apiService.getProjectAreaService();
    }

    /**
     * This creates a new child iteration inside a parent iteration.
     *
     * @param parentIteration The parent iteration.
     * @param id              The id of new iteration.
     * @param name            The name of the new iteration.
     * @param iterationType   The type of the new iteration.
     * @param startDate       The start date of the iteration.
     * @param endDate         The end date of the iteration.
     * @return The new iteration that was created.
     */
    public IIteration createChildIteration(IIteration parentIteration, String id, String name, IIterationTypeHandle iterationType, Date startDate, Date endDate) {
        // Calls the same service method name as createIteration. The overload that runs is chosen
        // at compile time from the static type of the first argument: IIteration here,
        // IDevelopmentLine there.
        return this.timelinesService.createIteration(parentIteration, id, name, iterationType, startDate, endDate);
    }

    /**
     * Creates a new development line.
     *
     * @param projectArea The project area where the development line should be created.
     * @param id          The id of the development line.
     * @param name        The name of the new development line.
     * @param startDate   The start date of the new development line.
     * @param endDate     The end date of the new development line.
     * @return The new development line.
     * @throws ApiServiceException if the project area handle can not be resolved
     */
    public IDevelopmentLine createDevelopmentLine(IProjectAreaHandle projectArea, String id, String name, Date startDate, Date endDate) {
        // The handle is resolved first because the service takes a full IProjectArea. An
        // unresolvable handle ends in ApiServiceException before anything is created.
        IProjectArea area = this.projectAreasService.getProjectAreaByHandle(projectArea);
        if (area == null) {
            // The message carries no details of the handle, only that resolution failed.
            throw new ApiServiceException("Failed to resolve project area handle!");
        }
        return this.timelinesService.createDevelopmentLine(area, id, name, startDate, endDate);
    }

    /**
     * This creates a new iteration inside a development line.
     *
     * @param developmentLine The development line where the iteration should get created.
     * @param id              The id of new iteration.
     * @param name            The name of the new iteration.
     * @param iterationType   The type of the new iteration.
     * @param startDate       The start date of the iteration.
     * @param endDate         The end date of the iteration.
     * @return The new iteration that was created.
     */
    public IIteration createIteration(IDevelopmentLine developmentLine, String id, String name, IIterationTypeHandle iterationType, Date startDate, Date endDate) {
        // Same service call as createChildIteration, but the IDevelopmentLine overload is chosen,
        // so the parent is the development line itself rather than an iteration.
        return this.timelinesService.createIteration(developmentLine, id, name, iterationType, startDate, endDate);
    }

    /**
     * Returns the iterations of an iteration.
     *
     * @param iterationHandle  The iteration to find children for.
     * @param includeArchived True if archived iterations should be returned with.
     * @return The children of the iteration.
     */
    public IIteration[] getChildIterations(IIterationHandle iterationHandle, boolean includeArchived) {
        // Child iterations are what the service calls iterations of an iteration; includeArchived
        // is passed through unchanged.
        return this.timelinesService.getIterationsOfIteration(iterationHandle, includeArchived);
    }

    /**
     * This returns a development line for the given handle.
     *
     * @param developmentLineHandle The handle of a development line.
     * @return The development line for the given handle.
     */
    public IDevelopmentLine getDevelopmentLineByHandle(IDevelopmentLineHandle developmentLineHandle) {
        // Unlike createDevelopmentLine, there is no resolution check here; the service result is
        // returned as is.
        return this.timelinesService.getDevelopmentLineByHandle(developmentLineHandle);
    }

    /**
     * This returns a development line with the given id and project area.
     *
     * @param projectArea      The project area which contains the development line.
     * @param id               The id of the development line that should be returned.
     * @param includeArchived True if archived development line should be returned with.
     * @return The development line.
     */
    public IDevelopmentLine getDevelopmentLineById(IProjectAreaHandle projectArea, String id, boolean includeArchived) {
        // Takes a handle rather than a resolved area, so no lookup through the project area
        // service happens here.
        return this.timelinesService.getDevelopmentLineById(projectArea, id, includeArchived);
    }

    /**
     * This returns a development line with the given name and project area.
     *
     * @param projectArea      The project area which contains the development line.
     * @param name             The name of the development line that should be returned.
     * @param includeArchived True if archived development line should be returned with.
     * @return The development line.
     */
    public IDevelopmentLine getDevelopmentLineByName(IProjectAreaHandle projectArea, String name, boolean includeArchived) {
        return this.timelinesService.getDevelopmentLineByName(projectArea, name, includeArchived);
    }

    /**
     * This returns a list of development lines for the given project area.
     *
     * @param projectArea      The project area to search for development lines.
     * @param includeArchived True if archived development line should be returned with.
     * @return The development lines for this project area.
     */
    public IDevelopmentLine[] getDevelopmentLines(IProjectAreaHandle projectArea, boolean includeArchived) {
        return this.timelinesService.getDevelopmentLines(projectArea, includeArchived);
    }

    /**
     * This returns a list of development lines for the given handles.
     *
     * @param developmentLineHandles The handles from the development lines.
     * @return The list of development lines.
     */
    public IDevelopmentLine[] getDevelopmentLinesByHandle(IDevelopmentLineHandle[] developmentLineHandles) {
        // The handle array goes to the service as is. Unlike TeamAreasApi, no list conversion
        // happens here.
        return this.timelinesService.getDevelopmentLinesByHandle(developmentLineHandles);
    }

    /**
     * This returns an iteration for the given handle.
     *
     * @param iterationHandle The handle of the iteration to get.
     * @return The iteration.
     */
    public IIteration getIterationByHandle(IIterationHandle iterationHandle) {
        return this.timelinesService.getIterationByHandle(iterationHandle);
    }

    /**
     * This returns an iteration whose hierarchical id and containing project area have been specified.
     *
     * @param projectArea      The containing project area.
     * @param id               The hierarchical id of the iteration to fetch.
     * @param includeArchived True if archived iterations should be returned with.
     * @return The iteration with the given hierarchical id.
     */
    public IIteration getIterationByHierarchicalId(IProjectAreaHandle projectArea, String id, boolean includeArchived) {
        // The hierarchical id is passed to the service unchanged; its path parts are not split or
        // checked here.
        return this.timelinesService.getIterationByHierarchicalId(projectArea, id, includeArchived);
    }

    /**
     * This returns an iteration whose hierarchical name and containing project area have been specified.
     *
     * @param projectArea      The containing project area.
     * @param name             The hierarchical name of the iteration to fetch.
     * @param includeArchived True if archived iterations should be returned with.
     * @return The iteration with the given hierarchical name.
     */
    public IIteration getIterationByHierarchicalName(IProjectAreaHandle projectArea, String name, boolean includeArchived) {
        return this.timelinesService.getIterationByHierarchicalName(projectArea, name, includeArchived);
    }

    /**
     * This returns a list of iterations for the handles.
     *
     * @param iterationHandles The handles of the iteration to fetch.
     * @return The list of iterations.
     */
    public IIteration[] getIterationsByHandle(IIterationHandle[] iterationHandles) {
        return this.timelinesService.getIterationsByHandle(iterationHandles);
    }

    /**
     * This returns the root iterations which are contained in the given development line.
     *
     * @param developmentLine  The development line to search in.
     * @param includeArchived True if archived iterations should be returned with.
     * @return The root iterations which are contained in the given development line.
     */
    public IIteration[] getRootIterations(IDevelopmentLineHandle developmentLine, boolean includeArchived) {
        // Root iterations are what the service calls iterations of a development line. The
        // iterations below them come from getChildIterations.
        return this.timelinesService.getIterationsOfDevelopmentLine(developmentLine, includeArchived);
    }

    /**
     * Resolves the passed development line handle.
     *
     * @param developmentLineHandle the handle from the development line
     * @return the reloaded development line
     */
    public IDevelopmentLine reloadDevelopmentLine(IDevelopmentLineHandle developmentLineHandle) {
        // Identical to getDevelopmentLineByHandle, so changing that method changes this one.
        return this.getDevelopmentLineByHandle(developmentLineHandle);
    }

    /**
     * Resolves the iteration handle.
     *
     * @param iterationHandle the iteration handle
     * @return the reloaded iteration
     */
    public IIteration reloadIteration(IIterationHandle iterationHandle) {
        // Identical to getIterationByHandle, so changing that method changes this one.
        return this.getIterationByHandle(iterationHandle);
    }
}
