/*
 * Declares work item operations: type lookup per project area, creation, working copies, reload,
 * save and commit, tagging, removal, lookup by numeric id and URI creation. Judging by the
 * signatures, a work item from createWorkItem or getWorkingCopy is changed and then handed to
 * commitWorkItem or one of the save methods. Each of these returns the resulting work item.
 */
package de.welvenor.rtc.api.facade;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemReferences;
import com.ibm.team.workitem.common.model.IWorkItemType;

import java.net.URI;
import java.util.Collection;

import javax.annotation.CheckForNull;

public interface IWorkItemsService {

  /**
   * May return null when the project area has no type with that id.
   */
  public abstract @CheckForNull IWorkItemType getWorkItemType(IProjectAreaHandle pa, String workItemTypeId);

  public abstract Collection<IWorkItemType> getWorkItemTypes(IProjectAreaHandle pa);

  public abstract IWorkItem getWorkingCopy(IWorkItem originalWorkItem);

  public abstract IWorkItem reloadWorkItem(IWorkItem workItem);

  /**
   * The references container and summary are both nullable here and in saveWorkItem.
   * saveWorkItemAndUpdateBacklinks, by contrast, requires a summary.
   */
  public abstract IWorkItem commitWorkItem(IWorkItem workItem, @CheckForNull IWorkItemReferences referencesContainer, @CheckForNull String summary);

  public abstract IWorkItem createWorkItem(IWorkItemType workItemType);

  public abstract IWorkItem saveWorkItem(IWorkItem workItem, @CheckForNull IWorkItemReferences referenceContainer, @CheckForNull String summary);

  public abstract IWorkItem saveWorkItemAndUpdateBacklinks(IWorkItem workItem, @CheckForNull IWorkItemReferences referenceContainer, String summary);

  public abstract IWorkItem changeWorkItemType(IWorkItem workItem, IWorkItemType newWorkItemType);

  /**
   * The three tag methods take the tag by name and report the outcome as a boolean.
   */
  public abstract boolean hasTag(IWorkItem workItem, String tagName);

  public abstract boolean setTag(IWorkItem workItem, String tagName);

  public abstract boolean removeTag(IWorkItem workItem, String tagName);

  /**
   * Both id-based methods may return null, as their annotations allow.
   */
  public abstract @CheckForNull IWorkItem getWorkItemById(int workItemId);

  public abstract void removeWorkItem(IWorkItemHandle workItemHandle);

  public abstract @CheckForNull URI createWorkItemUri(int workItemId);

}
