package de.welvenor.rtc.api.javascript.v1;

import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;

import de.welvenor.rtc.common.api.facade.IApiService;
import de.welvenor.rtc.common.api.facade.ITeamAreasService;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * The Team Areas API provides methods to analyze and manipulate team areas as well as
 * set up hierarchic trees of team areas.
 */
public class TeamAreasApi {

    /**
     * Taken from the API service once in the constructor.
     */
    private final ITeamAreasService teamAreasService;

    TeamAreasApi(IApiService apiService) {
        this.teamAreasService = apiService.getTeamAreasService();
    }

    /**
     * Creates a new child team area as a child of the passed parent team area.
     *
     * @param projectArea    the project area in which the team area will be set up
     * @param parentTeamArea the parent team area
     * @param teamAreaName   the name of the new team area, e.g. <em>Java team area</em>
     * @return the new team area
     */
    public ITeamArea createChildTeamArea(IProjectArea projectArea, ITeamArea parentTeamArea, String teamAreaName) {
        // The service expects the name before the parent, the reverse of this method's parameter
        // order.
        return this.teamAreasService.createChildTeamArea(projectArea, teamAreaName, parentTeamArea);
    }

    /**
     * Creates a new root team area as a child of the passed project area.
     *
     * @param projectArea     the target project area
     * @param teamAreaName    the name of the new root team area, e.g. <em>Java team area</em>
     * @param developmentLine the timeline of the new root team area
     * @return the new team area
     */
    public ITeamArea createRootTeamArea(IProjectArea projectArea, String teamAreaName, IDevelopmentLine developmentLine) {
        return this.teamAreasService.createRootTeamArea(projectArea, teamAreaName, developmentLine);
    }

    /**
     * @param projectArea          the target project area
     * @param parentTeamAreaHandle the parent team area element
     * @return the list of all children of the passed team area
     */
    public ITeamArea[] getChildTeamAreas(IProjectArea projectArea, ITeamAreaHandle parentTeamAreaHandle) {
        Collection<ITeamArea> teamAreas = this.teamAreasService.getChildTeamAreas(projectArea, parentTeamAreaHandle);
        // The array is sized to the collection so toArray fills it without reallocating. An empty
        // collection yields an empty array.
        return teamAreas.toArray(new ITeamArea[teamAreas.size()]);
    }

    /**
     * @param projectArea the target project area
     * @return the list of all root team areas of the passed project area
     */
    public ITeamArea[] getRootTeamAreas(IProjectArea projectArea) {
        Collection<ITeamArea> teamAreas = this.teamAreasService.getRootTeamAreas(projectArea);
        return teamAreas.toArray(new ITeamArea[teamAreas.size()]);
    }

    /**
     * @param teamAreaHandle the handle of a team area element
     * @return the team area resolved from the passed handle or NULL
     */
    public ITeamArea getTeamAreaByHandle(ITeamAreaHandle teamAreaHandle) {
        return this.teamAreasService.getTeamAreaByHandle(teamAreaHandle);
    }

    /**
     * @param hierarchicalName the hierarchical name, e.g. <em>YXZ/XYZ/Branch</em>
     * @return the team area resolved from the passed <em>hierarchical name</em> or NULL
     */
    public ITeamArea getTeamAreaByHierarchicalName(String hierarchicalName) {
        return this.teamAreasService.getTeamAreaByHierarchicalName(hierarchicalName);
    }

    /**
     * @param projectArea  the target project area
     * @param teamAreaName the name
     * @return the list of all team areas with the passed name
     */
    public ITeamArea[] getTeamAreaByName(IProjectArea projectArea, String teamAreaName) {
        Collection<ITeamArea> teamAreas = this.teamAreasService.getTeamAreaByName(projectArea, teamAreaName);
        // Returns an array because several team areas in the project area may share the same name.
        return teamAreas.toArray(new ITeamArea[teamAreas.size()]);
    }

    /**
     * Tries to resolve the passed handles.
     *
     * @param teamAreaHandles the array of handles
     * @return the list of resolved team areas
     */
    public ITeamArea[] getTeamAreasByHandle(ITeamAreaHandle[] teamAreaHandles) {
        // Arrays.asList wraps the array as a fixed-size list without copying it. A null array
        // throws NullPointerException here, before the service is called.
        List<ITeamAreaHandle> handles = Arrays.asList(teamAreaHandles);
        Collection<ITeamArea> teamAreas = this.teamAreasService.getTeamAreasByHandle(handles);
        return teamAreas.toArray(new ITeamArea[teamAreas.size()]);
    }

    /**
     * Resolves the passed team area handle.
     *
     * @param teamAreaHandle the handle of the team area
     * @return the up-to-date team area, or NULL if the handle could not be resolved to an element
     */
    public ITeamArea reloadTeamArea(ITeamAreaHandle teamAreaHandle) {
        // Identical to getTeamAreaByHandle, so any change to that method changes this one too.
        return this.getTeamAreaByHandle(teamAreaHandle);
    }

    /**
     * Stores the team area.
     *
     * @param teamAreaCopy the working copy of the team area
     * @return the up-to-date team area or NULL
     */
    public ITeamArea saveTeamArea(ITeamArea teamAreaCopy) {
        // The result comes from the service, not from the passed copy. Scripts that keep using the
        // copy do not see what the save returned.
        return this.teamAreasService.saveTeamArea(teamAreaCopy);
    }
}
