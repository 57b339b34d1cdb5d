package de.welvenor.rtc.api.facade;

import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IIterationType;
import com.ibm.team.process.common.IIterationTypeHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;

import java.util.Date;

import javax.annotation.CheckForNull;

/**
 * Development lines and iterations. The create methods marked below make no RTC calls themselves.
 */
public interface ITimelinesService {

  /**
   * Creates a new development line.<br/>
   *
   * <b>ATTENTION: Does not perform RTC-Calls!</b>
   */
  public abstract IDevelopmentLine createDevelopmentLine(IProjectArea projectArea, String systemName, String displayName, @CheckForNull Date starDate, @CheckForNull Date endDate);

  /**
   * Creates a new first level iteration.<br/>
   *
   * <b>ATTENTION: Does not perform RTC-Calls!</b>
   */
  public abstract IIteration createIteration(IDevelopmentLine developmentLine, String systemName, String displayName, @CheckForNull IIterationTypeHandle type, @CheckForNull Date startDate, @CheckForNull Date endDate);

  /**
   * Creates a new sub iteration to the parent iteration.<br/>
   *
   * <b>ATTENTION: Does not perform RTC-Calls!</b>
   */
  public abstract IIteration createIteration(IIteration parentIteration, String systemName, String displayName, @CheckForNull IIterationTypeHandle type, @CheckForNull Date startDate, @CheckForNull Date endDate);

  /**
   * includeInactiveItems is passed through to decide whether inactive lines are listed too.
   */
  public abstract IDevelopmentLine[] getDevelopmentLines(IProjectAreaHandle projectArea, boolean includeInactiveItems);

  /** @return will not return <code>null</code>. */
  public abstract IDevelopmentLine[] getDevelopmentLinesByHandle(IDevelopmentLineHandle[] devLineHandles);

  /**
   * May return null, unlike the array lookup above, which never does.
   */
  public abstract @CheckForNull IDevelopmentLine getDevelopmentLineByHandle(IDevelopmentLineHandle devLineHandle);

  /**
   * Returns only the iterations directly under the development line; use getIterationsOfIteration
   * for deeper levels.
   */
  public abstract IIteration[] getIterationsOfDevelopmentLine(IDevelopmentLineHandle devLineHandle, boolean includeInactiveItems);

  public abstract IIteration[] getIterationsOfIteration(IIterationHandle iterationHandle, boolean includeInactiveItems);

  public abstract IIterationType[] getIterationTypes(IProjectAreaHandle projectArea);

  /** @return will not return <code>null</code>. */
  public abstract IIteration[] getIterationsByHandle(IIterationHandle[] iterationHandles);

  public abstract @CheckForNull IIteration getIterationByHandle(IIterationHandle iterationHandle);

  /**
   * Looks up by name, whereas getDevelopmentLineById looks up by id; both may return null.
   */
  public abstract @CheckForNull IDevelopmentLine getDevelopmentLineByName(IProjectAreaHandle projectAreaHandle, String name, boolean includeInactiveItems);

  public abstract @CheckForNull IDevelopmentLine getDevelopmentLineById(IProjectAreaHandle projectAreaHandle, String id, boolean includeInactiveItems);

  /**
   * @param id hierarchical id of the iteration, e.g. 'Timeline 1/Parent Iteration/Child Iteration'.
   * @return the matching {@link IIteration}, or <code>null</code> if not found.
   */
  public abstract @CheckForNull IIteration getIterationByHierarchicalId(IProjectAreaHandle projectAreaHandle, String id, boolean includeInactiveItems);

  /**
   * @param name hierarchical name of the iteration, e.g. 'Timeline 1/Parent Iteration/Child Iteration'.
   * @return the matching {@link IIteration}, or <code>null</code> if not found.
   */
  public abstract @CheckForNull IIteration getIterationByHierarchicalName(IProjectAreaHandle projectAreaHandle, String name, boolean includeInactiveItems);
}
