package de.welvenor.rtc.common.api.facade;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemReferences;
import com.ibm.team.workitem.common.model.IWorkItemType;

import java.net.URI;
import java.util.Collection;

/**
 * Facade for all work item related operations.
 */
public interface IWorkItemsService {
	/**
	 * Gets a work item by its id.
	 * 
	 * @param workItemId - The identifier of the work item.
	 * @return A work item with the given id. Null, if it was not found, or the user does not have enough access for reading it.
	 */
	IWorkItem getWorkItemById(int workItemId);
	
	/**
	 * Creates an URI to a work item by using its identifier.<br/>
	 * 
	 * @param workItemId - The identifier of the work item.
	 * @return A link to the given work item as URI.
	 * 
	 * @see getWorkItemById
	 */
	URI createWorkItemUri(int workItemId);
	
	/**
	 * Gets all work item types of a project area.
	 * 
	 * @param projectAreaHandle - The project area to fetch the types for.
	 * @return A collection of all available work item types. Never null, but can be empty (e.g. when missing rights).
	 * 
	 * @see getWorkItemType
	 * 
	 */
	Collection<IWorkItemType> getWorkItemTypes(IProjectAreaHandle projectAreaHandle);

	/**
	 * Gets the work item type by project area and id. The project area can be fetched, too
	 * (e.g. if it has not been loaded yet).
	 * 
	 * @param projectAreaHandle - The project area the type must exist in.
	 * @param id - The id of the work item type to retrieve (e.g. com.ibm.team.apt.workItemType.defect).
	 * @return The work item type. Must never be null or empty.
	 * 
	 * @see getWorkItemTypes
	 * 
	 */
	IWorkItemType getWorkItemType(IProjectAreaHandle projectAreaHandle, String id);
	
	/**
	 * Creates a new work item of a work item type.<br/>
	 * It must be fetched by using its project area, because else it will be null.
	 *
	 * @param workItemType - the work item type to create the work-item of.  
	 * @return The newly created work item.
	 * 
	 * @see <code>getWorkItemType</code>
	 * @see <code>getWorkItemTypes</code>
	 */
	IWorkItem createWorkItem(IWorkItemType workItemType);
	
	/**
	 * Saves the work item and returns the saved one.<br/>
	 * 
	 * Must be fetched first, then can be saved and is returned with the processed attributes.<br/>
	 * 
	 * WARNING: Setting attributes is not possible out of QVT. The IDynamicAttributeHelper must be used for that.<br/>
	 * WARNING: Do not query a save out of QVT code, it might not be executed immediately. Schedule a delayed save command instead.
	 * 
	 * @param workingCopy - The work item to save.
	 * @param references - The references that contain the work items' attachments.
	 * @param workflowAction - The workflow action to run, or null.
	 * @return The saved work item.
	 * 
	 * @see <code>commitWorkItem</code>
	 * @see <code>saveWorkItemAndUpdateBacklinks</code>.
	 * @see <code>saveWorkItemWithSaveParams</code>.
	 */
	IWorkItem saveWorkItem(IWorkItem workingCopy, IWorkItemReferences references, String workflowAction);
	
	/**
	 * Saves the work item with some save parameters and returns the saved one.<br/>
	 * 
	 * If a workflow assignment shall be done out of an rest service, it does not work with the normal save action.<br/>
	 * To make it working, the save parameters are required (e.g. setting FixedResults to true or using a Forward action).<br/>
	 * 
	 * @param workItem - The work item to save.
	 * @param references - The references that contain the work items' attachments.
	 * @param workflowAction - The workflow action to run, or null.
	 * @param saveParameters - The parameters to used when saving. Every even element is a name (e.g. FixedResult) and every odd element is its associated value.
	 * @return The saved work item, or null if not saved.
	 * 
	 * @see <code>commitWorkItem</code>
	 * @see <code>saveWorkItem</code>.
	 */	 
	IWorkItem saveWorkItemWithSaveParams(IWorkItem workItem, IWorkItemReferences references, String workflowAction, String[] saveParameters);
	
	/**
	 * Works like @link {@link #saveWorkItem(IWorkItem, IWorkItemReferences, String)},
	 * except that it also updates the backlinks of the involved tickets.
	 * 
	 * @param workItem - The ticket work item to save.
	 * @param references - The references to use.
	 * @param workflowAction - The workflow action to run, or null.
	 * @return The saved ticket type.
	 * 
	 * @see <code>saveWorkItem</code>.
	 */
	IWorkItem saveWorkItemAndUpdateBacklinks(IWorkItem workItem, IWorkItemReferences references, String workflowAction);
	
	/**
	 * Saves the work item and returns the saved one.<br/>
	 * 
	 * Must be fetched first, then can be saved and is returned with the processed attributes.<br/>
	 * 
	 * WARNING: Setting attributes is not possible out of QVT. The IDynamicAttributeHelper must be used for that.<br/>
	 * 
	 * @param workItem - The work item to save.
	 * @param references - The references that contain the work items' attachments.
	 * @param workflowAction - The workflow action to run, or null.
	 * @return The saved work item.
	 * 
	 * @see <code>getWorkingCopy</code>
	 * @see <code>saveWorkItem</code>
	 * @see <code>commitWorkItemAndUpdateBacklinks</code>.
	 */
	IWorkItem commitWorkItem(final IWorkItem workItem, final IWorkItemReferences references, final String workflowAction);
	
	/**
	 * Saves a work item synchronously. Returns the work item when the save is done.
	 * 
	 * Must be fetched first, then can be saved and is returned with the processed attributes.<br/>
	 * 
	 * WARNING: Setting attributes is not possible out of QVT. The IDynamicAttributeHelper must be used for that.<br/>
	 * 
	 * @param workItem - The work item to save.
	 * @param references - The references that contain the work items' attachments.
	 * @param workflowAction - The workflow action to run, or null.
	 * @return The saved work item.
	 * 
	 * @see <code>getWorkingCopy</code>
	 * @see <code>saveWorkItem</code>
	 * @see <code>commitWorkItemAndUpdateBacklinks</code>.
	 */
	IWorkItem commitWorkItemSync(IWorkItem workItem, IWorkItemReferences references, String workflowAction);

	/**
	 * Works like {@link #commitWorkItem(IWorkItem, IWorkItemReferences, String)} with additional save parameters.
	 */
	IWorkItem commitWorkItemWithSaveParams(IWorkItem workItem, IWorkItemReferences references, String workflowAction, String[] additionalSaveParameters);
	
	
	/**
	 * Works like @link {@link #commitWorkItem(IWorkItem, IWorkItemReferences, String)},
	 * except that it also updates the backlinks of the involved tickets.
	 * 
	 * @param workItem - The ticket work item to save.
	 * @param references - The references to use.
	 * @param workflowAction - The workflow action to run, or null.
	 * @return The saved ticket type.
	 * 
	 * @see <code>commitWorkItem</code>.
	 * @see <code>saveWorkItemAndUpdateBacklinks</code>.
	 */
	IWorkItem commitWorkItemAndUpdateBacklinks(IWorkItem workItem, IWorkItemReferences references, String workflowAction);
	
	/**
	 * Gets the working copy for the given work item.
	 * 
	 * The working copy can be passed to {@link #saveWorkItem(IWorkItem, IWorkItemReferences, String)} and returns the saved work item.
	 * 
	 * @param workItem - The work item to create the working copy from.
	 * @return The working copy.
	 * 
	 * @see <code>saveWorkItem</code>.
	 * @see <code>reloadWorkItem</code>.
	 */
	IWorkItem getWorkingCopy(IWorkItem workItem);
	
	/**
	 * Reloads the work item.
	 * 
	 * @param workItem - The work item to reload, containing its key (its id in a content version).
	 * @return The resolved ticket type.
	 * 
	 * @see <code>getWorkingCopy</code>.
	 * @see <code>saveWorkItem</code>.
	 */
	IWorkItem reloadWorkItem(IWorkItem workItem);
	
	/**
	 * Removes a work item from the server.<br/>
	 * 
	 * @param workItemHandle - The handle of the work item to remove.
	 */
	void removeWorkItem(IWorkItemHandle workItemHandle);
	
	/**
     * Changes the type of a {@link IWorkItem}. Currently changing the type of a work item is only allowed, if both processes (from and to of the type change) are the same.
     * 
     * @param workItem - The work item to change the type of
     * @param workItemType - The new {@link IWorkItemType}, should be the same instance as in the working copy, additionally the type must be from the same process
     * @return The modified and saved work item after the type change or null, if changing the type has not been committed because of errors
     */
    IWorkItem changeWorkItemType(IWorkItem workItem, IWorkItemType workItemType);
    
    /**
     * @see <code>changeWorkItemType(IWorkItem, IWorkItemType)</code> 
     * 
     * @param workItem - The work item to change the type of 
     * @param workItemTypeId - The id of the new {@link IWorkItemType}, additionally the type must be from the same process
     * @return The modified and saved work item after the type change or null, if changing the type has not been committed because of errors
     */
    IWorkItem changeWorkItemType(IWorkItem workItem, String workItemTypeId);

    /**
     * Sets a given tag on the work item, if it has not been set yet.
     * 
     * @param workItem - The work item to add the tag. 
     * @param tag - The tag to be set.
     * @return - true, when the tag could be added, false otherwise. For example, if the work item already contains the tag, nothing is done.
     * 
     * @see {@link #removeTag(IWorkItem, String)}
     * @see {@link #hasTag(IWorkItem, String)}
     */
    boolean setTag(IWorkItem workItem, String tag);
    
    /**
     * Removes a given tag from the work item, if it is there.
     * 
     * @param workItem - The work item to remove the tag.
     * @param tag - The tag to be removed.
     * @return true, when the tag has been removed. false, if the work item did not contain the tag, and nothing could be removed.
     * 
     * @see {@link #setTag(IWorkItem, String)}
     * @see {@link #hasTag(IWorkItem, String)}
     */
    boolean removeTag(IWorkItem workItem, String tag);
    
    /**
     * Checks, whether the given work item contains the specified tag.<br/>
     * 
     * The tag must match exactly, including the case.<br/>
     * 
     * The work item must have been loaded or queried completely, else the check fails.<br/>
     * 
     * @param workItem - The work item to check the tag at.
     * @param tag - The tag name to search (case sensitiv).
     * @return true, when the tag is available, otherwise false.
     * 
     * @see {@link #setTag(IWorkItem, String)}
     * @see {@link #removeTag(IWorkItem, String)}
     */
    boolean hasTag(IWorkItem workItem, String tag);
}
