package de.welvenor.rtc.common.api.facade;

import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IIterationType;
import com.ibm.team.process.common.IIterationTypeHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;

import java.util.Date;

/**
 * Facade for accessing timeline related entities.
 */
public interface ITimelinesService {
	/**
	 * Gets the development line with the given hierarchical id.
	 * 
	 * @param projectAreaHandle - The project area that contains the timeline.
	 * @param hierarchicalId - The hierarchical id to get the timeline for. Can be null or empty to retrieve the root timeline.
	 * @param includeArchived - Specifies, whether archived development lines should be included.
	 * @return The corresponding development line. Can be null or empty (as root).
	 * 
	 * @see getDevelopmentLineByHandle(IDevelopmentLineHandle)
	 * @see getDevelopmentLineByName
	 * @see getDevelopmentLines(IProjectAreaHandle, boolean)
	 */
	IDevelopmentLine getDevelopmentLineById(IProjectAreaHandle projectAreaHandle, String hierarchicalId, boolean includeArchived);
	
	/**
	 * Gets the development line with the given hierarchical name.
	 * 
	 * @param projectAreaHandle - The project area that contains the timeline.
	 * @param hierarchicalName - The hierarchical name to get the timeline for. Can not be null but empty, when the root timeline is used.
	 * @param includeArchived - Specifies, whether archived development lines should be included.
	 * @return The corresponding development line. Can be null or empty (as root).
	 * 
	 * @see getDevelopmentLineByHandle(IDevelopmentLineHandle)
	 * @see getDevelopmentLineById
	 * @see getDevelopmentLines(IProjectAreaHandle, boolean)
	 */
	IDevelopmentLine getDevelopmentLineByName(IProjectAreaHandle projectAreaHandle, String hierarchicalName, boolean includeArchived);
	
	/**
	 * Gets the development line for the given handle.
	 * 
	 * @param developmentLineHandle - The handle of the development line to retrieve.
	 * @return The corresponding development line, or null if not found.
	 * 
	 * @see getDevelopmentLinesByHandle
	 * @see getDevelopmentLineById
	 * @see getDevelopmentLineByName
	 */
	IDevelopmentLine getDevelopmentLineByHandle(IDevelopmentLineHandle developmentLineHandle);
	
	/**
	 * Gets the development lines with the given handles.
	 * 
	 * @param developmentLineHandle - The handles of the development lines to retrieve.
	 * @return The corresponding development lines, or null if not found.
	 * 
	 * @see getDevelopmentLineByHandle
	 * @see getDevelopmentLineById
	 * @see getDevelopmentLineByName
	 */
	IDevelopmentLine[] getDevelopmentLinesByHandle(IDevelopmentLineHandle[] developmentLineHandle);
	
	/**
	 * Gets the development lines available in a project.
	 * 
	 * @param projectAreaHandle - The project area that contains the timeline to fetch.
	 * @param includeArchived - Specifies, whether archived development lines should be included.
	 * @return An array of development lines. If null or empty, something went wrong, at least the root is always available.
	 * 
	 * @see getDevelopmentLineById
	 * @see getDevelopmentLineByName
	 */
	IDevelopmentLine[] getDevelopmentLines(IProjectAreaHandle projectAreaHandle, boolean includeArchived);
	
	/**
	 * Gets all iterations of a development line.
	 * 
	 * @param developmentLineHandle - The handle of the development line to fetch the iterations for.
	 * @param includeArchived - Specifies, whether archived iterations should be returned as well or not.
	 * @return An array of iterations. If none available, an empty array is returned (therefore the return value should be checked against null).
	 * 
	 * @see getIterationsOfIteration
	 * @see getIterationByHierarchicalId
	 * @see getIterationByHierarchicalName
	 */
	IIteration[] getIterationsOfDevelopmentLine(IDevelopmentLineHandle developmentLineHandle, boolean includeArchived);
	
	/**
	 * Gets all iterations of another iteration.
	 * 
	 * @param iterationHandle - The handle of the iteration to fetch the child iterations for.
	 * @param includeArchived - Specifies, whether archived iterations should be returned as well or not.
	 * @return An array of iterations. If none available, an empty array is returned (therefore the result value should be checked against null).
	 * 
	 * @see getIterationsOfDevelopmentLine
	 * @see getIterationByHierarchicalId
	 * @see getIterationByHierarchicalName
	 */
	IIteration[] getIterationsOfIteration(IIterationHandle iterationHandle, boolean includeArchived);
	
	/**
	 * Gets the iteration by its handle.
	 * 
	 * @param iterationHandle - The handle of the iteration to retrieve.
	 * @return The corresponding iteration.
	 * 
	 * @see getIterationsByHandle
	 * @see getIterationByHierarchicalId
	 * @see getIterationByHierarchicalName
	 */
	IIteration getIterationByHandle(IIterationHandle iterationHandle);
	
	/**
	 * Gets the iterations by their handle.
	 * 
	 * @param iterationHandles - The handles of the iterations to retrieve.
	 * @return The corresponding iterations.
	 * 
	 * @see getIterationByHandle
	 * @see getIterationByHierarchicalId
	 * @see getIterationByHierarchicalName
	 */
	IIteration[] getIterationsByHandle(IIterationHandle[] iterationHandles);
	
	/**
	 * Gets the iteration with the given hierarchical name. This supports deep hierarchies too
	 * (e.g. "Release 1.0/Milestone 1/Sprint 1").
	 * 
	 * @param projectAreaHandle - The project area that contains the iterations.
	 * @param hierarchicalName - The hierarchical name to search.
	 * @param includeArchived - Specifies, whether archived development lines and iterations should also be searched or not.
	 * @return The iteration with the given name, or null if not found.
	 * 
	 * @see getIterationByHierarchicalId
	 * @see getIterationByHandle
	 * @see getIterationsByHandle
	 */
	IIteration getIterationByHierarchicalName(IProjectAreaHandle projectAreaHandle, String hierarchicalName, boolean includeArchived);
	
	/**
	 * Gets the iteration with the given hierarchical id. This supports deep hierarchies too (e.g. "1.2.3").
	 * 
	 * @param projectAreaHandle - The project area that contains the iterations.
	 * @param hierarchicalId - The hierarchical id to search for.
	 * @param includeArchived - Specifies, whether archived development lines and iterations should also be searched or not.
	 * @return The iteration with the given id, or null if not found.
	 * 
	 * @see getIterationByHierarchicalName
	 * @see getIterationByHandle
	 * @see getIterationsByHandle
	 */
	IIteration getIterationByHierarchicalId(IProjectAreaHandle projectAreaHandle, String hierarchicalId, boolean includeArchived);
	
	/**
	 * Creates a new development line with the specified attributes and relation to the project.
	 * 
	 * @param project - The project area to create the development line for.
	 * @param id - The id of the timeline, cannot be empty or null.
	 * @param name - The name of the development line.
	 * @param startDate - The starting date of the development line.
	 * @param endDate - The ending date of the development line.
	 * @return The newly created development line.
	 * 
	 * @see createIteration(IDevelopmentLine, String, String, IIterationTypeHandle, Date, Date)
	 * @see createIteration(IIteration, String, String, IIterationTypeHandle, Date, Date) 
	 */
	IDevelopmentLine createDevelopmentLine(IProjectArea project, String id, String name, Date startDate, Date endDate);
	
	/**
	 * Creates a new iteration in the given development line, with the given type and start/end dates.
	 * 
	 * @param parent - The parent development line, cannot be null or empty.
	 * @param id - The id of the iteration, cannot be empty or null.
	 * @param name - The name of the iteration.
	 * @param iterationTypeHandle - The iteration type.
	 * @param startDate - The starting date of the iteration.
	 * @param endDate - The ending date of the iteration.
	 * @return The newly created iteration.
	 * 
	 * @see createDevelopmentLine
	 * @see createIteration
	 */
	IIteration createIteration(IDevelopmentLine parent, String id, String name, IIterationTypeHandle iterationTypeHandle, Date startDate, Date endDate);

	/**
	 * Creates a new iteration under another iteration, with the given type and start/end dates.
	 * 
	 * @param parent - The parent iteration, cannot be null or empty.
	 * @param id - The id of the iteration, cannot be empty or null.
	 * @param name - The name of the iteration.
	 * @param iterationTypeHandle - The iteration type.
	 * @param startDate - The starting date of the iteration.
	 * @param endDate - The ending date of the iteration.
	 * @return The newly created iteration.
	 * 
	 * @see createDevelopmentLine
	 * @see createIteration
	 */
	IIteration createIteration(IIteration parent, String id, String name, IIterationTypeHandle iterationTypeHandle, Date startDate, Date endDate);
	
	/**
	 * Gets all iteration types for a project area.
	 * 
	 * @param projectAreaHandle - The project area to fetch the types for.
	 * @return All available iteration types.
	 */
	IIterationType[] getIterationTypes(IProjectAreaHandle projectAreaHandle);
}
