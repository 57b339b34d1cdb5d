package de.welvenor.rtc.common.api.facade;

import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.util.List;

/**
 * This class provides features to read, create or remove RTC links.
 */
public interface IReferencesService
{
  /**
   * Create a traced (backlink) link from the WorkItem to a changeset.
   * @param changeSetHandle Target changeset.
   * @param workItem Source workitem.
   * @return The modified work item, or null if something went wrong.
   */
  public IWorkItem createChangeSetLink (IChangeSetHandle changeSetHandle, IWorkItem workItem);

  /**
   * Creates simply a link on a workitem. Must be committed afterwards.
   * @param linkTypeId The LinkType id, see ILinkTypeService.INSTANCE.getAsString. Usually something like com.ibm.team.workitem.linktype.xxxx
   * @param workItem The workitem to be linked
   * @param workItemLink_target The target WorkItem.
   */
  public void createLink (String linkTypeId, IWorkItem workItem, IWorkItem workItemLink_target);

  /**
   * Creates a link between two work items and saves both of them.
   * @param targetItem The source work item.
   * @param endPoint The link type.
   * @param oppositeItem The target work item.
   * @return The modified opposite work item, or null if something went wrong.
   */
  public IWorkItem createReference (IWorkItem targetItem, IEndPointDescriptor endPoint, IWorkItem oppositeItem);

  /**
   * Creates a link between two work items and saves both of them.
   * @param targetItem The source work item.
   * @param endPointId The link type Id.
   * @param oppositeItem The target work item.
   * @return The modified opposite work item, or null if something went wrong.
   */
  public IWorkItem createReference (IWorkItem targetItem, String endPointId, IWorkItem oppositeItem);

  /**
   * Creates a link between two work items and saves the target item.
   * @param targetItem The source work item.
   * @param endPoint The link type.
   * @param oppositeItem The target work item.
   * @return The modified opposite work item, or null if something went wrong.
   */
  public IWorkItem createReferenceAndCommitSync (IWorkItem targetItem, IEndPointDescriptor endPoint, IWorkItem oppositeItem);

  /**
   * Creates a link between two work items and saves the target item.
   * @param targetItem The source work item.
   * @param endPointId The link type Id.
   * @param oppositeItem The target work item.
   * @return The modified opposite work item, or null if something went wrong.
   */
  public IWorkItem createReferenceAndCommitSync (IWorkItem targetItem, String endPointId, IWorkItem oppositeItem);

  /**
   * Creates multiple links between two work items and saves both work items.
   * @param targetItem The source work item.
   * @param endPoints The link types.
   * @param oppositeItem The target work item.
   * @return The modified opposite work item, or null if something went wrong.
   */
  public IWorkItem createReferences (IWorkItem targetItem, IEndPointDescriptor[] endPoints, IWorkItem oppositeItem);

  /**
   * Creates multiple links between two work items and saves both of them.
   * @param targetItem The source work item.
   * @param endPointIds The link type Ids.
   * @param oppositeItem The target work item.
   * @return
   */
  public IWorkItem createReferences (IWorkItem targetItem, String[] endPointIds, IWorkItem oppositeItem);

  /**
   * Creates multiple links between two work items and saves the target item.
   * @param targetItem The source work item.
   * @param endPoints The link types.
   * @param oppositeItem The target work item.
   * @return The modified opposite work item, or null if something went wrong.
   */
  public IWorkItem createReferencesAndCommit (IWorkItem targetItem, IEndPointDescriptor[] endPoints, IWorkItem oppositeItem);

  /**
   * Creates multiple links between two work items and saves the target item.
   * @param targetItem The source work item.
   * @param endPointIds The link type Ids.
   * @param oppositeItem The target work item.
   * @return
   */
  public IWorkItem createReferencesAndCommit (IWorkItem targetItem, String[] endPointIds, IWorkItem oppositeItem);

  /**
   * Gets all ChangeSets from given WorkItem.
   * @param workitem The work item.
   * @return
   */
  public List<IChangeSet> getChangeSets (IWorkItem workitem);

  /**
   * Gets a link type by Id.
   * @param linkTypeId
   * @return
   */
  public ILinkType getLinkType (String linkTypeId);

  /**
   * Get opposite end point descriptor.
   * @param endPoint The endpoint id.
   * @return
   */
  public IEndPointDescriptor getOppositeEndPointDescriptor (IEndPointDescriptor endPoint);

  /**
   * Get opposite end point descriptor.
   * @param endPoints The endpoint ids.
   * @return
   */
  public IEndPointDescriptor[] getOppositeEndPointDescriptors (IEndPointDescriptor[] endPoints);

  /**
   * Gets the auditable from a reference.
   * @param endPoint The reference.
   * @return
   */
  public IAuditable getReferencedAuditable (IReference endPoint);

  /**
   * Gets all referenced Auditables from WorkItem by the given endpoint Ids.
   * @param workitem The source WorkItem.
   * @param targetEndPoint The endpoint descriptor.
   * @return
   */
  public List<IAuditable> getReferencedAuditables (IWorkItem workitem, IEndPointDescriptor targetEndPoint);

  /**
   * Gets all referenced Auditables from WorkItem by the given endpoint Ids.
   * @param workitem The source WorkItem.
   * @param targetEndPointId The endpoint Id.
   * @return
   */
  public List<IAuditable> getReferencedAuditables (IWorkItem workitem, String targetEndPointId);

  /**
   * Gets all referenced EndPoints from a WorkItem.
   * @param workitem The source WorkItem.
   * @return
   */
  public List<IEndPointDescriptor> getReferencedEndPoints (IWorkItem workitem);

  /**
   * Gets the WorkItem from a reference.
   * @param endPoint The reference.
   * @return
   */
  public IWorkItem getReferencedWorkItem (IReference endPoint);

  /**
   * Gets all referenced WorkItems from WorkItem by the given endpoint Ids.
   * @param workitem The source WorkItem.
   * @param endPoint The endpoint descriptor.
   * @return
   */
  public List<IWorkItem> getReferencedWorkItems (IWorkItem workitem, IEndPointDescriptor endPoint);

  /**
   * Gets all referenced WorkItems from WorkItem by the given endpoint Ids.
   * @param workitem The source WorkItem.
   * @param unresolvedEndPointId The endpoint Id.
   * @return
   */
  public List<IWorkItem> getReferencedWorkItems (IWorkItem workitem, String unresolvedEndPointId);

  /**
   * Gets all EndPointIds from WorkItem with the given resolvedId.
   * @param workitem The source WorkItem.
   * @param endPoint The endpoint descriptor.
   * @return
   */
  public List<IReference> getReferences (IWorkItem workitem, IEndPointDescriptor endPoint);

  /**
   * Gets all EndPointIds from WorkItem with the given resolvedId.
   * @param workitem The source WorkItem.
   * @param endPointId The endpoint Id.
   * @return
   */
  public List<IReference> getReferences (IWorkItem workitem, String endPointId);

  /**
   * Get source endpoint descriptor.
   * @param linkTypeId The link type Id.
   * @return
   */
  public IEndPointDescriptor getSourceEndPointDescriptor (String linkTypeId);

  /**
   * Get target endpoint descriptor.
   * @param linkTypeId The link type Id.
   * @return
   */
  public IEndPointDescriptor getTargetEndPointDescriptor (String linkTypeId);

  /**
   * Gets an indicator whether a link is a calm link.
   * @param endPoint The endpoint descriptor.
   * @return
   */
  public boolean isCalmLink (IEndPointDescriptor endPoint);

  /**
   * Gets an indicator whether a link is a calm link.
   * @param endPointId The endpoint Id.
   * @return
   */
  public boolean isCalmLink (String endPointId);

  /**
   * Gets an indicator whether a link is symmetric.
   * @param endPoint The endpoint descriptor.
   * @return
   */
  public boolean isSymmetricLink (IEndPointDescriptor endPoint);

  /**
   * Gets an indicator whether a link is symmetric.
   * @param linkTypeId The link type Id.
   * @return
   */
  public boolean isSymmetricLink (String linkTypeId);

  /**
   * Removes an existing link and saves both existing WorkItems.
   * @param link
   */
  public void removeReference (IReference link);

  /**
   * Removes an existing link and saves both existing WorkItems.
   * @param targetItem The source work item.
   * @param endPoint The link type.
   * @param oppositeItem The target work item.
   */
  public void removeReference (IWorkItem targetItem, IEndPointDescriptor endPoint, IWorkItem oppositeItem);

  /**
   * Removes an existing link and saves the target WorkItem.
   * @param targetItem The source work item.
   * @param endPoint The link type.
   * @param oppositeItem The target work item.
   */
  public void removeReferenceAndCommit (IWorkItem targetItem, IEndPointDescriptor endPoint, IWorkItem oppositeItem);
}
