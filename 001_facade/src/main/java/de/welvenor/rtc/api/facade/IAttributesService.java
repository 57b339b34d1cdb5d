/*
 * Declares typed access to work item attributes, grouped into type checks, attribute lookup,
 * reading values, copying between work items and removal. Attribute types are named by id strings,
 * which the predicates classify and which map to and from AttributeType and IItemType. Each value
 * can be read through an IAttribute object or through an attribute id string, in one typed method
 * per result kind. Every value accessor is marked as possibly returning null, so callers check
 * each result.
 */
package de.welvenor.rtc.api.facade;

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

import javax.annotation.CheckForNull;

public interface IAttributesService {

	// Type Interrogation
	@CheckForNull
	AttributeType getAttributeType(IItemType itemType);

	@CheckForNull
	AttributeType getAttributeType(String itemTypeId);

	/**
	 * Maps the other way, from an attribute type id to an IItemType, and may also return null.
	 */
	@CheckForNull
	IItemType getItemTypeByAttributeTypeId(String attributeTypeId);

	Collection<AttributeType> getAttributeTypes();

	/**
	 * Each predicate takes a type id string and returns a plain boolean, so an unknown id still
	 * yields an answer.
	 */
	boolean isPrimitiveAttributeType(String typeId);

	boolean isItemListAttributeType(String typeId);

	boolean isItemAttributeType(String typeId);

	boolean isListAttributeType(String typeId);

	boolean isEnumerationAttributeType(String typeId);

	boolean isEnumerationListAttributeType(String typeId);

	boolean isSupportedCustomAttributeType(String typeId);

	/**
	 * Returns the related type as an id string, while getContainerAttributeType returns an
	 * AttributeType object; both may return null.
	 */
	@CheckForNull
	String getContainedAttributeType(String typeId);
	
	@CheckForNull
	AttributeType getContainerAttributeType(String typeId);

	// Attribute Navigation

	Collection<IAttribute> getAttributes(IWorkItemType workItemType);

	/**
	 * Built-in attributes are looked up by project area, not by work item type.
	 */
	Collection<IAttribute> getBuiltinAttributes(IProjectAreaHandle projectArea);

	Collection<IAttribute> getCustomAttributes(IWorkItemType workItemType);
	
	/**
	 * Same as the overload above, but takes a project area handle plus a work item type id string
	 * instead of a resolved IWorkItemType.
	 */
	Collection<IAttribute> getCustomAttributes(IProjectAreaHandle projectArea, String workItemTypeId);

	// Custom Attributes

	IAttribute createAttribute(IProjectAreaHandle projectArea, String typeId, String displayName, String name, boolean private_);

	/**
	 * May return null, so check before reading values with the result.
	 */
	@CheckForNull
	IAttribute getAttribute(IProjectAreaHandle projectArea, String attributeId);

	// Accessors

	@CheckForNull
	Object getValue(IWorkItem workItem, IAttribute attribute);

	/**
	 * The clazz argument fixes the return type T.
	 */
	@CheckForNull
	<T> T getValueAs(IWorkItem workItem, IAttribute attribute, Class<T> clazz);

	/**
	 * Each typed accessor in this group is marked as possibly returning null, so a missing value
	 * comes back as null.
	 */
	@CheckForNull
	Boolean getValueAsBoolean(IWorkItem workItem, IAttribute attribute);

	@CheckForNull
	ICategory getValueAsCategory(IWorkItem workItem, IAttribute attribute);

	/**
	 * List-valued accessors are also marked nullable, so a null list has to be handled separately
	 * from an empty one.
	 */
	@CheckForNull
	List<ICategory> getValueAsCategoryList(IWorkItem workItem, IAttribute attribute);

	@CheckForNull
	IContributor getValueAsContributor(IWorkItem workItem, IAttribute attribute);

	@CheckForNull
	List<IContributor> getValueAsContributorList(IWorkItem workItem, IAttribute attribute);

	@CheckForNull
	IDeliverable getValueAsDeliverable(IWorkItem workItem, IAttribute attribute);

	@CheckForNull
	IDevelopmentLine getValueAsDevelopmentLine(IWorkItem workItem, IAttribute attribute);

	@CheckForNull
	Double getValueAsDouble(IWorkItem workItem, IAttribute attribute);

	/**
	 * Enumeration values come back as Identifier objects; IEnumerationsService can turn one into a
	 * literal.
	 */
	@CheckForNull
	Identifier<?> getValueAsEnumerationIdentifier(IWorkItem workItem, IAttribute attribute);

	@CheckForNull
	List<Identifier<?>> getValueAsEnumerationIdentifierList(IWorkItem workItem, IAttribute attribute);

	/**
	 * HTML values come back as XMLString.
	 */
	@CheckForNull
	XMLString getValueAsHtml(IWorkItem workItem, IAttribute attribute);

	@CheckForNull
	Integer getValueAsInteger(IWorkItem workItem, IAttribute attribute);

	@CheckForNull
	Long getValueAsLong(IWorkItem workItem, IAttribute attribute);

	@CheckForNull
	IItem getValueAsItem(IWorkItem workItem, IAttribute attribute);

	@CheckForNull
	List<IItem> getValueAsItemList(IWorkItem workItem, IAttribute attribute);

	@CheckForNull
	IIteration getValueAsIteration(IWorkItem workItem, IAttribute attribute);

	@CheckForNull
	IProcessArea getValueAsProcessArea(IWorkItem workItem, IAttribute attribute);

	@CheckForNull
	List<IProcessArea> getValueAsProcessAreaList(IWorkItem workItem, IAttribute attribute);

	@CheckForNull
	IProjectArea getValueAsProjectArea(IWorkItem workItem, IAttribute attribute);

	@CheckForNull
	List<IProjectArea> getValueAsProjectAreaList(IWorkItem workItem, IAttribute attribute);

	@CheckForNull
	String getValueAsString(IWorkItem workItem, IAttribute attribute);

	@CheckForNull
	ITeamArea getValueAsTeamArea(IWorkItem workItem, IAttribute attribute);

	@CheckForNull
	List<ITeamArea> getValueAsTeamAreaList(IWorkItem workItem, IAttribute attribute);

	/**
	 * Time values come back as java.sql.Timestamp.
	 */
	@CheckForNull
	Timestamp getValueAsTimestamp(IWorkItem workItem, IAttribute attribute);

	@CheckForNull
	IWorkItem getValueAsWorkItem(IWorkItem workItem, IAttribute attribute);

	@CheckForNull
	List<IWorkItem> getValueAsWorkItemList(IWorkItem workItem, IAttribute attribute);

	// Accessors (by Attribute Id)

	@CheckForNull
	Boolean getValueAsBooleanById(IWorkItem workItem, String attributeId);

	/**
	 * This group takes an attribute id string in place of an IAttribute and matches the typed
	 * accessors above one for one, 26 each, but has no untyped getValue or generic getValueAs
	 * counterpart; every method is nullable.
	 */
	@CheckForNull
	ICategory getValueAsCategoryById(IWorkItem workItem, String attributeId);

	@CheckForNull
	List<ICategory> getValueAsCategoryListById(IWorkItem workItem, String attributeId);

	@CheckForNull
	IContributor getValueAsContributorById(IWorkItem workItem, String attributeId);

	@CheckForNull
	List<IContributor> getValueAsContributorListById(IWorkItem workItem, String attributeId);

	@CheckForNull
	IDeliverable getValueAsDeliverableById(IWorkItem workItem, String attributeId);

	@CheckForNull
	IDevelopmentLine getValueAsDevelopmentLineById(IWorkItem workItem, String attributeId);

	@CheckForNull
	Double getValueAsDoubleById(IWorkItem workItem, String attributeId);

	@CheckForNull
	Identifier<?> getValueAsEnumerationIdentifierById(IWorkItem workItem, String attributeId);

	@CheckForNull
	List<Identifier<?>> getValueAsEnumerationIdentifierListById(IWorkItem workItem, String attributeId);

	@CheckForNull
	XMLString getValueAsHtmlById(IWorkItem workItem, String attributeId);

	@CheckForNull
	Integer getValueAsIntegerById(IWorkItem workItem, String attributeId);

	@CheckForNull
	Long getValueAsLongById(IWorkItem workItem, String attributeId);

	@CheckForNull
	IItem getValueAsItemById(IWorkItem workItem, String attributeId);

	@CheckForNull
	List<IItem> getValueAsItemListById(IWorkItem workItem, String attributeId);

	@CheckForNull
	IIteration getValueAsIterationById(IWorkItem workItem, String attributeId);

	@CheckForNull
	IProcessArea getValueAsProcessAreaById(IWorkItem workItem, String attributeId);

	@CheckForNull
	List<IProcessArea> getValueAsProcessAreaListById(IWorkItem workItem, String attributeId);

	@CheckForNull
	IProjectArea getValueAsProjectAreaById(IWorkItem workItem, String attributeId);

	@CheckForNull
	List<IProjectArea> getValueAsProjectAreaListById(IWorkItem workItem, String attributeId);

	@CheckForNull
	String getValueAsStringById(IWorkItem workItem, String attributeId);

	@CheckForNull
	ITeamArea getValueAsTeamAreaById(IWorkItem workItem, String attributeId);

	@CheckForNull
	List<ITeamArea> getValueAsTeamAreaListById(IWorkItem workItem, String attributeId);

	@CheckForNull
	Timestamp getValueAsTimestampById(IWorkItem workItem, String attributeId);

	@CheckForNull
	IWorkItem getValueAsWorkItemById(IWorkItem workItem, String attributeId);

	@CheckForNull
	List<IWorkItem> getValueAsWorkItemListById(IWorkItem workItem, String attributeId);

	// Attribute Replication

	int copyAllAttributes(IWorkItem source, IWorkItem target);

	/**
	 * Takes the attribute ids as two separate arrays, one for the source and one for the target,
	 * and returns an int, like copyAllAttributes.
	 */
	int copyAttributes(
			IWorkItem source, String[] sourceAttributeIds,
			IWorkItem target, String[] targetAttributeIds);

	/**
	 * Single-pair copy; returns a boolean instead of a count.
	 */
	boolean copyAttribute(
			IWorkItem source, IAttribute sourceAttribute,
			IWorkItem target, IAttribute targetAttribute);

	/**
	 * Id-string form of copyAttribute.
	 */
	boolean copyAttributeById(IWorkItem source, String sourceAttributeId,
			IWorkItem target, String targetAttributeId);

	// Attribute Maintenance

	boolean removeAttribute(IWorkItem workItem, IAttribute attribute);

	/**
	 * Id-string form of removeAttribute, which also returns a boolean.
	 */
	boolean removeAttributeById(IWorkItem workItem, String attributeId);

	/**
	 * Takes only the work item and returns nothing.
	 */
	void synchronizeAttributes(IWorkItem workItem);

}
