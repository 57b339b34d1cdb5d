package de.welvenor.rtc.common.api.facade;

import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;

import java.util.List;

/**
 * Facade for accessing team areas within projects.
 */
public interface ITeamAreasService {
	/**
	 * Gets a team area by its handle.
	 * 
	 * @param teamAreaHandle - The handle to the team area to retrieve.
	 * @return The corresponding team area when found, null otherwise.
	 * 
	 * @see getTeamAreasByHandle
	 * @see getTeamAreaByHierarchicalName
	 */
	ITeamArea getTeamAreaByHandle(ITeamAreaHandle teamAreaHandle);
	
	/**
	 * Gets the team areas with the given handles.
	 * 
	 * @param teamAreaHandles - The handles of the team areas to retrieve.
	 * @return The corresponding team areas.
	 * 
	 * @see getTeamAreaByHandle
	 * @see getTeamAreaByHierarchicalName
	 */
	List<ITeamArea> getTeamAreasByHandle(List<ITeamAreaHandle> teamAreaHandles);
	
	/**
	 * Gets the children of the given parent team area or the root team areas, if parent is null.
	 * 
	 * @param projectArea - The project area of the team area.
	 * @param parentAreaHandle - The parent team area to retrieve the children for. If null, the root team area of the project is used.
	 * @return A list of found child team areas (correct hierarchy). If none is found, the list is empty.
	 * 
	 * @see getRootTeamAreas
	 */
	List<ITeamArea> getChildTeamAreas(IProjectArea projectArea, ITeamAreaHandle parentAreaHandle);
	
	/**
	 * Retrieves the root team areas for the project area (they do not have a parent).
	 * 
	 * @param projectArea - The project area to retrieve the root team areas for.
	 * @return A list of all top level team areas (without children). It can be empty, but not null.
	 * 
	 * @see getChildTeamAreas
	 */
	List<ITeamArea> getRootTeamAreas(IProjectArea projectArea);
	
	/**
	 * Gets the team area with the given hierarchical name.
	 * 
	 * @param hierarchicalName - The hierarchical name of the team area.
	 * @return The corresponding team area, or null if not found.
	 * 
	 * @see getTeamAreaByHandle
	 * @see getTeamAreasByHandle
	 * @see getTeamAreaByHierarchicalName(IProjectArea, String)
	 */
	ITeamArea getTeamAreaByHierarchicalName(String hierarchicalName);
	
	/**
	 * Gets the team area with the given hierarchical name.
	 * 
	 * @param projectHandle - The project area that contains the team area.
	 * @param hierarchicalName - The name of the team area with its project area hierarchy.
	 * @return The corresponding team area, or null if not found.
	 * 
	 * @see getTeamAreaByHandle
	 * @see getTeamAreasByHandle
	 * @see getTeamAreaByHierarchicalName(String)
	 */
	ITeamArea getTeamAreaByHierarchicalName(IProjectArea projectHandle, String hierarchicalName);
	
	/**
	 * Creates a root team area.
	 * 
	 * Otherwise a team area with the same hierarchical full path already exists.
	 * 
	 * @param projectArea - The project area of the team area.
	 * @param name - The plain name of the team area.(Not with the hierarchical path, only the name.)
	 * @param developmentLine - The optional development line.
	 * @return The newly created team area, already added to the project area and saved.
	 * 
	 * @see createChildTeamArea
	 * @see createTeamArea
	 */
	ITeamArea createRootTeamArea(IProjectArea projectArea, String name, IDevelopmentLine developmentLine);
	
	/**
	 * Creates a child team area.<br/>
	 * 
	 * Otherwise a team area with the same hierarchical full path already exists, and thisone can potentally not be added to this (some internal error).
	 * 
	 * @param projectArea - The project area of the team area.
	 * @param name - The plain name of the team area. (Not with the hierarchical path, only the name.)
	 * @param parent - The optional parent team area. Defines the development line, if supplied.
	 * @return The newly created team area, already added to the project area and parent (when supplied) and saved.
	 * 	
	 * @see createRootTeamArea
	 * @see createTeamArea
	 */
	ITeamArea createChildTeamArea(IProjectArea projectArea, String name, ITeamArea parent);
	
	/**
	 * Creates a team area with the next possible id.
	 * 
	 * @param projectAreaHandle - The handle on the project area of the team area.
	 * @param name - The name of the team area.
	 * @return The newly created team area, already added to the project area and saved.
	 * 
	 * @see createRootTeamArea
	 * @see createChildTeamArea
	 */
	ITeamArea createTeamArea(IProjectAreaHandle projectAreaHandle, String name);
	
	/**
	 * Saves a team area within the given project area.
	 * 
	 * @param projectArea - The project area that contains the team areas.
	 * @param teamAreas - The team areas to be saved.
	 * @return - The saved team areas with the new workingCopy elements.
	 * 
	 * @see getTeamAreaByHandle
	 * @see getRootTeamAreas
	 * @see getChildTeamAreas
	 * @see createTeamArea
	 * 
	 * @see saveTeamArea(ITeamArea)
	 */
	ITeamArea[] saveTeamArea(IProjectArea projectArea, ITeamArea[] teamAreas);
	
	/**
	 * Saves a team area within the given project area.
	 * 
	 * @param teamArea - The team area to save.
	 * @return - The saved team areas with the new workingCopy elements, necessary when processArea given by IProjectAreaHandle or attribute fails unvalidate.
	 * 
	 * @see getTeamAreaByHandle
	 * @see getRootTeamAreas
	 * @see getChildTeamAreas
	 * @see createTeamArea
	 * 
	 * @see saveTeamArea(IProjectArea, ITeamArea[])
	 */
	ITeamArea saveTeamArea(ITeamArea teamArea);
	
	/**
	 * Gets the team area for the given project, where name is the plain team area name.<br/>
	 * 
	 * @param projectArea - The project area that contains the team areas.
	 * @param name - The plain team area name.
	 * @return - a list of matching team areas (may be empty), null if no access.
	 * 
	 * @see getTeamAreaByHandle
	 * @see getTeamAreasByHandle
	 * @see getChildTeamAreas
	 * @see getRootTeamAreas
	 */
	List<ITeamArea> getTeamAreaByName(IProjectArea projectArea, String name);
}
