package de.welvenor.rtc.api.facade;

import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;

import java.util.List;

import javax.annotation.CheckForNull;

/**
 * Team area creation and lookup. The create and save methods marked below make no RTC calls
 * themselves.
 */
public interface ITeamAreasService {

  /**
   * Creates a new team area in the project area.<br/>
   *
   * <b>ATTENTION: Does not perform RTC-Calls!</b>
   */
  public abstract ITeamArea createTeamArea(IProjectAreaHandle projectAreaHandle, String name);

  /**
   * Creates a new root team area in the project area.<br/>
   * Optional develop line can be provided.
   *
   * <b>ATTENTION: Does not perform RTC-Calls!</b>
   *
   * @param projectArea Parent project.
   * @param name Name of the root team area.
   * @param developmentLine Optional development line to be coupled with the team area.
   * @return New root team area.
   */
  public abstract ITeamArea createRootTeamArea(IProjectArea projectArea, String name, @CheckForNull IDevelopmentLine developmentLine);

  /**
   * Takes the parent as a resolved ITeamArea, whereas getChildTeamAreas takes only its handle.
   */
  public abstract ITeamArea createChildTeamArea(IProjectArea projectArea, String name, ITeamArea parentTeamArea);

  /**
   * <b>ATTENTION: Does not perform RTC-calls!</b>
   */
  public abstract ITeamArea saveTeamArea(ITeamArea team);

  /**
   * Resolves many handles in one call instead of one getTeamAreaByHandle per handle.
   */
  public abstract List<ITeamArea> getTeamAreasByHandle(List<ITeamAreaHandle> teamAreas);

  /**
   * <b>ATTENTION: Does not perform RTC-Calls!</b>
   */
  public abstract ITeamArea[] saveTeamArea(@CheckForNull IProjectArea parentProjectArea, ITeamArea[] projectAreas);

  public abstract List<ITeamArea> getRootTeamAreas(IProjectArea projectArea);

  public abstract List<ITeamArea> getChildTeamAreas(IProjectArea projectArea, ITeamAreaHandle parent);

  /**
   * May return null, unlike the list lookups, which return collections.
   */
  public abstract @CheckForNull ITeamArea getTeamAreaByHandle(ITeamAreaHandle teamAreaHandle);

  /**
   * Returns a list because several team areas may share one name.
   */
  public abstract List<ITeamArea> getTeamAreaByName(IProjectArea projectArea, String name);

  public abstract ITeamArea getTeamAreaByHierarchicalName(IProjectArea projectArea, String hierarchicalName);

  public abstract ITeamArea getTeamAreaByHierarchicalName(String hierarchicalName);

}
