/*
 * Gives scripts a single object for work item attributes: reading values, copying between work
 * items, creating and removing attributes, and querying attribute types. Every call except the
 * setters forwards its arguments unchanged to one service obtained at construction. Most value
 * readers come in pairs, one keyed by an IAttribute object and one by a string attribute id, and
 * list-valued ones return arrays or null. The setters take a Double or a Long, convert it where it
 * differs from the type in their name, and call setValue on the work item. After construction the
 * object holds only two final fields, so calls need no particular order.
 */
package de.welvenor.rtc.api.javascript.v1;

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
import com.ibm.team.workitem.common.model.AttributeTypes;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.IDeliverable;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.model.Identifier;

import de.welvenor.rtc.common.api.facade.IApiService;
import de.welvenor.rtc.common.api.facade.IAttributesService;

import java.sql.Timestamp;
import java.util.Collection;

/**
 * Script-facing facade over the attributes service. Readers delegate to it and turn returned
 * collections into typed arrays. Setters write straight to the passed work item and never save it.
 */
public class AttributesApi {

	/**
	 * Set once in the constructor and used by every method except the setters, which call setValue
	 * on the work item instead and never touch the service.
	 */
	private final IAttributesService attributesService;

	/**
	 * Created once per instance. It is public and final, so callers can read it but not replace
	 * it.
	 */
	public final AttributeTypes Types;

	/**
	 * Package-private, so only this package can create the facade. The service is fetched once and
	 * reused for every call.
	 */
	AttributesApi(IApiService apiService) {
		// The service is looked up only here. A null apiService throws a NullPointerException at
		// construction, while a null service returned here would only fail at the first delegating
		// call.
		attributesService = apiService.getAttributesService();
		// Each facade gets its own AttributeTypes instance. Nothing in this class reads it, so it
		// exists only for callers.
		Types = new AttributeTypes();
	}

	/**
	 * The int result comes straight from the service. The facade checks neither work item, so
	 * nulls reach the service as passed.
	 */
	public int copyAllAttributes(IWorkItem sourceWorkItem, IWorkItem targetWorkItemCopy) {
		return attributesService.copyAllAttributes(sourceWorkItem, targetWorkItemCopy);
	}

	/**
	 * The source and target attribute are passed separately, next to their own work items.
	 * copyAttributeById below is the same operation keyed by string ids.
	 */
	public boolean copyAttribute(IWorkItem sourceWorkItem, IAttribute sourceAttribute, IWorkItem targetWorkItemCopy, IAttribute targetAttribute) {
		return attributesService.copyAttribute(sourceWorkItem, sourceAttribute, targetWorkItemCopy, targetAttribute);
	}

	/**
	 * The facade does no lookup of its own; both id strings go to the service unchanged.
	 */
	public boolean copyAttributeById(IWorkItem sourceWorkItem, String sourceAttributeId, IWorkItem targetWorkItemCopy, String targetAttributeId) {
		return attributesService.copyAttributeById(sourceWorkItem, sourceAttributeId, targetWorkItemCopy, targetAttributeId);
	}

	/**
	 * Despite the ById name, this maps to the service's copyAttributes. The two arrays are passed
	 * as they are, and this method checks neither their lengths nor whether they are null.
	 */
	public int copyAttributesById(IWorkItem sourceWorkItem, String[] sourceAttributeIds, IWorkItem targetWorkItemCopy, String[] targetAttributeIds) {
		return attributesService.copyAttributes(sourceWorkItem, sourceAttributeIds, targetWorkItemCopy, targetAttributeIds);
	}

	/**
	 * All five arguments pass through unchanged, with the attribute type given as a string rather
	 * than an AttributeType. The service's result is returned as is.
	 */
	public IAttribute createAttribute(IProjectAreaHandle projectAreaHandle, String attributeType, String attributeId, String attributeName, boolean isInternal) {
		return attributesService.createAttribute(projectAreaHandle, attributeType, attributeId, attributeName, isInternal);
	}

	/**
	 * Maps to the service's getAttribute. The lookup is scoped by the project area handle as well
	 * as the id.
	 */
	public IAttribute getAttributeById(IProjectAreaHandle projectAreaHandle, String attributeId) {
		return attributesService.getAttribute(projectAreaHandle, attributeId);
	}

	/**
	 * Unlike the list-valued value readers below, the attribute-list readers have no null guard. A
	 * null collection from the service would throw a NullPointerException at size().
	 */
	public IAttribute[] getAttributesByWorkItemType(IWorkItemType workItemType) {
		Collection<IAttribute> attributes = attributesService.getAttributes(workItemType);
		// A presized array lets toArray fill it and return it with the right component type,
		// instead of an Object[].
		return attributes.toArray(new IAttribute[attributes.size()]);
	}

	/**
	 * Two service overloads named getAttributeType are reached from here: this one by string id,
	 * the next by IItemType.
	 */
	public AttributeType getAttributeTypeById(String attributeTypeId) {
		return attributesService.getAttributeType(attributeTypeId);
	}

	/**
	 * getItemTypeByAttributeTypeId further down takes the opposite input and output, from a string
	 * type id to an IItemType.
	 */
	public AttributeType getAttributeTypeByItemType(IItemType itemType) {
		return attributesService.getAttributeType(itemType);
	}

	/**
	 * Takes no argument, so the result is not narrowed to a project area or work item type.
	 */
	public AttributeType[] getAttributeTypes() {
		Collection<AttributeType> types = attributesService.getAttributeTypes();
		// An empty collection gives a zero-length array, not null.
		return types.toArray(new AttributeType[types.size()]);
	}

	/**
	 * Scoped only by project area, while the custom-attribute readers below take a work item type.
	 */
	public IAttribute[] getBuiltinAttributes(IProjectAreaHandle projectAreaHandle) {
		Collection<IAttribute> attributes = attributesService.getBuiltinAttributes(projectAreaHandle);
		return attributes.toArray(new IAttribute[attributes.size()]);
	}

	/**
	 * Returns a string type id, while getContainerAttributeType below takes the same parameter but
	 * returns an AttributeType object.
	 */
	public String getContainedAttributeTypeId(String attributeTypeId) {
		return attributesService.getContainedAttributeType(attributeTypeId);
	}

	public AttributeType getContainerAttributeType(String attributeTypeId) {
		return attributesService.getContainerAttributeType(attributeTypeId);
	}

	/**
	 * Custom attributes can be looked up here by an IWorkItemType object or, in the next method,
	 * by a project area handle plus a work item type id string.
	 */
	public IAttribute[] getCustomAttributesByWorkItemType(IWorkItemType workItemType) {
		Collection<IAttribute> attributes = attributesService.getCustomAttributes(workItemType);
		return attributes.toArray(new IAttribute[attributes.size()]);
	}

	public IAttribute[] getCustomAttributesByWorkItemTypeId(IProjectAreaHandle projectAreaHandle, String workItemTypeId) {
		Collection<IAttribute> attributes = attributesService.getCustomAttributes(projectAreaHandle, workItemTypeId);
		return attributes.toArray(new IAttribute[attributes.size()]);
	}

	public IItemType getItemTypeByAttributeTypeId(String attributeTypeId) {
		return attributesService.getItemTypeByAttributeTypeId(attributeTypeId);
	}

	/**
	 * Java erases T at runtime, so clazz is the only type information the service receives. This
	 * method returns the result without a cast of its own.
	 */
	public <T> T getValueAs(IWorkItem workItem, IAttribute attribute, Class<T> clazz) {
		return attributesService.getValueAs(workItem, attribute, clazz);
	}

	/**
	 * The result is a boxed Boolean, so a caller that unboxes it to boolean gets a
	 * NullPointerException when the service returns null.
	 */
	public Boolean getValueAsBoolean(IWorkItem workItem, IAttribute booleanAttribute) {
		return attributesService.getValueAsBoolean(workItem, booleanAttribute);
	}

	/**
	 * The ById readers pass the attribute id string through, and resolving it happens in the
	 * service, not here.
	 */
	public Boolean getValueAsBooleanById(IWorkItem workItem, String booleanAttributeId) {
		return attributesService.getValueAsBooleanById(workItem, booleanAttributeId);
	}

	public ICategory getValueAsCategory(IWorkItem workItem, IAttribute categoryAttribute) {
		return attributesService.getValueAsCategory(workItem, categoryAttribute);
	}

	public ICategory[] getValueAsCategoryArray(IWorkItem workItem, IAttribute categoryListAttribute) {
		Collection<ICategory> collection = attributesService.getValueAsCategoryList(workItem, categoryListAttribute);
		// A null list from the service stays null rather than becoming an empty array, so callers
		// must handle both null and zero length. The other list-to-array readers here do the same.
		return collection != null ? collection.toArray(new ICategory[collection.size()]) : null;
	}

	/**
	 * Same null rule as the IAttribute variant above, with the list attribute named by id.
	 */
	public ICategory[] getValueAsCategoryArrayById(IWorkItem workItem, String categoryListAttributeId) {
		Collection<ICategory> collection = attributesService.getValueAsCategoryListById(workItem, categoryListAttributeId);
		return collection != null ? collection.toArray(new ICategory[collection.size()]) : null;
	}

	public ICategory getValueAsCategoryById(IWorkItem workItem, String categoryAttributeId) {
		return attributesService.getValueAsCategoryById(workItem, categoryAttributeId);
	}

	public IContributor getValueAsContributor(IWorkItem workItem, IAttribute contributorAttribute) {
		return attributesService.getValueAsContributor(workItem, contributorAttribute);
	}

	public IContributor[] getValueAsContributorArray(IWorkItem workItem, IAttribute contributorAttribute) {
		Collection<IContributor> collection = attributesService.getValueAsContributorList(workItem, contributorAttribute);
		return collection != null ? collection.toArray(new IContributor[collection.size()]) : null;
	}

	public IContributor[] getValueAsContributorArrayById(IWorkItem workItem, String contributorAttributeId) {
		Collection<IContributor> collection = attributesService.getValueAsContributorListById(workItem, contributorAttributeId);
		return collection != null ? collection.toArray(new IContributor[collection.size()]) : null;
	}

	public IContributor getValueAsContributorById(IWorkItem workItem, String contributorAttributeId) {
		return attributesService.getValueAsContributorById(workItem, contributorAttributeId);
	}

	public IDeliverable getValueAsDeliverable(IWorkItem workItem, IAttribute deliverableAttribute) {
		return attributesService.getValueAsDeliverable(workItem, deliverableAttribute);
	}

	public IDeliverable getValueAsDeliverableById(IWorkItem workItem, String deliverableAttributeId) {
		return attributesService.getValueAsDeliverableById(workItem, deliverableAttributeId);
	}

	public IDevelopmentLine getValueAsDevelopmentLine(IWorkItem workItem, IAttribute developmentLineAttribute) {
		return attributesService.getValueAsDevelopmentLine(workItem, developmentLineAttribute);
	}

	public IDevelopmentLine getValueAsDevelopmentLineById(IWorkItem workItem, String developmentLineAttributeId) {
		return attributesService.getValueAsDevelopmentLineById(workItem, developmentLineAttributeId);
	}

	/**
	 * Like the other numeric readers, this returns a boxed value, so null is possible and must be
	 * checked before arithmetic.
	 */
	public Double getValueAsDouble(IWorkItem workItem, IAttribute doubleAttribute) {
		return attributesService.getValueAsDouble(workItem, doubleAttribute);
	}

	public Double getValueAsDoubleById(IWorkItem workItem, String doubleAttributeId) {
		return attributesService.getValueAsDoubleById(workItem, doubleAttributeId);
	}

	/**
	 * The wildcard leaves the identifier's type parameter open, so callers needing a specific
	 * literal type must cast.
	 */
	public Identifier< ? >getValueAsEnumerationIdentifier(IWorkItem workItem, IAttribute enumerationAttribute) {
		return attributesService.getValueAsEnumerationIdentifier(workItem, enumerationAttribute);
	}

	public Identifier< ? >[] getValueAsEnumerationIdentifierArray(IWorkItem workItem, IAttribute enumerationListAttribute) {
		Collection<Identifier< ? >> collection = attributesService.getValueAsEnumerationIdentifierList(workItem, enumerationListAttribute);
		// Java cannot create arrays of a parameterized type, so a raw Identifier array is created
		// and returned as Identifier<?>[].
		return collection != null ? collection.toArray(new Identifier[collection.size()]) : null;
	}

	public Identifier< ? >[] getValueAsEnumerationIdentifierArrayById(IWorkItem workItem, String enumerationListAttributeId) {
		Collection<Identifier< ? >> collection = attributesService.getValueAsEnumerationIdentifierListById(workItem, enumerationListAttributeId);
		return collection != null ? collection.toArray(new Identifier[collection.size()]) : null;
	}

	public Identifier< ? >getValueAsEnumerationIdentifierById(IWorkItem workItem, String enumerationAttributeId) {
		return attributesService.getValueAsEnumerationIdentifierById(workItem, enumerationAttributeId);
	}

	/**
	 * HTML values come back as XMLString, while getValueAsString further down returns a plain
	 * String.
	 */
	public XMLString getValueAsHtml(IWorkItem workItem, IAttribute htmlAttribute) {
		return attributesService.getValueAsHtml(workItem, htmlAttribute);
	}

	public XMLString getValueAsHtmlById(IWorkItem workItem, String htmlAttributeId) {
		return attributesService.getValueAsHtmlById(workItem, htmlAttributeId);
	}

	public Integer getValueAsInteger(IWorkItem workItem, IAttribute integerAttribute) {
		return attributesService.getValueAsInteger(workItem, integerAttribute);
	}

	public Integer getValueAsIntegerById(IWorkItem workItem, String integerAttributeId) {
		return attributesService.getValueAsIntegerById(workItem, integerAttributeId);
	}

	/**
	 * Returns the value as a general IItem. Readers such as getValueAsContributor and
	 * getValueAsWorkItem return narrower interfaces.
	 */
	public IItem getValueAsItem(IWorkItem workItem, IAttribute itemAttribute) {
		return attributesService.getValueAsItem(workItem, itemAttribute);
	}

	public IItem[] getValueAsItemArray(IWorkItem workItem, IAttribute itemListAttribute) {
		Collection<IItem> collection = attributesService.getValueAsItemList(workItem, itemListAttribute);
		return collection != null ? collection.toArray(new IItem[collection.size()]) : null;
	}

	public IItem[] getValueAsItemArrayById(IWorkItem workItem, String itemListAttributeId) {
		Collection<IItem> collection = attributesService.getValueAsItemListById(workItem, itemListAttributeId);
		return collection != null ? collection.toArray(new IItem[collection.size()]) : null;
	}

	public IItem getValueAsItemById(IWorkItem workItem, String itemAttributeId) {
		return attributesService.getValueAsItemById(workItem, itemAttributeId);
	}

	public IIteration getValueAsIteration(IWorkItem workItem, IAttribute iterationAttribute) {
		return attributesService.getValueAsIteration(workItem, iterationAttribute);
	}

	public IIteration getValueAsIterationById(IWorkItem workItem, String iterationAttributeId) {
		return attributesService.getValueAsIterationById(workItem, iterationAttributeId);
	}

	/**
	 * The value comes back as a Long, while setValueAsLong accepts either a Long or a Double.
	 */
	public Long getValueAsLong(IWorkItem workItem, IAttribute longAttribute) {
		return attributesService.getValueAsLong(workItem, longAttribute);
	}

	public Long getValueAsLongById(IWorkItem workItem, String longAttributeId) {
		return attributesService.getValueAsLongById(workItem, longAttributeId);
	}

	public IProcessArea getValueAsProcessArea(IWorkItem workItem, IAttribute processAreaAttribute) {
		return attributesService.getValueAsProcessArea(workItem, processAreaAttribute);
	}

	public IProcessArea[] getValueAsProcessAreaArray(IWorkItem workItem, IAttribute processAreaListAttribute) {
		Collection<IProcessArea> collection = attributesService.getValueAsProcessAreaList(workItem, processAreaListAttribute);
		return collection != null ? collection.toArray(new IProcessArea[collection.size()]) : null;
	}

	public IProcessArea[] getValueAsProcessAreaArrayById(IWorkItem workItem, String processAreaListAttributeId) {
		Collection<IProcessArea> collection = attributesService.getValueAsProcessAreaListById(workItem, processAreaListAttributeId);
		return collection != null ? collection.toArray(new IProcessArea[collection.size()]) : null;
	}

	public IProcessArea getValueAsProcessAreaById(IWorkItem workItem, String processAreaAttributeId) {
		return attributesService.getValueAsProcessAreaById(workItem, processAreaAttributeId);
	}

	public IProjectArea getValueAsProjectArea(IWorkItem workItem, IAttribute projectAreaAttribute) {
		return attributesService.getValueAsProjectArea(workItem, projectAreaAttribute);
	}

	public IProjectArea[] getValueAsProjectAreaArray(IWorkItem workItem, IAttribute projectAreaListAttribute) {
		Collection<IProjectArea> collection = attributesService.getValueAsProjectAreaList(workItem, projectAreaListAttribute);
		return collection != null ? collection.toArray(new IProjectArea[collection.size()]) : null;
	}

	public IProjectArea[] getValueAsProjectAreaArrayById(IWorkItem workItem, String projectAreaListAttributeId) {
		Collection<IProjectArea> collection = attributesService.getValueAsProjectAreaListById(workItem, projectAreaListAttributeId);
		return collection != null ? collection.toArray(new IProjectArea[collection.size()]) : null;
	}

	public IProjectArea getValueAsProjectAreaById(IWorkItem workItem, String projectAreaAttributeId) {
		return attributesService.getValueAsProjectAreaById(workItem, projectAreaAttributeId);
	}

	public String getValueAsString(IWorkItem workItem, IAttribute stringAttribute) {
		return attributesService.getValueAsString(workItem, stringAttribute);
	}

	public String getValueAsStringById(IWorkItem workItem, String stringAttributeId) {
		return attributesService.getValueAsStringById(workItem, stringAttributeId);
	}

	public ITeamArea getValueAsTeamArea(IWorkItem workItem, IAttribute teamAreaAttribute) {
		return attributesService.getValueAsTeamArea(workItem, teamAreaAttribute);
	}

	public ITeamArea[] getValueAsTeamAreaArray(IWorkItem workItem, IAttribute teamAreaListAttribute) {
		Collection<ITeamArea> collection = attributesService.getValueAsTeamAreaList(workItem, teamAreaListAttribute);
		return collection != null ? collection.toArray(new ITeamArea[collection.size()]) : null;
	}

	public ITeamArea[] getValueAsTeamAreaArrayById(IWorkItem workItem, String teamAreaListAttributeId) {
		Collection<ITeamArea> collection = attributesService.getValueAsTeamAreaListById(workItem, teamAreaListAttributeId);
		return collection != null ? collection.toArray(new ITeamArea[collection.size()]) : null;
	}

	public ITeamArea getValueAsTeamAreaById(IWorkItem workItem, String teamAreaAttributeId) {
		return attributesService.getValueAsTeamAreaById(workItem, teamAreaAttributeId);
	}

	/**
	 * Returns java.sql.Timestamp, the same type the timestamp setters at the end of this class
	 * build from milliseconds.
	 */
	public Timestamp getValueAsTimestamp(IWorkItem workItem, IAttribute timestampAttribute) {
		return attributesService.getValueAsTimestamp(workItem, timestampAttribute);
	}

	public Timestamp getValueAsTimestampById(IWorkItem workItem, String timestampAttributeId) {
		return attributesService.getValueAsTimestampById(workItem, timestampAttributeId);
	}

	public IWorkItem getValueAsWorkItem(IWorkItem workItem, IAttribute workItemAttribute) {
		return attributesService.getValueAsWorkItem(workItem, workItemAttribute);
	}

	/**
	 * A null list from the service stays null, and an empty list gives a zero-length IWorkItem
	 * array.
	 */
	public IWorkItem[] getValueAsWorkItemArray(IWorkItem workItem, IAttribute workItemListAttribute) {
		Collection<IWorkItem> collection = attributesService.getValueAsWorkItemList(workItem, workItemListAttribute);
		return collection != null ? collection.toArray(new IWorkItem[collection.size()]) : null;
	}

	public IWorkItem[] getValueAsWorkItemArrayById(IWorkItem workItem, String workItemListAttributeId) {
		Collection<IWorkItem> collection = attributesService.getValueAsWorkItemListById(workItem, workItemListAttributeId);
		return collection != null ? collection.toArray(new IWorkItem[collection.size()]) : null;
	}

	public IWorkItem getValueAsWorkItemById(IWorkItem workItem, String workItemAttributeId) {
		return attributesService.getValueAsWorkItemById(workItem, workItemAttributeId);
	}

	/**
	 * The type checks return primitive boolean, so unlike the value readers they cannot yield
	 * null.
	 */
	public boolean isEnumerationAttributeType(String attributeTypeId) {
		return attributesService.isEnumerationAttributeType(attributeTypeId);
	}

	public boolean isEnumerationListAttributeType(String attributeTypeId) {
		return attributesService.isEnumerationListAttributeType(attributeTypeId);
	}

	public boolean isItemAttributeType(String attributeTypeId) {
		return attributesService.isItemAttributeType(attributeTypeId);
	}

	public boolean isItemListAttributeType(String attributeTypeId) {
		return attributesService.isItemListAttributeType(attributeTypeId);
	}

	/**
	 * This calls its own service method, separate from the enumeration and item list checks above,
	 * and does not combine their results.
	 */
	public boolean isListAttributeType(String attributeTypeId) {
		return attributesService.isListAttributeType(attributeTypeId);
	}

	public boolean isPrimitiveAttributeType(String attributeTypeId) {
		return attributesService.isPrimitiveAttributeType(attributeTypeId);
	}

	public boolean isSupportedCustomAttributeType(String attributeTypeId) {
		return attributesService.isSupportedCustomAttributeType(attributeTypeId);
	}

	/**
	 * Removal goes through the service, unlike the setters, which work on the work item directly.
	 * The boolean result is returned unchanged.
	 */
	public boolean removeAttribute(IWorkItem workItemCopy, IAttribute attribute) {
		return attributesService.removeAttribute(workItemCopy, attribute);
	}

	public boolean removeAttributeById(IWorkItem workItemCopy, String attributeId) {
		return attributesService.removeAttributeById(workItemCopy, attributeId);
	}

	/**
	 * Passes the value through unchanged, null included. There is no conversion.
	 */
	public void setValueAsDouble(IWorkItem workItemCopy, IAttribute attribute, Double value) {
		// Java cannot choose an overload for a bare null literal here, because neither the Double
		// nor the Long version is more specific. A caller must cast null to one of them.
		workItemCopy.setValue(attribute, value);
	}

	/**
	 * Overload for callers holding a Long. The value is widened to double before it is stored.
	 */
	public void setValueAsDouble(IWorkItem workItemCopy, IAttribute attribute, Long value) {
		if (value != null) {
			// Long to double loses precision above 2^53. For example, 9007199254740993 is stored
			// as 9007199254740992.0.
			workItemCopy.setValue(attribute, value.doubleValue());
		} else {
			// The null case needs its own branch because calling doubleValue on null would throw a
			// NullPointerException.
			workItemCopy.setValue(attribute, null);
		}
	}

	/**
	 * Stores an int taken from a Double. The fraction is dropped, not rounded.
	 */
	public void setValueAsInteger(IWorkItem workItemCopy, IAttribute attribute, Double value) {
		// Infinity also clamps: positive infinity gives 2147483647 and negative infinity gives
		// -2147483648. A value of -0.5 becomes 0.
		if (value != null) {
			// Double to int truncates toward zero: 2.9 becomes 2 and -2.9 becomes -2. NaN becomes
			// 0. Values outside the int range clamp to Integer.MIN_VALUE or Integer.MAX_VALUE.
			workItemCopy.setValue(attribute, value.intValue());
		} else {
			// Null is handed to setValue as null, not converted to 0.
			workItemCopy.setValue(attribute, null);
		}
	}

	/**
	 * Stores an int taken from a Long. Values outside the int range are not clamped; they wrap.
	 */
	public void setValueAsInteger(IWorkItem workItemCopy, IAttribute attribute, Long value) {
		// Unlike the Double overload, 2147483648L wraps to -2147483648, while 2147483648.0 clamps
		// to 2147483647.
		if (value != null) {
			// Long to int keeps only the low 32 bits. For example, 4294967297 becomes 1 and
			// 2147483648 becomes -2147483648.
			workItemCopy.setValue(attribute, value.intValue());
		} else {
			// As in the other setters, null needs its own branch because unboxing it would throw
			// before setValue runs.
			workItemCopy.setValue(attribute, null);
		}
	}

	/**
	 * Stores a long taken from a Double. The fraction is truncated toward zero.
	 */
	public void setValueAsLong(IWorkItem workItemCopy, IAttribute attribute, Double value) {
		// Positive infinity gives 9223372036854775807. Doubles at or above 2^53 have no fraction,
		// so truncation leaves them unchanged.
		if (value != null) {
			// Double to long truncates: 7.99 becomes 7. NaN becomes 0. Values beyond the long
			// range clamp to Long.MIN_VALUE or Long.MAX_VALUE.
			workItemCopy.setValue(attribute, value.longValue());
		} else {
			// As in the other setters, null is passed on as null rather than as 0L.
			workItemCopy.setValue(attribute, null);
		}
	}

	/**
	 * Like the Double overload of setValueAsDouble, this passes the value through unchanged, null
	 * included.
	 */
	public void setValueAsLong(IWorkItem workItemCopy, IAttribute attribute, Long value) {
		// No unboxing happens here, so a null Long needs no separate branch, unlike the converting
		// overloads.
		workItemCopy.setValue(attribute, value);
	}

	/**
	 * The number is read as milliseconds since 1970-01-01T00:00:00Z. Any fraction of a millisecond
	 * is dropped, so 1500.7 becomes 1500 ms, which is 1.5 s after the epoch.
	 */
	public void setValueAsTimestamp(IWorkItem workItemCopy, IAttribute attribute, Double value) {
		// Timestamp(long) keeps the sub-second part in its nanos field, so 1500 gives getNanos()
		// of 500000000. NaN truncates to 0 and so yields the epoch instant itself.
		if (value != null) {
			// The same Double to long truncation and clamping as setValueAsLong applies before the
			// Timestamp is built.
			workItemCopy.setValue(attribute, new Timestamp(value.longValue()));
		} else {
			// Null stays null instead of becoming new Timestamp(0), which would be the epoch
			// instant.
			workItemCopy.setValue(attribute, null);
		}
	}

	/**
	 * Also milliseconds since the epoch. Negative values give instants before 1970.
	 */
	public void setValueAsTimestamp(IWorkItem workItemCopy, IAttribute attribute, Long value) {
		if (value != null) {
			// longValue only unboxes and converts nothing, so -1000 is one second before the
			// epoch.
			workItemCopy.setValue(attribute, new Timestamp(value.longValue()));
		} else {
			// Same null handling as the Double overload: setValue receives null, not a Timestamp.
			workItemCopy.setValue(attribute, null);
		}
	}
}
