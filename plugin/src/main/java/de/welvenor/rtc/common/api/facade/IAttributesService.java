package de.welvenor.rtc.common.api.facade;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.workitem.common.model.AttributeType;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.IDeliverable;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.model.Identifier;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;

/**
 * This class provides features for attributes.
 */
public interface IAttributesService
{
  /**
   * Copies all custom attributes from source to target. Automatically synchronizes both processes.
   * @param from The source work item.
   * @param to The target work item.
   * @return How many attributes have been copied.
   */
  public int copyAllAttributes (IWorkItem from, IWorkItem to);

  /**
   * Copies an attribute value from one work item to another. Caution: does not remove the attribute from the source work item.
   * @param from The work item from where to copy.
   * @param fromAttr The source attribute.
   * @param to The work item to where to copy.
   * @param toAttr The target attribute.
   * @return Whether the copy was successful.
   */
  public boolean copyAttribute (IWorkItem from, IAttribute fromAttr, IWorkItem to, IAttribute toAttr);

  /**
   * Copies an attribute value from one work item to another using attribute Ids. Caution: does not remove the attribute from the source work item.
   * @param from The work item from where to copy.
   * @param fromAttrId The source attribute Id.
   * @param to The work item to where to copy.
   * @param toAttrId The target attribute Id.
   * @return Whether the copy was successful.
   */
  public boolean copyAttributeById (IWorkItem from, String fromAttrId, IWorkItem to, String toAttrId);

  /**
   * Copies many attribute values from one work item to another using attribute Ids. Caution: does not remove the attributes from the source work item.
   * @param from The work item from where to copy.
   * @param fromAttrIds The source attribute Ids.
   * @param to The work item to where to copy.
   * @param toAttrIds The target attribute Ids.
   * @return How many attributes have been copied.
   */
  public int copyAttributes (IWorkItem from, String[] fromAttrIds, IWorkItem to, String[] toAttrIds);

  /**
   * Creates an attribute.
   * @param projectAreaHandle The project area handle.
   * @param attributeType The type of attribute.
   * @param attributeId The attribute Id.
   * @param displayName the display name.
   * @param isInternal Whether it is an internal attribute.
   * @return being the new attribute.
   */
  public IAttribute createAttribute (IProjectAreaHandle projectAreaHandle, String attributeType, String attributeId, String displayName, boolean isInternal);

  /**
   * Gets an attribute by Id.
   * @param projectAreaHandle The project area handle.
   * @param attributeId The attribute Id.
   * @return
   */
  public IAttribute getAttribute (IProjectAreaHandle projectAreaHandle, String attributeId);

  /**
   * Gets all attributes from work item type.
   * @param workItemType The work item type.
   * @return
   */
  public Collection<IAttribute> getAttributes (IWorkItemType workItemType);

  /**
   * Gets an attribute type by item type.
   * @param itemType The type of item.
   * @return
   */
  public AttributeType getAttributeType (IItemType itemType);

  /**
   * Gets an attribute type by attribute Id.
   * @param itemTypeId The Id of item.
   * @return
   */
  public AttributeType getAttributeType (String itemTypeId);

  /**
   * Gets all item types.
   * @return
   */
  public Collection<AttributeType> getAttributeTypes ();

  /**
   * Gets all built-in attributes for a process area.
   * @param processAreaHandle The process area handle.
   * @return
   */
  public Collection<IAttribute> getBuiltinAttributes (IProjectAreaHandle processAreaHandle);

  /**
   * Gets all directly contained attribute types of given attribute type Id.
   * @param attrId
   * @return
   */
  public String getContainedAttributeType (String attrId);

  /**
   * Gets all directly containing attribute types of given attribute type Id.
   * @param attrId
   * @return
   */
  public AttributeType getContainerAttributeType (String attrId);

  /**
   * Gets all custom attributes for a work item type.
   * @param projectAreaHandle The project area handle.
   * @param workItemTypeCategoryId The work item type Id.
   * @return
   */
  public Collection<IAttribute> getCustomAttributes (IProjectAreaHandle projectAreaHandle, String workItemTypeCategoryId);

  /**
   * Gets all custom attributes for a work item type.
   * @param workItemType The work item type.
   * @return
   */
  public Collection<IAttribute> getCustomAttributes (IWorkItemType workItemType);

  /**
   * Gets an item type by attribute type Id.
   * @param itemType The type of item.
   * @return
   */
  public IItemType getItemTypeByAttributeTypeId (String itemType);

  /**
   * Gets the value of an attribute.
   * @param workItem The work item.
   * @param attribute The attribute.
   * @return
   */
  public Object getValue (IWorkItem workItem, IAttribute attribute);

  /**
   * Gets the value of an attribute as object cast.
   * @param workItem The work item.
   * @param attribute The attribute.
   * @return
   */
  public <T> T getValueAs (IWorkItem workItem, IAttribute attribute, Class<T> clazz);

  /**
   * Gets the value of an attribute as boolean.
   * @param workItem The work item.
   * @param attribute The attribute.
   * @return
   */
  public Boolean getValueAsBoolean (IWorkItem workItem, IAttribute attribute);

  /**
   * Gets the value of an attribute as boolean by attribute Id.
   * @param workItem The work item.
   * @param attributeId The attribute Id.
   * @return
   */
  public Boolean getValueAsBooleanById (IWorkItem workItem, String attributeId);

  /**
   * Gets the value of an attribute as category.
   * @param workItem The work item.
   * @param attribute The attribute.
   * @return
   */
  public ICategory getValueAsCategory (IWorkItem workItem, IAttribute attribute);

  /**
   * Gets the value of an attribute as category by attribute Id.
   * @param workItem The work item.
   * @param attributeId The attribute Id.
   * @return
   */
  public ICategory getValueAsCategoryById (IWorkItem workItem, String attributeId);

  /**
   * Gets the value of an attribute as list of categories.
   * @param workItem The work item.
   * @param attribute The attribute.
   * @return List of categories.
   */
  public List<ICategory> getValueAsCategoryList (IWorkItem workItem, IAttribute attribute);

  /**
   * Gets the value of an attribute as list of categories by attribute Id.
   * @param workItem The work item.
   * @param attributeId Attribute Id.
   * @return List of categories.
   */
  public List<ICategory> getValueAsCategoryListById (IWorkItem workItem, String attributeId);

  /**
   * Gets the value of an attribute as contributor.
   * @param workItem The work item.
   * @param attribute The attribute.
   * @return
   */
  public IContributor getValueAsContributor (IWorkItem workItem, IAttribute attribute);

  /**
   * Gets the value of an attribute as contributor by attribute Id.
   * @param workItem The work item.
   * @param attributeId The attribute Id.
   * @return
   */
  public IContributor getValueAsContributorById (IWorkItem workItem, String attributeId);

  /**
   * Gets the value of an attribute as list of contributors.
   * @param workItem The work item.
   * @param attribute The attribute.
   * @return List of contributors.
   */
  public List<IContributor> getValueAsContributorList (IWorkItem workItem, IAttribute attribute);

  /**
   * Gets the value of an attribute as list of contributors by attribute Id.
   * @param workItem The work item.
   * @param attributeId Attribute Id.
   * @return List of contributors.
   */
  public List<IContributor> getValueAsContributorListById (IWorkItem workItem, String attributeId);

  /**
   * Gets the value of an attribute as deliverable.
   * @param workItem The work item.
   * @param attribute The attribute.
   * @return
   */
  public IDeliverable getValueAsDeliverable (IWorkItem workItem, IAttribute attribute);

  /**
   * Gets the value of an attribute as deliverable  by attribute Id.
   * @param workItem The work item.
   * @param attributeId The attribute Id.
   * @return
   */
  public IDeliverable getValueAsDeliverableById (IWorkItem workItem, String attributeId);

  /**
   * Gets the value of an attribute as development line.
   * @param workItem The work item.
   * @param attribute The attribute.
   * @return
   */
  public IDevelopmentLine getValueAsDevelopmentLine (IWorkItem workItem, IAttribute attribute);

  /**
   * Gets the value of an attribute as development line  by attribute Id.
   * @param workItem The work item.
   * @param attributeId The attribute Id.
   * @return
   */
  public IDevelopmentLine getValueAsDevelopmentLineById (IWorkItem workItem, String attributeId);

  /**
   * Gets the value of an attribute as double.
   * @param workItem The work item.
   * @param attribute The attribute.
   * @return
   */
  public Double getValueAsDouble (IWorkItem workItem, IAttribute attribute);

  /**
   * Gets the value of an attribute as double by attribute Id.
   * @param workItem The work item.
   * @param attributeId The attribute Id.
   * @return
   */
  public Double getValueAsDoubleById (IWorkItem workItem, String attributeId);

  /**
   * Gets the value of an attribute as enumeration identifier.
   * @param workItem The work item.
   * @param attribute The attribute.
   * @return
   */
  public Identifier<?> getValueAsEnumerationIdentifier (IWorkItem workItem, IAttribute attribute);

  /**
   * Gets the value of an attribute as enumeration identifier by attribute Id.
   * @param workItem The work item.
   * @param attributeId The attribute Id.
   * @return
   */
  public Identifier<?> getValueAsEnumerationIdentifierById (IWorkItem workItem, String attributeId);

  /**
   * Gets the value of an attribute as list of enumeration identifiers.
   * @param workItem The work item.
   * @param attribute The attribute.
   * @return
   */
  public List<Identifier<?>> getValueAsEnumerationIdentifierList (IWorkItem workItem, IAttribute attribute);

  /**
   * Gets the value of an attribute as list of enumeration identifiers by attribute Id.
   * @param workItem The work item.
   * @param attributeId The attribute Id.
   * @return
   */
  public List<Identifier<?>> getValueAsEnumerationIdentifierListById (IWorkItem workItem, String attributeId);

  /**
   * Gets the value of an attribute as html.
   * @param workItem The work item.
   * @param attribute The attribute.
   * @return
   */
  public XMLString getValueAsHtml (IWorkItem workItem, IAttribute attribute);

  /**
   * Gets the value of an attribute as html  by attribute Id.
   * @param workItem The work item.
   * @param attributeId The attribute Id.
   * @return
   */
  public XMLString getValueAsHtmlById (IWorkItem workItem, String attributeId);

  /**
   * Gets the value of an attribute as integer.
   * @param workItem The work item.
   * @param attribute The attribute.
   * @return
   */
  public Integer getValueAsInteger (IWorkItem workItem, IAttribute attribute);

  /**
   * Gets the value of an attribute as integer by attribute Id.
   * @param workItem The work item.
   * @param attributeId The attribute Id.
   * @return
   */
  public Integer getValueAsIntegerById (IWorkItem workItem, String attributeId);

  /**
   * Gets the value of an attribute as item.
   * @param workItem The work item.
   * @param attribute The attribute.
   * @return
   */
  public IItem getValueAsItem (IWorkItem workItem, IAttribute attribute);

  /**
   * Gets the value of an attribute as item by attribute Id.
   * @param workItem The work item.
   * @param attributeId The attribute Id.
   * @return
   */
  public IItem getValueAsItemById (IWorkItem workItem, String attributeId);

  /**
   * Gets the value of an attribute as list of items.
   * @param workItem The work item.
   * @param attribute The attribute.
   * @return List of items.
   */
  public List<IItem> getValueAsItemList (IWorkItem workItem, IAttribute attribute);

  /**
   * Gets the value of an attribute as list of items by attribute Id.
   * @param workItem The work item.
   * @param attributeId Attribute Id.
   * @return List of items.
   */
  public List<IItem> getValueAsItemListById (IWorkItem workItem, String attributeId);

  /**
   * Gets the value of an attribute as iteration.
   * @param workItem The work item.
   * @param attribute The attribute.
   * @return
   */
  public IIteration getValueAsIteration (IWorkItem workItem, IAttribute attribute);

  /**
   * Gets the value of an attribute as iteration by attribute Id.
   * @param workItem The work item.
   * @param attributeId The attribute Id.
   * @return
   */
  public IIteration getValueAsIterationById (IWorkItem workItem, String attributeId);

  /**
   * Gets the value of an attribute as long.
   * @param workItem The work item.
   * @param attribute The attribute.
   * @return
   */
  public Long getValueAsLong (IWorkItem workItem, IAttribute attribute);

  /**
   * Gets the value of an attribute as long by attribute Id.
   * @param workItem The work item.
   * @param attributeId The attribute Id.
   * @return
   */
  public Long getValueAsLongById (IWorkItem workItem, String attributeId);

  /**
   * Gets the value of an attribute as process area.
   * @param workItem The work item.
   * @param attribute The attribute.
   * @return
   */
  public IProcessArea getValueAsProcessArea (IWorkItem workItem, IAttribute attribute);

  /**
   * Gets the value of an attribute as process area by attribute Id.
   * @param workItem The work item.
   * @param attributeId The attribute Id.
   * @return
   */
  public IProcessArea getValueAsProcessAreaById (IWorkItem workItem, String attributeId);

  /**
   * Gets the value of an attribute as list of process areas.
   * @param workItem The work item.
   * @param attribute The attribute.
   * @return List of process areas.
   */
  public List<IProcessArea> getValueAsProcessAreaList (IWorkItem workItem, IAttribute attribute);

  /**
   * Gets the value of an attribute as list of process areas by attribute Id.
   * @param workItem The work item.
   * @param attributeId Attribute Id.
   * @return List of process areas.
   */
  public List<IProcessArea> getValueAsProcessAreaListById (IWorkItem workItem, String attributeId);

  /**
   * Gets the value of an attribute as project area.
   * @param workItem The work item.
   * @param attribute The attribute.
   * @return
   */
  public IProjectArea getValueAsProjectArea (IWorkItem workItem, IAttribute attribute);

  /**
   * Gets the value of an attribute as project area by attribute Id.
   * @param workItem The work item.
   * @param attributeId The attribute Id.
   * @return
   */
  public IProjectArea getValueAsProjectAreaById (IWorkItem workItem, String attributeId);

  /**
   * Gets the value of an attribute as list of project areas.
   * @param workItem The work item.
   * @param attribute The attribute.
   * @return List of project areas.
   */
  public List<IProjectArea> getValueAsProjectAreaList (IWorkItem workItem, IAttribute attribute);

  /**
   * Gets the value of an attribute as list of project areas by attribute Id.
   * @param workItem The work item.
   * @param attributeId Attribute Id.
   * @return List of project areas.
   */
  public List<IProjectArea> getValueAsProjectAreaListById (IWorkItem workItem, String attributeId);

  /**
   * Gets the value of an attribute as string.
   * @param workItem The work item.
   * @param attribute The attribute.
   * @return
   */
  public String getValueAsString (IWorkItem workItem, IAttribute attribute);

  /**
   * Gets the value of an attribute as string by attribute Id.
   * @param workItem The work item.
   * @param attributeId The attribute Id.
   * @return
   */
  public String getValueAsStringById (IWorkItem workItem, String attributeId);

  /**
   * Gets the value of an attribute as team area.
   * @param workItem The work item.
   * @param attribute The attribute.
   * @return
   */
  public ITeamArea getValueAsTeamArea (IWorkItem workItem, IAttribute attribute);

  /**
   * Gets the value of an attribute as team area by attribute Id.
   * @param workItem The work item.
   * @param attributeId The attribute Id.
   * @return
   */
  public ITeamArea getValueAsTeamAreaById (IWorkItem workItem, String attributeId);

  /**
   * Gets the value of an attribute as list of team areas.
   * @param workItem The work item.
   * @param attribute The attribute.
   * @return List of team areas.
   */
  public List<ITeamArea> getValueAsTeamAreaList (IWorkItem workItem, IAttribute attribute);

  /**
   * Gets the value of an attribute as list of team areas by attribute Id.
   * @param workItem The work item.
   * @param attributeId Attribute Id.
   * @return List of team areas.
   */
  public List<ITeamArea> getValueAsTeamAreaListById (IWorkItem workItem, String attributeId);

  /**
   * Gets the value of an attribute as timestamp.
   * @param workItem The work item.
   * @param attribute The attribute.
   * @return
   */
  public Timestamp getValueAsTimestamp (IWorkItem workItem, IAttribute attribute);

  /**
   * Gets the value of an attribute as timestamp by attribute Id.
   * @param workItem The work item.
   * @param attributeId The attribute Id.
   * @return
   */
  public Timestamp getValueAsTimestampById (IWorkItem workItem, String attributeId);

  /**
   * Gets the value of an attribute as work item.
   * @param workItem The work item.
   * @param attribute The attribute.
   * @return
   */
  public IWorkItem getValueAsWorkItem (IWorkItem workItem, IAttribute attribute);

  /**
   * Gets the value of an attribute as work item by attribute Id.
   * @param workItem The work item.
   * @param attributeId The attribute Id.
   * @return
   */
  public IWorkItem getValueAsWorkItemById (IWorkItem workItem, String attributeId);

  /**
   * Gets the value of an attribute as list of work items.
   * @param workItem The work item.
   * @param attribute The attribute.
   * @return List of work items.
   */
  public List<IWorkItem> getValueAsWorkItemList (IWorkItem workItem, IAttribute attribute);

  /**
   * Gets the value of an attribute as list of work items by attribute Id.
   * @param workItem The work item.
   * @param attributeId Attribute Id.
   * @return List of work items.
   */
  public List<IWorkItem> getValueAsWorkItemListById (IWorkItem workItem, String attributeId);

  /**
   * Checks if item type is enumeration.
   * @param itemType The item type.
   * @return
   */
  public boolean isEnumerationAttributeType (String itemType);

  /**
   * Checks if item type is enumeration list.
   * @param itemType The item type.
   * @return
   */
  public boolean isEnumerationListAttributeType (String itemType);

  /**
   * Checks if item type is item.
   * @param itemType The item type.
   * @return
   */
  public boolean isItemAttributeType (String itemType);

  /**
   * Checks if item type is item list.
   * @param itemType The item type.
   * @return
   */
  public boolean isItemListAttributeType (String itemType);

  /**
   * Checks if item type is list.
   * @param itemType The item type.
   * @return
   */
  public boolean isListAttributeType (String itemType);

  /**
   * Checks if item type is primitive.
   * @param itemType The item type.
   * @return
   */
  public boolean isPrimitiveAttributeType (String itemType);

  /**
   * Checks an attribute type if it is both: custom and not read-only.
   * @param attrId
   * @return
   */
  public boolean isSupportedCustomAttributeType (String attrId);

  /**
   * Removes an attribute from a work item.
   * @param workItem The work item.
   * @param attribute The attribute to be removed.
   * @return true, if successful.
   */
  public boolean removeAttribute (IWorkItem workItem, IAttribute attribute);

  /**
   * Removes an attribute from a work item by attribute Id.
   * @param workItem The work item.
   * @param attributeId The attribute Id to be removed.
   * @return true, if successful.
   */
  public boolean removeAttributeById (IWorkItem workItem, String attributeId);

  /**
   * Synchronizes Attribute-Process-states.
   * @param workItem The work item.
   */
  public void synchronizeAttributes (IWorkItem workItem);
}
