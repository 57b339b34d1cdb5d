package de.welvenor.rtc.common.api.facade;

import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.workitem.common.model.IWorkItem;

/**
 * This class provides features to read change sets from SCM.
 */
public interface IScmService
{
  /**
   * Gets an array of file names from a change set.
   * @param changeSet The change set.
   * @return
   */
  public String[] getFileNamesAssociatedWithChangeSet (IChangeSet changeSet);

  /**
   * Gets an array of work items from a change set.
   * @param changeSet The change set.
   * @return
   */
  public IWorkItem[] getWorkItemsAssociatedWithChangeSet (IChangeSet changeSet);
}
