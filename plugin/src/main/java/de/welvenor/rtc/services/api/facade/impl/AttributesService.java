/*
 * Reads, copies, creates and removes work item attributes on the server side. It works through the
 * work item server and work item common services, and every TeamRepositoryException caught here
 * becomes an unchecked ApiServiceException. All copy methods end in copyAttribute, which needs a
 * working copy as target and matching attribute type ids, and attaches a missing target attribute
 * before setting its value. The typed getters all pass through getValueAs, which yields null for
 * an absent or unset value and checks the runtime class; handle-valued results are then resolved
 * to full items through the resolver service. The ById variants look the id up in the work item's
 * own project area and throw for an unknown id.
 */
package de.welvenor.rtc.services.api.facade.impl;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.model.AttributeType;
import com.ibm.team.workitem.common.model.AttributeTypes;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IAttributeHandle;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.IDeliverable;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.service.IWorkItemServer;

import de.welvenor.rtc.common.api.ApiServiceException;
import de.welvenor.rtc.common.api.facade.IApiService;
import de.welvenor.rtc.common.api.facade.IAttributesService;
import de.welvenor.rtc.common.api.facade.IResolverService;
import de.welvenor.rtc.common.api.facade.IWorkItemsService;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.annotation.CheckForNull;

/**
 * An implementation of the {@link IAttributesService}.
 * 
 */
public class AttributesService implements IAttributesService {
  
  /**
   * Collaborators are fetched once in the constructor and never reassigned; apart from them the
   * class holds no state of its own.
   */
  private final IResolverService resolverService;
  private final IWorkItemCommon workItemCommon;
  private final IWorkItemServer workItemServer;
  private final IWorkItemsService workItemsService;
  
  /**
   * Package-private, so instances are created only from this package. All four collaborators are
   * looked up eagerly here, so the API service must be able to supply them at construction time.
   */
  AttributesService(IApiService apiService) {
    workItemCommon = apiService.getRtcService(IWorkItemCommon.class);
    workItemServer = apiService.getRtcService(IWorkItemServer.class);
    resolverService = apiService.getResolverService();
    workItemsService = apiService.getWorkItemsService();
  }
  
  /**
   * Copies every non-internal, writable attribute of the source's work item type, built-in and
   * custom, onto the target. The same attribute object serves as both source and target, which is
   * why both items must belong to one project area. Returns how many were copied; attributes the
   * source item does not carry are skipped and not counted. Example: 10 attributes, 3 of them
   * internal or read-only and 1 missing on the source, gives 6.
   */
  public int copyAllAttributes(IWorkItem sourceWorkItem, IWorkItem targetWorkItemCopy) {
    IProjectAreaHandle sourceProjectArea = sourceWorkItem.getProjectArea();
    IProjectAreaHandle targetProjectArea = targetWorkItemCopy.getProjectArea();
    
    // Compared by item id of the handles, so two separate handle objects for the same area pass.
    if (!isSameProjectArea(sourceProjectArea, targetProjectArea)) {
      throw new ApiServiceException(
          "Cannot copy all attributes between work items of different project areas!");
    }
    
    // Resolved in the source area; since both areas are equal here, the resulting attribute list
    // fits the target as well.
    IWorkItemType sourceWorkItemType = workItemsService.getWorkItemType(sourceProjectArea,
        sourceWorkItem.getWorkItemType());
    
    if (sourceWorkItemType == null) {
      throw new ApiServiceException(String.format("Failed to resolve source work item type '%s'!",
          sourceWorkItem.getWorkItemType()));
    }
    
    // Built-in attributes come first, followed by the custom attributes of the type.
    Collection<IAttribute> sourceAttributes = getAttributes(sourceWorkItemType);
    
    int copyCount = 0;
    
    // Try to copy all attributes from the source work item to the target work item
    for (IAttribute attribute : sourceAttributes) {
      // Read-only attributes have to be filtered here because copyAttribute throws on a read-only
      // target instead of skipping it, which would abort the whole loop.
      if (!attribute.isInternal() && !attribute.isReadOnly()) {
        // Passing one attribute as both source and target means the type comparison in
        // copyAttribute always matches. The target must still be a working copy, or the first call
        // throws.
        if (copyAttribute(sourceWorkItem, attribute, targetWorkItemCopy, attribute)) {
          copyCount++;
        }
      }
    }
    
    return copyCount;
  }
  
  /**
   * Core step behind every copy method. The checks run in a fixed order. The working-copy check
   * comes first, so it fails even when nothing would be copied. A source without the attribute
   * then returns false quietly. A read-only target or a type mismatch throws. Types are compared
   * by their string ids, so two attributes with different type ids are rejected even if their
   * values look compatible.
   */
  public boolean copyAttribute(IWorkItem sourceWorkItem, IAttribute sourceAttribute,
      IWorkItem targetWorkItemCopy, IAttribute targetAttribute) {
    if (!targetWorkItemCopy.isWorkingCopy()) {
      throw new ApiServiceException("The target work item has to be a working copy!");
    }
    
    // An absent source value is not an error; callers count only true results.
    if (!sourceWorkItem.hasAttribute(sourceAttribute)) {
      return false;
    }
    
    // Check whether the target attribute is read-only as this indicates that attribute
    // values cannot be set using the API.
    if (targetAttribute.isReadOnly()) {
      // Thrown rather than returned as false, so a batch copy stops at the first read-only target.
      throw new ApiServiceException(String.format(
          "The target attribute '%s' (%s) of work item %d cannot be copied as it is "
              + "set to read-only!", targetAttribute.getDisplayName(),
          targetAttribute.getIdentifier(), targetWorkItemCopy.getId()));
    }
    
    String sourceAttributeType = sourceAttribute.getAttributeType();
    String targetAttributeType = targetAttribute.getAttributeType();
    
    // Exact string equality of the type ids is required; no conversion between types is attempted.
    if (!sourceAttributeType.equals(targetAttributeType)) {
      // If the types are not the same we cannot perform the copy operation
      throw new ApiServiceException(String.format("The source attribute '%s' (%s) has a different "
          + "type than the target attribute '%s' (%s)!", sourceAttribute.getDisplayName(),
          sourceAttribute.getIdentifier(), targetAttribute.getDisplayName(),
          targetAttribute.getIdentifier()));
    }
    
    // Add the target attribute to the work item copy if it isn't set yet
    if (!targetWorkItemCopy.hasAttribute(targetAttribute)) {
      // Added only when missing, so repeated copies into the same target attribute do not attach
      // it twice.
      targetWorkItemCopy.addCustomAttribute(targetAttribute);
    }
    
    // This is valid for all sorts of attribute types
    targetWorkItemCopy.setValue(targetAttribute, sourceWorkItem.getValue(sourceAttribute));
    
    return true;
  }
  
  /**
   * Resolves both ids and delegates to copyAttribute. The source id is looked up in the source's
   * project area and the target id in the target's, so cross-area copies work as long as the types
   * match. It throws for unknown ids and returns false only when the source item lacks the
   * attribute.
   */
  public boolean copyAttributeById(IWorkItem sourceWorkItem, String sourceAttributeId,
      IWorkItem targetWorkItemCopy, String targetAttributeId) {
    IProjectAreaHandle sourceProjectAreaHandle = sourceWorkItem.getProjectArea();
    IProjectAreaHandle targetProjectAreaHandle = targetWorkItemCopy.getProjectArea();
    
    boolean isSameProjectArea = isSameProjectArea(sourceProjectAreaHandle,
        targetProjectAreaHandle);
    
    IAttribute sourceAttribute = getAttribute(sourceProjectAreaHandle, sourceAttributeId);
    // The second lookup is skipped only when both the areas and the ids are equal. Example: one
    // area with ids 'a' and 'a' means one lookup. Ids 'a' and 'b', or two different areas, means
    // two lookups.
    IAttribute targetAttribute = isSameProjectArea && sourceAttributeId.equals(targetAttributeId)
        ? sourceAttribute : getAttribute(targetProjectAreaHandle, targetAttributeId);
    
    // Both lookups run before either null check, so a repository failure in the target lookup
    // surfaces before an unknown source id is reported.
    if (sourceAttribute == null) {
      throw new ApiServiceException(String.format("Failed to resolve source attribute '%s'!",
          sourceAttributeId));
    }
    
    if (targetAttribute == null) {
      throw new ApiServiceException(String.format("Failed to resolve target attribute '%s'!",
          targetAttributeId));
    }
    
    // Try to copy the attribute
    return copyAttribute(sourceWorkItem, sourceAttribute, targetWorkItemCopy, targetAttribute);
  }
  
  /**
   * Batch form pairing ids by index, so sourceAttributeIds[i] is copied into
   * targetAttributeIds[i]. Unlike copyAllAttributes it allows different project areas. It stops at
   * the first pair that fails to resolve or that copyAttribute rejects, and pairs already
   * processed stay written on the working copy. Returns the number of pairs whose source carried
   * the attribute; empty arrays give 0.
   */
  public int copyAttributes(IWorkItem sourceWorkItem, String[] sourceAttributeIds,
      IWorkItem targetWorkItemCopy, String[] targetAttributeIds) {
    IProjectAreaHandle sourceProjectArea = sourceWorkItem.getProjectArea();
    IProjectAreaHandle targetProjectArea = targetWorkItemCopy.getProjectArea();
    
    boolean isSameProjectArea = isSameProjectArea(sourceProjectArea, targetProjectArea);
    
    // Ids are paired by position, so the lengths must match. For example, 3 source ids and 2
    // target ids throw before anything is copied.
    if (sourceAttributeIds.length != targetAttributeIds.length) {
      throw new ApiServiceException(
          "The number of source and target attribute ids differs!");
    }
    
    int copyCount = 0;
    
    // Copy each attribute pairs
    for (int i = 0; i < sourceAttributeIds.length; i++) {
      String sourceAttributeId = sourceAttributeIds[i];
      String targetAttributeId = targetAttributeIds[i];
      
      IAttribute sourceAttribute = getAttribute(sourceProjectArea, sourceAttributeId);
      // Same lookup shortcut as in copyAttributeById, applied to each pair.
      IAttribute targetAttribute = isSameProjectArea && sourceAttributeId.equals(targetAttributeId) ? sourceAttribute
          : getAttribute(targetProjectArea, targetAttributeId);
      
      // The error messages here name the project area side that lacked the id, unlike the
      // single-pair method.
      if (sourceAttribute == null) {
        throw new ApiServiceException(String.format("The attribute '%s' does not exist in the source project area!",
            sourceAttributeId));
      }
      
      if (targetAttribute == null) {
        throw new ApiServiceException(String.format("The attribute '%s' does not exist in the target project area!",
            targetAttributeId));
      }
      
      if (copyAttribute(sourceWorkItem, sourceAttribute, targetWorkItemCopy, targetAttribute)) {
        copyCount++;
      }
    }
    
    return copyCount;
  }
  
  /**
   * Creates and saves a new attribute in the given project area, refusing ids that already exist
   * there. The duplicate-id ApiServiceException is thrown inside the try, but the catch handles
   * only TeamRepositoryException, so it reaches the caller unchanged. The caller receives the
   * attribute returned by saveAttribute, not the unsaved newAttribute.
   */
  @Override
  public IAttribute createAttribute(IProjectAreaHandle projectAreaHandle, String attributeType,
      String attributeId, String attributeName, boolean isInternal) {
    // Check whether it already exists
    try {
      if (getAttribute(projectAreaHandle, attributeId) != null) {
        throw new ApiServiceException(String.format("An attribute with id '%s' already exists!",
            attributeId));
      }
      
      IAttribute newAttribute = workItemServer.createNewAttribute(projectAreaHandle, attributeId,
          attributeType, attributeName, null);
      // The internal flag is set only after creation, before saving, so it is persisted together
      // with the new attribute.
      newAttribute.setInternal(isInternal);
      newAttribute.setDisplayName(attributeName);
      
      // Save it
      return workItemServer.saveAttribute(newAttribute, null);
    } catch (TeamRepositoryException e) {
      throw new ApiServiceException(String.format("Cannot create attribute '%s' of type '%s'!",
          attributeId, attributeType), e);
    }
  }
  
  @Override
  public IAttribute getAttribute(IProjectAreaHandle projectAreaHandle, String attributeId) {
    try {
      return workItemServer.findAttribute(projectAreaHandle, attributeId, null);
    } catch (TeamRepositoryException e) {
      throw new ApiServiceException(String.format("Failed to resolve attribute '%s'!", attributeId),
          e);
    }
  }
  
  @Override
  public Collection<IAttribute> getAttributes(IWorkItemType workItemType) {
    List<IAttribute> result = new ArrayList<IAttribute>();
    
    result.addAll(getBuiltinAttributes(workItemType.getProjectArea()));
    result.addAll(getCustomAttributes(workItemType));
    
    return result;
  }
  
  /**
   * These type lookups are thin pass-throughs to the static AttributeTypes helper; they use none
   * of the instance's collaborators and need no server access.
   */
  public AttributeType getAttributeType(IItemType itemType) {
    return AttributeTypes.getAttributeType(itemType);
  }
  
  public AttributeType getAttributeType(String attributeTypeId) {
    return AttributeTypes.getAttributeType(attributeTypeId);
  }
  
  public Collection<AttributeType> getAttributeTypes() {
    return AttributeTypes.getAttributeTypes();
  }
  
  /**
   * Works in two steps. The server first returns handles only, then resolveAuditables fetches full
   * attribute items with the full profile. The full items are what let callers such as
   * copyAllAttributes read isInternal and isReadOnly.
   */
  public Collection<IAttribute> getBuiltinAttributes(IProjectAreaHandle projectAreaHandle) {
    try {
      List<IAttributeHandle> builtinAttributeHandles = workItemServer.findBuiltInAttributes(
          projectAreaHandle, null);
      IAuditableCommon auditableCommon = workItemCommon.getAuditableCommon();
      return auditableCommon.resolveAuditables(builtinAttributeHandles, IAttribute.FULL_PROFILE,
          null);
    } catch (TeamRepositoryException e) {
      throw new ApiServiceException("Failed to fetch built-in attributes.");
    }
  }
  
  /**
   * Returns a type id string, whereas the container lookup below returns an AttributeType object.
   */
  @Override
  public String getContainedAttributeType(String attributeTypeId) {
    return AttributeTypes.getContainedType(attributeTypeId);
  }
  
  public AttributeType getContainerAttributeType(String attributeTypeId) {
    return AttributeTypes.getContainerType(attributeTypeId);
  }
  
  /**
   * Resolves the type id in the given area first and throws for an unknown type, then delegates to
   * the overload taking the type itself.
   */
  public Collection<IAttribute> getCustomAttributes(IProjectAreaHandle projectAreaHandle,
      String workItemTypeId) {
    IWorkItemType workItemType = workItemsService.getWorkItemType(projectAreaHandle,
        workItemTypeId);
    
    if (workItemType == null) {
      throw new ApiServiceException(String.format("Failed to resolve work item type '%s'",
          workItemTypeId));
    }
    
    return getCustomAttributes(workItemType);
  }
  
  /**
   * When the type declares no custom attributes, this returns an immutable empty list without a
   * server round trip, so callers must not add to the result. Otherwise the handles are resolved
   * to full attribute items with the full profile.
   */
  public Collection<IAttribute> getCustomAttributes(IWorkItemType workItemType) {
    try {
      List<IAttributeHandle> customAttributeHandles = workItemType.getCustomAttributes();
      
      if (customAttributeHandles.isEmpty()) {
        return Collections.emptyList();
      }
      
      IAuditableCommon auditableCommon = workItemCommon.getAuditableCommon();
      return auditableCommon.resolveAuditables(customAttributeHandles, IAttribute.FULL_PROFILE,
          null);
    } catch (TeamRepositoryException e) {
      throw new ApiServiceException("Failed to fetch custom attributes.");
    }
  }
  
  public IItemType getItemTypeByAttributeTypeId(String attributeTypeId) {
    return AttributeTypes.getItemType(attributeTypeId);
  }
  
  /**
   * Guards with hasAttribute, so an attribute the item does not carry yields null instead of being
   * read. Null therefore means either absent or unset, and callers cannot tell the two apart.
   */
  @Override
  public Object getValue(IWorkItem workItem, IAttribute attribute) {
    if (!workItem.hasAttribute(attribute)) {
      return null;
    }
    
    return workItem.getValue(attribute);
  }
  
  @CheckForNull
  public <T> T getValueAs(IWorkItem workItem, IAttribute attribute, Class<T> clazz) {
    Object attributeValue = getValue(workItem, attribute);
    if (attributeValue == null) {
      return null;
    }
    
    if (!clazz.isAssignableFrom(attributeValue.getClass())) {
      throw new ApiServiceException(String.format("The attribute '%s' (%s) does not have "
          + "the expected type '%s'.", attribute.getDisplayName(), attribute.getIdentifier(),
          clazz.getName()));
    }
    
    // The following cast is safe since we checked the type
    @SuppressWarnings("unchecked")
    T result = (T) attributeValue;
    return result;
  }
  
  public Boolean getValueAsBoolean(IWorkItem workItem, IAttribute booleanAttribute) {
    return getValueAs(workItem, booleanAttribute, Boolean.class);
  }
  
  /**
   * Every ById getter follows this pattern. It resolves the id in the work item's own project area
   * through resolveAttributeIdOrThrow, so an unknown id throws instead of returning null, then
   * delegates to the overload taking the attribute.
   */
  public Boolean getValueAsBooleanById(IWorkItem workItem, String booleanAttributeId) {
    IAttribute attribute = resolveAttributeIdOrThrow(workItem.getProjectArea(),
        booleanAttributeId);
    return getValueAsBoolean(workItem, attribute);
  }
  
  /**
   * The stored value is a handle; resolveAuditableValue fetches the full category with the full
   * profile on each read.
   */
  public ICategory getValueAsCategory(IWorkItem workItem, IAttribute categoryAttribute) {
    return resolveAuditableValue(workItem, categoryAttribute, ICategory.FULL_PROFILE);
  }
  
  public ICategory getValueAsCategoryById(IWorkItem workItem, String categoryAttributeId) {
    IAttribute attribute = resolveAttributeIdOrThrow(workItem.getProjectArea(),
        categoryAttributeId);
    return getValueAsCategory(workItem, attribute);
  }
  
  public List<ICategory> getValueAsCategoryList(IWorkItem workItem,
      IAttribute categoryListAttribute) {
    // Null when unset, an empty list when the stored list is empty, otherwise each handle resolved
    // with the category full profile.
    return resolveAuditableListValue(workItem, categoryListAttribute, ICategory.FULL_PROFILE);
  }
  
  public List<ICategory> getValueAsCategoryListById(IWorkItem workItem, String categoryAttributeId) {
    IAttribute attribute = resolveAttributeIdOrThrow(workItem.getProjectArea(),
        categoryAttributeId);
    return getValueAsCategoryList(workItem, attribute);
  }
  
  /**
   * Uses the contributor default profile, so only the properties in that profile are loaded on the
   * returned item.
   */
  public IContributor getValueAsContributor(IWorkItem workItem, IAttribute contributorAttribute) {
    return resolveAuditableValue(workItem, contributorAttribute,
        ItemProfile.CONTRIBUTOR_DEFAULT);
  }
  
  public IContributor getValueAsContributorById(IWorkItem workItem, String contributorAttributeId) {
    IAttribute attribute = resolveAttributeIdOrThrow(workItem.getProjectArea(),
        contributorAttributeId);
    return getValueAsContributor(workItem, attribute);
  }
  
  public List<IContributor> getValueAsContributorList(IWorkItem workItem,
      IAttribute contributorListAttribute) {
    return resolveAuditableListValue(workItem, contributorListAttribute,
        ItemProfile.CONTRIBUTOR_DEFAULT);
  }
  
  public List<IContributor> getValueAsContributorListById(IWorkItem workItem,
      String contributorAttributeId) {
    IAttribute attribute = resolveAttributeIdOrThrow(workItem.getProjectArea(),
        contributorAttributeId);
    return getValueAsContributorList(workItem, attribute);
  }
  
  /**
   * Resolved with the deliverable full profile; reading it costs one resolver call.
   */
  public IDeliverable getValueAsDeliverable(IWorkItem workItem, IAttribute deliverableAttribute) {
    return resolveAuditableValue(workItem, deliverableAttribute, IDeliverable.FULL_PROFILE);
  }
  
  public IDeliverable getValueAsDeliverableById(IWorkItem workItem, String deliverableAttributeId) {
    IAttribute attribute = resolveAttributeIdOrThrow(workItem.getProjectArea(),
        deliverableAttributeId);
    return getValueAsDeliverable(workItem, attribute);
  }
  
  /**
   * Same pattern as the category getter, using the development line default profile.
   */
  public IDevelopmentLine getValueAsDevelopmentLine(IWorkItem workItem,
      IAttribute developmentLineAttribute) {
    return resolveAuditableValue(workItem, developmentLineAttribute,
        ItemProfile.DEVELOPMENT_LINE_DEFAULT);
  }
  
  public IDevelopmentLine getValueAsDevelopmentLineById(IWorkItem workItem,
      String developmentLineAttributeId) {
    IAttribute attribute = resolveAttributeIdOrThrow(workItem.getProjectArea(),
        developmentLineAttributeId);
    return getValueAsDevelopmentLine(workItem, attribute);
  }
  
  public Double getValueAsDouble(IWorkItem workItem, IAttribute doubleAttribute) {
    return getValueAs(workItem, doubleAttribute, Double.class);
  }
  
  public Double getValueAsDoubleById(IWorkItem workItem, String doubleAttributeId) {
    IAttribute attribute = resolveAttributeIdOrThrow(workItem.getProjectArea(),
        doubleAttributeId);
    return getValueAsDouble(workItem, attribute);
  }
  
  /**
   * Enumeration values come back as their literal identifiers and are not resolved further.
   * Identifier is checked as a raw class, so an identifier of any literal type passes.
   */
  public Identifier<?> getValueAsEnumerationIdentifier(IWorkItem workItem,
      IAttribute enumerationAttribute) {
    return getValueAs(workItem, enumerationAttribute, Identifier.class);
  }
  
  public Identifier<?> getValueAsEnumerationIdentifierById(IWorkItem workItem,
      String enumerationAttributeId) {
    IAttribute attribute = resolveAttributeIdOrThrow(workItem.getProjectArea(),
        enumerationAttributeId);
    return getValueAsEnumerationIdentifier(workItem, attribute);
  }
  
  /**
   * Only the List class is checked; elements are assumed to be identifiers without being
   * inspected.
   */
  public List<Identifier<?>> getValueAsEnumerationIdentifierList(IWorkItem workItem,
      IAttribute enumerationListAttribute) {
    return getValueAsList(workItem, enumerationListAttribute);
  }
  
  public List<Identifier<?>> getValueAsEnumerationIdentifierListById(IWorkItem workItem,
      String enumerationListAttributeId) {
    IAttribute attribute = resolveAttributeIdOrThrow(workItem.getProjectArea(),
        enumerationListAttributeId);
    return getValueAsEnumerationIdentifierList(workItem, attribute);
  }
  
  /**
   * Reads the raw string and wraps it with createFromXMLText, so the stored text is handed over as
   * XML text; a null value stays null.
   */
  public XMLString getValueAsHtml(IWorkItem workItem, IAttribute htmlAttribute) {
    String valueAsString = getValueAs(workItem, htmlAttribute, String.class);
    if (valueAsString == null) {
      return null;
    }
    return XMLString.createFromXMLText(valueAsString);
  }
  
  public XMLString getValueAsHtmlById(IWorkItem workItem, String htmlAttributeId) {
    IAttribute attribute = resolveAttributeIdOrThrow(workItem.getProjectArea(),
        htmlAttributeId);
    return getValueAsHtml(workItem, attribute);
  }
  
  public Integer getValueAsInteger(IWorkItem workItem, IAttribute integerAttribute) {
    return getValueAs(workItem, integerAttribute, Integer.class);
  }
  
  public Integer getValueAsIntegerById(IWorkItem workItem, String integerAttributeId) {
    IAttribute attribute = resolveAttributeIdOrThrow(workItem.getProjectArea(),
        integerAttributeId);
    return getValueAsInteger(workItem, attribute);
  }
  
  /**
   * Accepts any item handle and resolves it through the resolver service without a fixed profile,
   * unlike the auditable getters.
   */
  public IItem getValueAsItem(IWorkItem workItem, IAttribute itemAttribute) {
    IItemHandle itemHandle = getValueAs(workItem, itemAttribute, IItemHandle.class);
    if (itemHandle == null) {
      return null;
    }
    
    return resolverService.resolveItemHandle(itemHandle);
  }
  
  public IItem getValueAsItemById(IWorkItem workItem, String itemAttributeId) {
    IAttribute attribute = resolveAttributeIdOrThrow(workItem.getProjectArea(),
        itemAttributeId);
    return getValueAsItem(workItem, attribute);
  }
  
  /**
   * Null stays null. Unlike resolveAuditableListValue, an empty list is still passed to the
   * resolver.
   */
  public List<IItem> getValueAsItemList(IWorkItem workItem, IAttribute itemListAttribute) {
    List<IItemHandle> itemHandles = getValueAsList(workItem, itemListAttribute);
    
    if (itemHandles == null) {
      return null;
    }
    
    return resolverService.resolveItemHandles(itemHandles);
  }
  
  public List<IItem> getValueAsItemListById(IWorkItem workItem, String itemListAttributeId) {
    IAttribute attribute = resolveAttributeIdOrThrow(workItem.getProjectArea(),
        itemListAttributeId);
    return getValueAsItemList(workItem, attribute);
  }
  
  /**
   * Resolved with the iteration default profile through resolveAuditableValue.
   */
  public IIteration getValueAsIteration(IWorkItem workItem, IAttribute iterationAttribute) {
    return resolveAuditableValue(workItem, iterationAttribute, ItemProfile.ITERATION_DEFAULT);
  }
  
  public IIteration getValueAsIterationById(IWorkItem workItem, String iterationAttributeId) {
    IAttribute attribute = resolveAttributeIdOrThrow(workItem.getProjectArea(),
        iterationAttributeId);
    return getValueAsIteration(workItem, attribute);
  }
  
  @CheckForNull
  private <T> List<T> getValueAsList(IWorkItem workItem, IAttribute attribute) {
    return getValueAs(workItem, attribute, List.class);
  }
  
  public Long getValueAsLong(IWorkItem workItem, IAttribute longAttribute) {
    return getValueAs(workItem, longAttribute, Long.class);
  }
  
  public Long getValueAsLongById(IWorkItem workItem, String longAttributeId) {
    IAttribute attribute = resolveAttributeIdOrThrow(workItem.getProjectArea(),
        longAttributeId);
    return getValueAsLong(workItem, attribute);
  }
  
  /**
   * Any process area handle is accepted, so the result may be a project or a team area, resolved
   * with the process area default profile.
   */
  public IProcessArea getValueAsProcessArea(IWorkItem workItem, IAttribute processAreaAttribute) {
    return resolveAuditableValue(workItem, processAreaAttribute,
        ItemProfile.PROCESS_AREA_DEFAULT);
  }
  
  public IProcessArea getValueAsProcessAreaById(IWorkItem workItem, String processAreaAttributeId) {
    IAttribute attribute = resolveAttributeIdOrThrow(workItem.getProjectArea(),
        processAreaAttributeId);
    return getValueAsProcessArea(workItem, attribute);
  }
  
  public List<IProcessArea> getValueAsProcessAreaList(IWorkItem workItem,
      IAttribute processAreaListAttribute) {
    return resolveAuditableListValue(workItem, processAreaListAttribute,
        ItemProfile.PROCESS_AREA_DEFAULT);
  }
  
  public List<IProcessArea> getValueAsProcessAreaListById(IWorkItem workItem,
      String processAreaListAttributeId) {
    IAttribute attribute = resolveAttributeIdOrThrow(workItem.getProjectArea(),
        processAreaListAttributeId);
    return getValueAsProcessAreaList(workItem, attribute);
  }
  
  /**
   * Resolved with the project area default profile.
   */
  public IProjectArea getValueAsProjectArea(IWorkItem workItem, IAttribute projectAreaAttribute) {
    return resolveAuditableValue(workItem, projectAreaAttribute, ItemProfile.PROJECT_AREA_DEFAULT);
  }
  
  public IProjectArea getValueAsProjectAreaById(IWorkItem workItem, String projectAreaAttributeId) {
    IAttribute attribute = resolveAttributeIdOrThrow(workItem.getProjectArea(),
        projectAreaAttributeId);
    return getValueAsProjectArea(workItem, attribute);
  }
  
  public List<IProjectArea> getValueAsProjectAreaList(IWorkItem workItem,
      IAttribute projectAreaListAttribute) {
    return resolveAuditableListValue(workItem, projectAreaListAttribute,
        ItemProfile.PROJECT_AREA_DEFAULT);
  }
  
  public List<IProjectArea> getValueAsProjectAreaListById(IWorkItem workItem,
      String projectAreaListAttributeId) {
    IAttribute attribute = resolveAttributeIdOrThrow(workItem.getProjectArea(),
        projectAreaListAttributeId);
    return getValueAsProjectAreaList(workItem, attribute);
  }
  
  public String getValueAsString(IWorkItem workItem, IAttribute stringAttribute) {
    return getValueAs(workItem, stringAttribute, String.class);
  }
  
  public String getValueAsStringById(IWorkItem workItem, String stringAttributeId) {
    IAttribute attribute = resolveAttributeIdOrThrow(workItem.getProjectArea(),
        stringAttributeId);
    return getValueAsString(workItem, attribute);
  }
  
  /**
   * Resolved with the team area default profile.
   */
  public ITeamArea getValueAsTeamArea(IWorkItem workItem, IAttribute teamAreaAttribute) {
    return resolveAuditableValue(workItem, teamAreaAttribute, ItemProfile.TEAM_AREA_DEFAULT);
  }
  
  public ITeamArea getValueAsTeamAreaById(IWorkItem workItem, String teamAreaAttributeId) {
    IAttribute attribute = resolveAttributeIdOrThrow(workItem.getProjectArea(),
        teamAreaAttributeId);
    return getValueAsTeamArea(workItem, attribute);
  }
  
  public List<ITeamArea> getValueAsTeamAreaList(IWorkItem workItem, IAttribute teamAreaListAttribute) {
    return resolveAuditableListValue(workItem, teamAreaListAttribute,
        ItemProfile.TEAM_AREA_DEFAULT);
  }
  
  public List<ITeamArea> getValueAsTeamAreaListById(IWorkItem workItem,
      String teamAreaListAttributeId) {
    IAttribute attribute = resolveAttributeIdOrThrow(workItem.getProjectArea(),
        teamAreaListAttributeId);
    return getValueAsTeamAreaList(workItem, attribute);
  }
  
  public Timestamp getValueAsTimestamp(IWorkItem workItem, IAttribute timestampAttribute) {
    return getValueAs(workItem, timestampAttribute, Timestamp.class);
  }
  
  public Timestamp getValueAsTimestampById(IWorkItem workItem, String timestampAttributeId) {
    IAttribute attribute = resolveAttributeIdOrThrow(workItem.getProjectArea(),
        timestampAttributeId);
    return getValueAsTimestamp(workItem, attribute);
  }
  
  /**
   * Referenced work items are resolved with the full work item profile, which loads the whole
   * referenced item.
   */
  public IWorkItem getValueAsWorkItem(IWorkItem workItem, IAttribute workItemAttribute) {
    return resolveAuditableValue(workItem, workItemAttribute, IWorkItem.FULL_PROFILE);
  }
  
  public IWorkItem getValueAsWorkItemById(IWorkItem workItem, String workItemAttributeId) {
    IAttribute attribute = resolveAttributeIdOrThrow(workItem.getProjectArea(),
        workItemAttributeId);
    return getValueAsWorkItem(workItem, attribute);
  }
  
  public List<IWorkItem> getValueAsWorkItemList(IWorkItem workItem, IAttribute workItemListAttribute) {
    return resolveAuditableListValue(workItem, workItemListAttribute, IWorkItem.FULL_PROFILE);
  }
  
  public List<IWorkItem> getValueAsWorkItemListById(IWorkItem workItem,
      String workItemListAttributeId) {
    IAttribute attribute = resolveAttributeIdOrThrow(workItem.getProjectArea(),
        workItemListAttributeId);
    return getValueAsWorkItemList(workItem, attribute);
  }
  
  /**
   * The is...AttributeType checks take a type id string of the kind returned by
   * IAttribute.getAttributeType and delegate to AttributeTypes.
   */
  public boolean isEnumerationAttributeType(String attributeTypeId) {
    return AttributeTypes.isEnumerationAttributeType(attributeTypeId);
  }
  
  @Override
  public boolean isEnumerationListAttributeType(String attributeTypeId) {
    return AttributeTypes.isEnumerationListAttributeType(attributeTypeId);
  }
  
  public boolean isItemAttributeType(String attributeTypeId) {
    return AttributeTypes.isItemAttributeType(attributeTypeId);
  }
  
  public boolean isItemListAttributeType(String attributeTypeId) {
    return AttributeTypes.isItemListAttributeType(attributeTypeId);
  }
  
  public boolean isListAttributeType(String attributeTypeId) {
    return AttributeTypes.isListAttributeType(attributeTypeId);
  }
  
  public boolean isPrimitiveAttributeType(String attributeTypeId) {
    return AttributeTypes.isPrimitiveAttributeType(attributeTypeId);
  }
  
  /**
   * Compares item ids rather than handle identity, since separate handle objects can refer to the
   * same area. Neither handle may be null.
   */
  private boolean isSameProjectArea(IProjectAreaHandle projectAreaHandleA,
      IProjectAreaHandle projectAreaHandleB) {
    return projectAreaHandleA.getItemId().equals(projectAreaHandleB.getItemId());
  }
  
  public boolean isSupportedCustomAttributeType(String attributeTypeId) {
    return AttributeTypes.isSupportedCustomAttributeType(attributeTypeId);
  }
  
  /**
   * Removes custom attributes only. A built-in attribute, or one the item does not carry, yields
   * false. The working-copy check runs first, so a non-working copy throws even when nothing would
   * be removed.
   */
  public boolean removeAttribute(IWorkItem workItemCopy, IAttribute attribute) {
    if (!workItemCopy.isWorkingCopy()) {
      throw new ApiServiceException(
          "The work item has to be a working copy to remove an attribute!");
    }
    
    if (workItemCopy.hasAttribute(attribute) && !attribute.isBuiltIn()) {
      workItemCopy.removeCustomAttribute(attribute);
      return true;
    }
    
    return false;
  }
  
  public boolean removeAttributeById(IWorkItem workItemCopy, String attributeId) {
    IAttribute attribute = resolveAttributeIdOrThrow(workItemCopy.getProjectArea(), attributeId);
    return removeAttribute(workItemCopy, attribute);
  }
  
  /**
   * Shared by every ById method. It turns a null lookup result into an exception, so those methods
   * never handle a null attribute.
   */
  private IAttribute resolveAttributeIdOrThrow(IProjectAreaHandle projectAreaHandle,
      String attributeId) {
    IAttribute attribute = getAttribute(projectAreaHandle, attributeId);
    if (attribute == null) {
      throw new ApiServiceException(
          String.format("Failed to resolve attribute id '%s'!", attributeId));
    }
    
    return attribute;
  }
  
  @CheckForNull
  private <A extends IAuditable> List<A> resolveAuditableListValue(IWorkItem workItem,
      IAttribute attribute, ItemProfile<A> profile) {
    List<IAuditableHandle> auditableHandles = getValueAsList(workItem, attribute);
    
    if (auditableHandles == null) {
      return null;
    }
    
    if (auditableHandles.isEmpty()) {
      return Collections.emptyList();
    }
    
    return resolverService.resolveAuditableHandles(auditableHandles, profile);
  }
  
  @CheckForNull
  private <A extends IAuditable> A resolveAuditableValue(IWorkItem workItem, IAttribute attribute,
      ItemProfile<A> profile) {
    IAuditableHandle auditableHandle = getValueAs(workItem, attribute, IAuditableHandle.class);
    if (auditableHandle == null) {
      return null;
    }
    
    @SuppressWarnings("unchecked")
    A resolvedAuditable = (A) resolverService.resolveAuditableHandle(auditableHandle, profile);
    
    return resolvedAuditable;
  }
  
  /**
   * Makes the working copy carry every custom attribute its type currently declares. Attributes
   * the item has but the type no longer declares are left in place. No values are set here.
   */
  public void synchronizeAttributes(IWorkItem workItemCopy) {
    if (!workItemCopy.isWorkingCopy()) {
      throw new ApiServiceException(String.format(
          "Cannot synchronize attributes as work item %d is not a working copy!", workItemCopy.getId()));
    }
    
    // Fetch all custom attributes to add them to the work item copy
    String workItemTypeId = workItemCopy.getWorkItemType();
    // Looked up in the copy's own project area, like the ById getters.
    IWorkItemType workItemType = workItemsService.getWorkItemType(workItemCopy.getProjectArea(),
        workItemTypeId);
    
    if (workItemType == null) {
      throw new ApiServiceException(String.format("Failed to resolve work item type '%s'!",
          workItemTypeId));
    }
    
    Collection<IAttribute> customAttributes = getCustomAttributes(workItemType);
    
    for (IAttribute customAttribute : customAttributes) {
      // The hasAttribute check makes repeated calls harmless, because an attribute already on the
      // item is not added again.
      if (!workItemCopy.hasAttribute(customAttribute)) {
        workItemCopy.addCustomAttribute(customAttribute);
      }
    }
  }
  
}
