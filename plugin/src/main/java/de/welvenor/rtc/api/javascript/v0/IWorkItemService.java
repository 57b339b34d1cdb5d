package de.welvenor.rtc.api.javascript.v0;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.workitem.common.model.IAttachment;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.ICategoryHandle;
import com.ibm.team.workitem.common.model.ILiteral;
import com.ibm.team.workitem.common.model.IResolution;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemReferences;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.workflow.IStateGroup;
import com.ibm.team.workitem.common.workflow.IWorkflowAction;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;

import java.net.URI;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Service behind the script helpers. Most lookups take a project area handle so ids resolve per
 * project area; the overloads without one are deprecated. Results marked CheckForNull must be
 * checked by callers, and AttributesHelper routes all of its attribute, category, literal and list
 * lookups through this interface.
 */
@Deprecated
public interface IWorkItemService {
    /**
     * Sichert die übergebene IWorkItem-Implementierung in die TeamServer-Datenbank.
     * Ist comment nicht null, wird die übergebene Kommentartext zum WorkItem hinzugefügt.
     * 
     * @note Um Attribute zu setzen siehe IWorkItem.getAttribute(IAttribute) und IWorkItem.setValue(IAttribute, object)
     * 
     * @param workItem 		ist die Instanz, welche vorher mit getWorkingCopy() erstellt wurde
     * @param comment		Kommentar in Freitext, der an das Workitem angefügt wird. Kann auch null sein!
     */
    public void saveWorkItem(IWorkItem workItem, @CheckForNull IWorkItemReferences saved, @CheckForNull String comment);

    /**
     * Get the attachments of the given work item.
     *
     * @param workItem The work item whose attachments are requested.
     * @return the attachments of the work item
     */
    public Collection<IAttachment> getAttachments(IWorkItem workItem);

    /**
     * Creates a new URI pointing to an attachment.
     * @param attachmentId
     * @return URI or <code>null</code>
     */
    public URI createAttachmentURI(int attachmentId);
    
    /**
     * Creates a new URI pointing to a WorkItem.
     * @param workItemId 
     * @return URI or <code>null</code>
     */
    public URI createItemURI(int workItemId);

    /**
     * Creates a new attribute in the given project area.
     */
    public IAttribute createAttribute(IProjectAreaHandle projectAreaHandle, String identifier, String attributeType, String attributeName, boolean internal);

    /**
     * Creates a new work item of the given type.
     * 
     * @param workItemType
     * 
     */
    @Nonnull
    public IWorkItem createWorkItem(IWorkItemType workItemType);

    /**
     * Sucht ein passendes Projektbereichsobjekt für den Projektbereichnamen.
     */
    public IProjectArea findProjectAreaByName(String name);

    /**
     * Get the workitem object by id
     *
     * @param id      The item id
     * @return null or workitem object
     */
    @CheckForNull
    public IWorkItem findWorkItemById(int id);

    /**
     * Returns all work items that have attributeValue as value for the attribute with the ID attributeId.
     * 
     * @param attributeId
     * @param attributeValue
     * @param projectAreaHandle
     * @return
     */
    public Collection<IWorkItem> findWorkItemsByAttribute(String attributeId, Object attributeValue, IProjectAreaHandle projectAreaHandle);
    
    /**
     * Paged variant of the overload above. It takes the same pageNumber and pageSize as the other
     * paged finders in this interface, while the unpaged overload returns all matches.
     */
    public Collection<IWorkItem> findWorkItemsByAttribute(String attributeId, Object attributeValue, IProjectAreaHandle projectAreaHandle, int pageNumber, int pageSize);

    /**
     * Keys are attribute ids and values the expected values. It is paged the same way as the
     * single-attribute finder.
     */
    public Collection<IWorkItem> findWorkItemsByAttributes(Map<String, Object> attributeValues, IProjectAreaHandle projectAreaHandle, int pageNumber, int pageSize);

    /**
     * Returns all work items of the given workflow element. This returns false results if the workflow has been changed after this
     * workflow element has been selected.
     * 
     * @deprecated Use {@link #findWorkItemsByWorkflowElementId(String, IProjectAreaHandle)} instead. 
     * @param workflowElementId    The ID of the workflow element.
     * @return A collection of all found IWorkItem objects or an empty collection.
     */
    @Deprecated
    public Collection<IWorkItem> findWorkItemsByWorkflowElementId(String workflowElementId);
    
    /**
     * Returns all work items of the given workflow element. This returns false results if the workflow has been changed after this
     * workflow element has been selected.
     * 
     * @param workflowElementId
     * @param projectAreaArtHndl
     * @return
     */
    public Collection<IWorkItem> findWorkItemsByWorkflowElementId(String workflowElementId, IProjectAreaHandle projectAreaArtHndl);
    /**
     * Paged variant of the two-argument finder. The same caveat applies: results are wrong if the
     * workflow changed after the element was selected.
     */
    public Collection<IWorkItem> findWorkItemsByWorkflowElementId(String workflowElementId, IProjectAreaHandle projectAreaArtHndl, int pageNumber, int pageSize);

    
    /**
     * Returns all work items of the given work item type
     * 
     * @param workItemTypeId    typeID of the work item type
     * @param projectAreaArtHndl   The projectArea to consider
     * @return A collection of all found IWorkItem objects or an empty collection.
     */
    public Collection<IWorkItem> findWorkItemsByWorkItemTypeId(String workItemTypeId, IProjectAreaHandle projectAreaArtHndl);
    
    /**
     * Returns all work items of the given work item type for the provided pagination options
     * 
     * @param workItemTypeId    typeID of the work item type
     * @param projectAreaArtHndl   The projectArea to consider
     * @param pageNumber   starting page for the item retrieval
     * @param pageSize	how much items per page to consider
     * @return A collection of all found IWorkItem objects or an empty collection.
     */
    public Collection<IWorkItem> findWorkItemsByWorkItemTypeId(String workItemTypeId, IProjectAreaHandle projectAreaArtHndl, int pageNumber, int pageSize);


    
    
    /**
     * Return the action that moves the work item from one source to the given target state.
     * @param projectAreaHandle
     * @param workItemTypeId
     * @param sourceStateId The source state for which outgoing workflow actions shall be returned.
     * @param targetStateId
     * 
     * @return Workflow action object or null if no appropriate action was found.
     */
    @CheckForNull
    public Identifier<IWorkflowAction> getActionForTargetState(IProjectAreaHandle projectAreaHandle, String workItemTypeId, String sourceStateId, String targetStateId);

    /**
     * Returns the determined workitem category given by the Name of the category
     * 
     * @deprecated  Use {@link #getCategoryHandle(String, IProjectAreaHandle)} instead
     * @param categoryName Name of the category workitem category to be returned
     * @return ICategoryHandle
     */
    @Deprecated
    public ICategoryHandle getCategoryHandle(String categoryName);

    /**
     * Gives the categoryHandlerObject available for the project area.
     * 
     * @param categoryName  Name of the category workitem category to be returned
     * @param projectAreaHandle
     * @return ICategoryHandle
     */
    public ICategoryHandle getCategoryHandle(String categoryName, IProjectAreaHandle projectAreaHandle);

    /**
     * gets the Categoryobject using the Handle.
     * 
     * @param categoryHandle
     * @return
     */
    public ICategory getCategoryFromHandle(ICategoryHandle categoryHandle);

    /**
     * Returns the development lines of the given project
     * 
     * @return
     */
    public List<IDevelopmentLine> getDevelopmentLines(IProjectArea projectAreaArtHndl);

    /**
     * Returns all generated WorkItems
     * 
     * @deprecated  Use {@link #getGeneratedWorkItems(IWorkItem, IProjectAreaHandle)} instead.
     * @param workItem
     */
    @Deprecated
    public Collection<IWorkItem> getGeneratedWorkItems(IWorkItem workItem);
    
    /**
     * Returns all WorkItems generated from the given work item
     * 
     * @param workItem 
     * @param projectHandle
     * @return all workitems which are generated from workItem
     */
    public Collection<IWorkItem> getGeneratedWorkItems(IWorkItem workItem, IProjectAreaHandle projectHandle);
    
    /**
     * Returns the name of the workitem identifier of the generating workitem.
     * 
     * @param workItem
     * @return name of the workitem identifier of the generating workitem or null.
     */
    @CheckForNull
    public String getGeneratingWorkItemId(IWorkItem workItem);

    /**
     * Returns the Identifier of the enumeration literal with the given name.
     *
     * @param attribute The enumeration attribute.
     * @param name The display name of the literal.
     * @return Identifier element
     */
    public Identifier<?> getIdentifierByName(IAttribute attribute, String name);

    /**
     * Gets the Identifier for a literal in a enumeration attribute
     * Example: getIdentifierForValue(wItem, attribute, "startup");
     *
     * @param attribute
     * @param value Value name for the value in the enumeration
     * @return Identifier element
     */
    @CheckForNull
    public Identifier<?> getIdentifierForValue(IWorkItem workItem, IAttribute attribute, String value);

    /**
     * Resolves handles to full items, taking an array and returning an array.
     */
    public IItem[] getItemsByHandle(IItemHandle[] itemHandles);

    /**
     * Gets a list of iterations for the given iteration handles.
     * Archived iterations are left out unless includeArchived is true.
     * 
     * @param iterationHandles Iterations to be fetched.
     * @param includeArchived Set to true to fetch archived iterations too.
     * @return List of iterations.
     */
    public List<IIteration> getIterations(@CheckForNull IIterationHandle[] iterationHandles, boolean includeArchived);
    
    /**
     * Gets the Literal by its id.
     * 
     * @param attribute attribute of the Enum 
     * @param literalIdentifier LiteralId from enumeration.
     * @return Literal in enumeration from attribute
     */
    public ILiteral getLiteralById(IAttribute attribute, Identifier<?> literalIdentifier);
    
    /**
     * gets the project area from the handle
     * 
     * @param projectAreaHandle     
     */
    public IProjectArea getProjectAreaFromHandle(IProjectAreaHandle projectAreaHandle);

    /**
     * Returns the referenced work item in case the reference points to a work item.
     * @param reference    The reference to dereference.
     * @return The referenced work item or null if reference points to a different type of artifact.
     */
    @CheckForNull
    public IWorkItem getReferencedWorkItem(IReference reference);

    /**
     * Gets the work items referenced by the given work item through the given endpoint
     * 
     * @param workItem
     * @param endpointDescriptor the link endpoint descriptor
     * @return List of result objects
     */
    public Collection<IWorkItem> getReferencedWorkItems(IWorkItem workItem, IEndPointDescriptor endpointDescriptor);
    
    /**
     * Get all references of this workItem for the given endpoint
     * 
     * @param workItem workItem to check of references
     * @param endpointDescriptor        The link endpoint descriptor to be resolved
     * 
     * @return Collection of IReferences
     */
    public Collection<IReference> getReferences(IWorkItem workItem, IEndPointDescriptor endpointDescriptor);
    
    /**
     * Returns the Resolution object for the id name given.
     * 
     * @param resolutionId    The ID of resolution 
     * @return resolution object for given Attribute or null if none was found
     */
    @CheckForNull
    public Identifier<IResolution> getResolutionById(IProjectAreaHandle projectAreaHandle, String workItemTypeId, String resolutionId);
    
    /**
     * Returns the Resolution object for the name given. The name is the English display name of the resolution.
     *
     * @param resolutionName    Name of resolution aligned with attributes
     * @return Resolution object for given Attribute or null if none was found
     */
    @CheckForNull
    public Identifier<IResolution> getResolutionByName(IProjectAreaHandle projectAreaHandle, String workItemTypeId, String resolutionName);

    /**
     * Returns the identifier object of a state with the given stateId
     * 
     * @param stateId    The statename to be found
     * @return the identifier object or null id none was found.
     */
    @CheckForNull
    public Identifier<IState> getStateById(IProjectAreaHandle projectAreaHandle, String workItemTypeId, String stateId);

    /**
     * Gibt den Identifier des Zustand zurück.
     * 
     * @param stateName   Name des Zustandes.
     * @return the state object or null if none was found.
     */
    @CheckForNull
    public Identifier<IState> getStateByName(IProjectAreaHandle projectAreaHandle, String workItemTypeId, String stateName);

    /**
     * Returns the state group object of a state with the given stateId from a given workItemTypeId. 
     * 
     * @param workItemTypeId
     * @param stateId
     * @param resolutionId
     * @return
     */
    @CheckForNull
    public IStateGroup getStateGroupByState(IProjectAreaHandle projectAreaHandle, String workItemTypeId, Identifier<IState> stateId, @CheckForNull Identifier<IResolution> resolutionId);
    
    /**
     * Returns the state Group object for the work item.
     * 
     * @param workItem
     * @return state group object for given Attribute or null
     */
    @CheckForNull
    public IStateGroup getStateGroupByWorkItem(IWorkItem workItem);

    /**
     * Returns the Resolution Object for the resolutionId in the stateId connected to the WorkItemType.
     *
     * @param workItemTypeId    WorkItem type Identifier
     * @param stateId           StateId
     * @param resolutionId       The Id of the Resolution (e.g. fixed, removed, ...)
     * @return resolutionIdentifier or null if none was found.
     */
    @CheckForNull
    public Identifier<IResolution> getStateResolutionById(IProjectAreaHandle projectAreaHandle, String workItemTypeId, Identifier<IState> stateId, String resolutionId);
    
    /**
     * Returns the Resolution Object for the resolution name in the stateId connected to the WorkItemType.
     * 
     * Be careful at the parameter 'resolutionName'. This string input is the english version visible for the user of RTC.
     * 
     * @param workItemTypeId    WorkItemTypeIdentifier
     * @param stateId           StateId
     * @param resolutionName       Name of the Resolution (e.g. fixed, removed, ...)
     * @return IDentifier|null if none could be found
     */
    @CheckForNull
    public Identifier<IResolution> getStateResolutionByName(IProjectAreaHandle projectAreaHandle, String workItemTypeId, Identifier<IState> stateId, String resolutionName);

    /**
     * Get the team areas from an attribute which is a list of team areas.
     * 
     * @param workItem
     * @param teamAreaListAttribute the team area list attribute
     * @return List of result objects
     */
    public Collection<ITeamArea> getTeamAreaList(IWorkItem workItem, IAttribute teamAreaListAttribute);

    /**
     * Return the workflow object associated with a certain workitem type
     */
    @CheckForNull
    public IWorkflowInfo getWorkflowByWorkItemTypeId(IProjectAreaHandle projectAreaHandle, String workItemTypeId);
    
    /**
     * Returns the Workflow Element Id of the given workItem
     * 
     * @param workItem
     * @return the WorkflowElementId or null;
     */
    @CheckForNull
    public String getWorkflowElementId(IWorkItem workItem);

    /**
     * Gets the whole workflow instance for a specific workItemType that can be determinded by the given workItem.
     *
     * @param workItem    The workitem for which workflow information shall be returned.
     * @return The workflow associated with the given workitem's workitem type.
     */
    public IWorkflowInfo getWorkflowInfo(IWorkItem workItem);

    /**
     * gets a workingCopy of a saved workItem
     * 
     * @param workItem
     * @return
     */
    public IWorkItem getWorkingCopy(IWorkItem workItem);

    /**
     * Get the WorkItems from a attribute which is a list of WorkItems.
     *
     * @param workItem
     * @param workItemListAttribute the work item list attribute
     * @return List of result objects
     */
    public Collection<IWorkItem> getWorkItemList(IWorkItem workItem, IAttribute workItemListAttribute);
    
    /**
     * Gets a work item's references grouped by link type id.
     * 
     * @param workItem Work item whose references are requested.
     * @return Work item references list.
     */
    @Nonnull
    public IWorkItemReferences getWorkItemReferences(IWorkItem workItem);
    
    /**
     * Returns the type of a WorkItem.
     * 
     * @deprecated Use {@link #getWorkItemType(String, IProjectAreaHandle)} instead
     * @param workItemId    ID of the WorkItemType
     * @return
     */
    @Deprecated
    @Nonnull
    public IWorkItemType getWorkItemType(String workItemId);
    
    /**
     * Returns the type of a WorkItem.
     * 
     * @param workItemId    ID of the WorkItemType 
     * @param projectAreaArtHndl    The project in which the given WorkItem will live.
     * @return
     */
    @CheckForNull
    public IWorkItemType getWorkItemType(String workItemId, IProjectAreaHandle projectAreaArtHndl);
    
    /**
     * returns true if the state of the given workitem references the state group
     *
     * @param workItem
     * @return BOOLEAN result
     */
    public boolean isInClosedStateGroup(IWorkItem workItem);
    
    /**
     * returns true if the state of the given workitem references the state group
     *
     * @param workItem
     * @return BOOLEAN result
     */
    public boolean isInOpenStateGroup(IWorkItem workItem);
    
    /**
     * returns true if the state of the given workitem references the state group
     *
     * @param workItem
     * @return BOOLEAN result
     */
    public boolean isInProgressStateGroup(IWorkItem workItem);
    
    /**
     * returns true if the state of the given workitem references the state group
     *
     * @param workItem
     * @return BOOLEAN result
     */
    public boolean isInStateGroupById(IWorkItem workItem, String id);
    
    /**
     * returns true if the state of the given workitem references the state group
     *
     * @param workItem
     * @return BOOLEAN result
     */
    public boolean isInStateGroupByName(IWorkItem workItem, String name);
        

    /**
     * Links two work items with each other.
     *
     * @param sourceWorkItem  The source work item.
     * @param endpointDescriptor     The link endpoint descriptor in the link registry, for e.g. "parent".
     * @param destinationWorkItem  The destination work item.
     * @return An array containing the modified source and destination work item reference collections.
     */
    public IWorkItemReferences[] linkWorkItems(IWorkItem sourceWorkItem, IEndPointDescriptor endpointDescriptor, IWorkItem destinationWorkItem);

    /**
     * Sets the breakdown identifier of the given work item.
     * 
     * @param newWorkItem
     * @param breakdownIdentifier
     */
    public void setBreakdownIdentifier(IWorkItem newWorkItem, String breakdownIdentifier);
    
    /**
     * Sets the workitem id of the generating workitem on the given work item.
     * 
     * @param newWorkItem
     * @param generatingWorkItemId
     */
    public void setGeneratingWorkItemId(IWorkItem newWorkItem, String generatingWorkItemId);

    /**
     * Sets Stages process guidance meta fields for process guidance with the given ID.
     *
     * @param workItem
     * @param processGuidanceId ID of the associated process guidance.
     * @param processGuidanceTitle Title of the associated process guidance.
     */
    public void setStagesProcessGuidance(IWorkItem workItem, String processGuidanceId, String processGuidanceTitle);
    
    /**
     * Setzt das Objects für das Projektareaobjekt
     * 
     * @deprecated
     * @param newProjectAreaName
     * @return the identifier or null if none given was found.
     */
    @Deprecated
    public String setTargetProjectArea(String newProjectAreaName);
    
    /**
     * Sets the "workflowElementId" value of the given work item
     * 
     * @param newWorkItem
     * @param workflowElementId
     */
    public void setWorkflowElementId(IWorkItem newWorkItem, String workflowElementId);

    /**
     * switches a workitem to a new type
     * 
     * @param workItemToSwitch
     * @param newTypeId
     * 
     * @return the result of the type switch
     */
    public boolean updateWorkItemType(IWorkItem workItemToSwitch, String newTypeId);

    /**
     * Unlike saveWorkItem, this takes no IWorkItemReferences. The comment may be null.
     */
    public void commitWorkItem(IWorkItem workItem, @CheckForNull String comment);

    /**
     * Takes the same parameters as saveWorkItem, and both references and comment may be null.
     */
    public void saveWorkItemAndUpdateBacklinks(IWorkItem workItem, @CheckForNull IWorkItemReferences references, @CheckForNull String comment);

    /**
     * Lookup without a project area, reached through the deprecated AttributesHelper.get(String).
     * May return null.
     */
    @Deprecated
    @CheckForNull
    public IAttribute getAttribute(String attributeId);

    /**
     * Returns null for an id not defined in the given project area. Shown callers handle this
     * differently: copy2 skips the id, getSelectedLiteral logs and returns null,
     * getSelectedTeamAreas and getSelectedWorkItems throw, and setEnumValue returns silently.
     */
    @CheckForNull
    public IAttribute getAttribute(String attributeId, IProjectAreaHandle projectAreaHandle);

    /**
     * copyAll uses the identifiers of this collection as the full list of attributes to copy, and
     * getAttributesByWorkItemType turns it into an array.
     */
    public Collection<IAttribute> getAttributesByWorkItemType(String typeId, IProjectAreaHandle projectAreaHandle);

    /**
     * May return null, and AttributesHelper.getCategoryName passes that on unchanged.
     */
    @CheckForNull
    public XMLString findCategoryBy(IWorkItem workItem);

    /**
     * The path is given as an array of ids, and includeArchived selects whether archived iterations
     * are searched too. May return null, so callers must check the result.
     */
    @CheckForNull
    public IIteration findIterationByPath(IProjectArea projectArea, String[] iterationPath, boolean includeArchived);
}
