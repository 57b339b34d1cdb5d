package de.welvenor.rtc.common.api.facade;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessConfigurationData;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.IRole;
import com.ibm.team.process.service.IServerProcess;

import java.util.List;

/**
 * This interface provides features for project areas.
 */
public interface IProjectAreasService
{
  /**
   * Activates an operation on given process area.
   * @param processArea The process area.
   * @param role The role.
   * @param operationId The operation Id ("precondition" or "followup-action").
   * @param entityTypeId The operation it is enabled for.
   * @return
   */
  public IProcessArea activateOperation (IProcessArea processArea, IRole role, String operationId, String entityTypeId);

  /**
   * Creates a new project area.
   * @param projectAreaName The project area name.
   * @param processId The process definition Id.
   * @return
   */
  public IProjectArea createProjectArea (String projectAreaName, String processId);

  /**
   * Gets the process configuration data from a process area.
   * @param processAreaHandle The process area.
   * @param configurationId The configuration Id.
   * @return
   */
  public IProcessConfigurationData getProcessConfigurationData (IProcessArea processAreaHandle, String configurationId);

  /**
   * Gets the process specification from given process area.
   * @param processAreaHandle The process area.
   * @return
   */
  public String getProcessSpecification (IProcessArea processAreaHandle);

  /**
   * Gets a project area by handle.
   * @param projectAreaHandle The project area handle.
   * @return
   */
  public IProjectArea getProjectAreaByHandle (IProjectAreaHandle projectAreaHandle);

  /**
   * Gets a project area by name.
   * @param name The project area name.
   * @return
   */
  public IProjectArea getProjectAreaByName (String name);

  /**
   * Gets project area handles.
   * @return
   */
  public List<IProjectAreaHandle> getProjectAreaHandles ();

  /**
   * Gets roles of the given process area.
   * @param processArea The project area.
   * @return
   */
  public IRole[] getProjectAreaRoles (IProcessArea processArea);

  /**
   * Gets all project areas.
   * @return
   */
  public List<IProjectArea> getProjectAreas ();

  /**
   * Gets project areas by handle.
   * @param processAreaHandles The project area handles.
   * @return
   */
  public List<IProjectArea> getProjectAreasByHandle (List<IProjectAreaHandle> processAreaHandles);

  /**
   * Gets a role by role Id.
   * @param processArea The project area.
   * @param roleId The role Id.
   * @return
   */
  public IRole getRoleByName (IProcessArea processArea, String roleId);

  /**
   * Gets the server process.
   * @param processArea The project area.
   * @return
   */
  public IServerProcess getServerProcess (IProcessArea processArea);

  /**
   * Saves a process area.
   * @param processArea The process area.
   * @return
   */
  public IProjectArea saveProjectArea (IProjectArea processArea);

  /**
   * Sets a process specification to a project area.
   * @param processArea The project area.
   * @param processSpecification The process specification Id.
   * @return
   */
  public IProcessArea setProcessSpecification (IProcessArea processArea, String processSpecification);

  /**
   * Tells whether the workflow engine's node is enabled for an operation of a role.
   */
  public boolean isOperationActive (IProcessArea processArea, String operationTypePath, String entity, String roleId);
}
