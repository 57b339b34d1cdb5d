package de.welvenor.rtc.api.javascript.v0;

import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemReferences;

import java.util.Collection;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Thin wrapper with no state of its own; every call is forwarded to the given IWorkItemService.
 */
@Deprecated
public class LinksHelper {

  private final IWorkItemService workItemService;

  public LinksHelper(IWorkItemService workItemService) {
    this.workItemService = workItemService;
  }

  /**
   * This convenience method adds a link to the workItem graph.
   * 
   * @param source the source workItem from where the link starts
   * @param sourceEndPoint the end point descriptor of the source work item
   * @param target the target work item where the link stops
   * @return an array with a source and a target work item reference object which represent the linked relationship
   *         between the two given workItems
   */
  @Nonnull
  public IWorkItemReferences[] add(IWorkItem source, IEndPointDescriptor sourceEndPoint, IWorkItem target) {
    // The content and order of the returned source and target references come from linkWorkItems;
    // nothing is added here.
    return workItemService.linkWorkItems(source, sourceEndPoint, target);
  }

  /**
   * This convenience method follows the work item relationship name and returns a single work item or null
   * 
   * @param source the source workItem from where the link starts
   * @param sourceEndPoint the end point descriptor of the source work item
   * @return the first target work item or null
   */
  @CheckForNull
  public IWorkItem follow(IWorkItem source, IEndPointDescriptor sourceEndPoint) {
    // Only the first element in the order the service returns is kept; other targets are dropped,
    // and no link gives null.
    var targetWorkItems = followAll(source, sourceEndPoint);
    // if the array is not empty get the first element and use it
    return targetWorkItems.length > 0 ? targetWorkItems[0] : null;
  }

  /**
   * This convenience method follows the work item relationship name and returns an array of work items
   * 
   * @param source the source workItem from where the link starts
   * @param sourceEndPoint the end point descriptor of the source work item
   * @return with result work items as an array
   */
  @Nonnull
  public IWorkItem[] followAll(IWorkItem source, IEndPointDescriptor sourceEndPoint) {
    Collection<IWorkItem> targetWorkItems = workItemService.getReferencedWorkItems(source, sourceEndPoint);
    // The array is presized so toArray fills it in place; no linked items give a zero-length
    // array, never null.
    var result = new IWorkItem[targetWorkItems.size()];
    return targetWorkItems.toArray(result);
  }

  /**
   * This convenience method follows the work item relationship name and returns references
   * 
   * @param source the source workItem from where the link starts
   * @param sourceEndPoint the end point descriptor of the source work item
   * @return with result references as an array
   */
  @Nonnull
  public IReference[] followReferences(IWorkItem source, IEndPointDescriptor sourceEndPoint) {
    Collection<IReference> references = workItemService.getReferences(source, sourceEndPoint);
    // Same pattern as followAll: an empty collection gives an empty array.
    var result = new IReference[references.size()];
    return references.toArray(result);
  }

}
