package de.welvenor.rtc.api.javascript.v0;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.workitem.common.model.AttributeTypes;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.ILiteral;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.Identifier;

import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Helper methods for reading, writing and copying work item attributes.
 * 
 * Mandantenfähigkeit: wo möglich wird das Projektareaobjekt per getProjectArea() verwendet oder beim workItemService mitgegeben (gemäß der API des Service die Methoden beachten).
 * 
 */
@Deprecated
public class AttributesHelper {
    
    /**
     * 1000*60*60*24 = 86,400,000 fits in int before widening to long. A week is 604,800,000.
     */
    private static final long MILLISECONDS_IN_ONE_DAY = 1000*60*60*24;
    private static final long MILLISECONDS_IN_ONE_WEEK = MILLISECONDS_IN_ONE_DAY*7;
    /**
     * A sign, digits and a unit are all required, and matches() must consume the whole string.
     * "-10d" and "+2w" are valid; "10d", "-10 d" and "-10D" are not.
     */
    private static final Pattern TIME_DIFFERENCE_PATTERN = Pattern.compile("([-+])([0-9]+)([dw])");

    private final IWorkItemService workItemService;
    
    public AttributesHelper(IWorkItemService workItemService) {
		this.workItemService = workItemService;
	}
    
    /**
     * Example: reference 0 with "-2w" gives 0 + 2 * 604,800,000 * -1 = -1,209,600,000. A count
     * above Integer.MAX_VALUE makes parseInt throw NumberFormatException. The int count is
     * multiplied by a long, so the product is computed in long.
     */
    private long calculateTime(long originalTimeInMilliseconds, Matcher timeDifferenceMatcher) {
        String operator = timeDifferenceMatcher.group(1);
        int numberOfPeriods = Integer.parseInt(timeDifferenceMatcher.group(2));
        String periodType = timeDifferenceMatcher.group(3);

        int direction = operator.equals("-") ? -1 : 1;
        long millisecondsPerPeriod = periodType.equals("d") ? MILLISECONDS_IN_ONE_DAY : MILLISECONDS_IN_ONE_WEEK;

        return originalTimeInMilliseconds + numberOfPeriods * millisecondsPerPeriod * direction;
    }
    
    /**
     * Copy some attributes from the source to the destination work item
     * <ul>
     * <li>The source work item does not need to be saved</li>
     * <li>The destination work item copy is saved, so it can be used for example as return value</li>
     * <li>Only the attributes specified in the attributeIds list are copied!</li>
     * <li>Attributes that are not defined for source and destination work items are skipped</li>
     *     <li>Atributes that are defined for source and destination, but are set to 'null', are skipped</li> 
     * </ul> 
     * 
     * @param srcWorkItem     	The source work item
     * @param destWorkItem  	The destination work item
     * @param attributeIds  	A comma separated string with the attribute ids, that have to be copied.
     * @return dstWorkItem   	A working copy of the destination work item   
     */
    @Deprecated
    public IWorkItem copy(IWorkItem srcWorkItem, IWorkItem destWorkItem, String attributeIds) {
        //get the working copy of the destination work item
        IWorkItem destWorkItemCopy = workItemService.getWorkingCopy(destWorkItem);
        // split(",") does not trim, so "a, b" looks up " b". Trailing empty entries are dropped,
        // but an empty string still yields one empty id, which then finds no attribute and is
        // skipped.
        copy2(srcWorkItem, destWorkItemCopy, attributeIds.split(","));
        // Saved without references and without a comment. The copy happens first, so the saved
        // working copy already holds the copied values.
        workItemService.saveWorkItem(destWorkItemCopy, null, null);
        
        return destWorkItemCopy;
    }

    /**
     * Kopiert alle Attribute von @param srcWorkItem, deren Namen in der Liste attributeIds angegeben sind, nach @param dstWorkItem.
     * 
     * Das Zielworkitem muss eine Working Copy sein. Nicht kopiert werden Attribute,
     * die für Quelle oder Ziel nicht definiert sind, deren Quellwert null ist oder die als Zielattribut readonly sind.
     * 
     * Wenn es sich bei dem bereits gesetzten Sourceattribute um ein ContributorList, ReferenceList, StringList... handelt, so wird direkt
     * die Referenz auf dieses Objekt kopiert.
     * 
     * @return Anzahl der tatsächlich kopierten Attribute
     */
    public int copy2(IWorkItem srcWorkItem, IWorkItem dstWorkItem, String[] attributeIds) {
        // Writes are only allowed on a working copy. A saved item fails here before any attribute
        // is looked up.
        if (!dstWorkItem.isWorkingCopy()) {
            throw Errors.createError("Destination work item ''{0}'' ({1}) is not a working copy!", dstWorkItem.getHTMLSummary().toString(), dstWorkItem.getId());
        }

        IProjectAreaHandle projectAreaSrc = srcWorkItem.getProjectArea();
        IProjectAreaHandle projectAreaDst = dstWorkItem.getProjectArea();
        // Compares item ids rather than handle objects. When both items share a project area, the
        // source attribute is reused for the destination and the second lookup is skipped.
        boolean isEqualProjectArea = projectAreaSrc.getItemId().equals(projectAreaDst.getItemId());
        
        int copiedAttributes = 0;
        
        for (String attributeId : Arrays.asList(attributeIds)) {
            IAttribute srcAttribute = workItemService.getAttribute(attributeId, projectAreaSrc);
            IAttribute dstAttribute = isEqualProjectArea ? srcAttribute : workItemService.getAttribute(attributeId, projectAreaDst);
            
            // Unknown ids and read-only destination attributes are skipped without any log entry.
            // Only attributes missing from an item are logged below.
            if (srcAttribute == null || dstAttribute == null || dstAttribute.isReadOnly()) {
                continue;
            }
            
            // hasAttribute is checked per item because an attribute can exist in the project area
            // without belonging to this item's type.
            if (!srcWorkItem.hasAttribute(srcAttribute) || !dstWorkItem.hasAttribute(dstAttribute)) {
                LogFactory.getLog().error("AttributesHelper.copy2(): The attribute identifier '"
                        + attributeId + "' is not defined for either the source or the destination work item.");
                continue;
            }
            Object value = srcWorkItem.getValue(srcAttribute);
            
            // A null source value is skipped, so the destination keeps its old value. This copy
            // cannot clear an attribute.
            if (value != null) {
                dstWorkItem.setValue(dstAttribute, value);
                copiedAttributes++;
            }
        }
        
        // Counts only the values actually written, not the ids requested.
        return copiedAttributes;
    }
    
    /**
     * Kopiert alle Attribute des Typs von @param srcWorkItem nach @param dstWorkItem.
     * 
     * Das Zielworkitem muss eine Working Copy sein.
     * 
     * Nicht kopiert werden Attribute,
     * die für Quelle oder Ziel nicht definiert sind, deren Quellwert null ist oder die als Zielattribut readonly sind.
     * 
     * Wenn es sich bei dem bereits gesetzten Sourceattribute um ein ContributorList, ReferenceList, StringList... handelt, so wird direkt
     * die Referenz auf dieses Objekt kopiert.
     * 
     * Ebenso muss man geänderte WorkItems manuell speichern.
     * 
     */
    public void copyAll(IWorkItem srcWorkItem, IWorkItem dstWorkItem) {
        // The id list comes from the source item's type and project area, so attributes defined
        // only on the destination's type are never copied. copy2's count is discarded and nothing
        // is saved here.
        Collection<IAttribute> allAttributes = workItemService.getAttributesByWorkItemType(srcWorkItem.getWorkItemType(), srcWorkItem.getProjectArea());
        List<String> allAttributeIds = new ArrayList<String>();
        for (IAttribute attribute : allAttributes) {
            allAttributeIds.add(attribute.getIdentifier());
        }
        copy2(srcWorkItem, dstWorkItem, allAttributeIds.toArray(new String[allAttributeIds.size()]));
    }
    
    public IAttribute create(IProjectAreaHandle projectAreaHandle, String attributeId, String attributeType, String attributeName, boolean internal) {
        return workItemService.createAttribute(projectAreaHandle, attributeId, attributeType, attributeName, internal);
    }
    
    /**
     * 
     * @param attributeId
     * @return the attribute specified by the attributeId
     * @deprecated Use {@link #get(String, IProjectAreaHandle)} instead
     */
    @Deprecated
    @CheckForNull
    public IAttribute get(String attributeId) {
        return workItemService.getAttribute(attributeId);
    }
    
    @CheckForNull
    public IAttribute get(String attributeId, IProjectAreaHandle projectArea) {
        return workItemService.getAttribute(attributeId, projectArea);
    }
 
    public IAttribute[] getAttributesByWorkItemType(String workItemType, IProjectAreaHandle projectAreaHandle) {
         Collection<IAttribute> attributes = workItemService.getAttributesByWorkItemType(workItemType, projectAreaHandle);
         
         return attributes.toArray(new IAttribute[attributes.size()]);
    }
    
    /**
     * Returns null for an unknown attribute, for an attribute the item does not have, and for an
     * unset value. Callers cannot tell these cases apart.
     */
    public Object getAttributeValue(IWorkItem workItem, String attributeId) {
        IAttribute attribute = workItemService.getAttribute(attributeId, workItem.getProjectArea());
        
        if (attribute != null && workItem.hasAttribute(attribute)) {
        	return workItem.getValue(attribute);
        }
        
        return null;
    }
    
    @CheckForNull
    public XMLString getCategoryName(IWorkItem workItem) {
        return workItemService.findCategoryBy(workItem);
    }

    /**
     * Calculate the date that lies the given timespan before or after the reference date
     *
     * @param timeBeforeDate
     *            Specifies the timespan relative to the reference date. The value is a sign ('-' or '+') and a number followed by 'd' if the value is given in
     *            days, or followed by 'w' is the value is given in weeks. An empty value yields the current date.
     * @return The shifted date.
     */
    public Timestamp getDateBefore(Timestamp timeReference, String timeBeforeDate) {
        // timeReference is dereferenced first, so a null reference throws NullPointerException
        // even when timeBeforeDate is empty.
        long referenceTime = timeReference.getTime();
        // A null or empty spec ignores the reference and returns the current time.
        if (Strings.isNullOrEmpty(timeBeforeDate)) {
            Date now = new Date();
            return new Timestamp(now.getTime());
        }
        Matcher timeDifferenceMatcher = TIME_DIFFERENCE_PATTERN.matcher(timeBeforeDate);

        if (timeDifferenceMatcher.matches()) {
            return new Timestamp(calculateTime(referenceTime, timeDifferenceMatcher));
        }
        // Invalid syntax is both logged and thrown, so callers that catch the exception still
        // leave a log entry.
        LogFactory.getLog().error("The string timeBeforeDate: '" + timeBeforeDate + "' has invalid syntax. Please change to the following: '-10d' (d=days) or '-10w' (w=weeks)");
        throw new IllegalArgumentException("Invalid timeBefore specification: " + timeBeforeDate);
    }
    
    /**
     * Return the Identifier object for the given name.
     *
     * @param attribute The attribute for which the Identifier shall be returned. Be careful with the attribute/project area combination!
     * @param name The name of an enumeration literal.
     *
     * @return The identifier object for the given attribute that has the given name as display value.
     */
    @Nonnull
    public Identifier<?> getIdentifierByName(IAttribute attribute, String name) {
        return workItemService.getIdentifierByName(attribute, name);
    }
    
    /**
     * Get the literal value for the given enumeration attribute.
     * Example: getSelectedLiteral(wItem, "com.ibm.team.workitem.severity");
     * 
     * The attribute is looked up in the project area of @param workItem.
     * 
     * @param workItem	      The work item that holds the selected literal value.
     * @param attributeId     The Id of the enumeration attribute.
     * @return The selected literal value.
     */
    public ILiteral getSelectedLiteral(IWorkItem workItem, String attributeId) {
        // The attribute is resolved in the item's own project area. Passing an attribute id from
        // another area yields null here.
        IAttribute attribute = workItemService.getAttribute(attributeId, workItem.getProjectArea());
        
        // An unknown attribute is logged and returns null rather than throwing.
        if (attribute == null) {
            LogFactory.getLog().error(String.format("The attribute '%s' is not defined in the project area of work item %d.", attributeId, workItem.getId()));
            return null;
        }
        
        //check if this attribute is associated with an enumeration
        if (AttributeTypes.isEnumerationAttributeType(attribute.getAttributeType())) {
            Object value = workItem.getValue(attribute);
            if (value != null && value instanceof Identifier<?>) {
                @SuppressWarnings("unchecked")
                Identifier<ILiteral> literalId = (Identifier<ILiteral>) value;
                return workItemService.getLiteralById(attribute, literalId);
            }
        }
        else {
            LogFactory.getLog().error(String.format("The attribute '%s' is not an enumeration attribute!", attributeId));
        }
        
        return null;
    }
    
    /**
     * This method returns all selected literals for enumeration or checkList attributes.
     * 
     * @param workItem	The work item instance on which this operation is performed
     * @param attributeId	the attribute ID for the enumeration or checkList.
     * @return	the list of the selected enumeration values.
     */
    @Nonnull
    public ILiteral[] getSelectedLiterals(IWorkItem workItem, String attributeId) {
        ArrayList<ILiteral> result = new ArrayList<ILiteral>();

        IAttribute attribute = workItemService.getAttribute(attributeId, workItem.getProjectArea());

        // An attribute the item lacks, or one that is neither an enumeration nor a list type, is
        // logged and gives an empty array, not null.
        if (!workItem.hasAttribute(attribute) || !(AttributeTypes.isEnumerationAttributeType(attribute.getAttributeType()) || AttributeTypes.isListAttributeType(attribute.getAttributeType()))) {
            LogFactory.getLog().error(MessageFormat.format("The attributeId ''{0}'' is not defined in the source and destination WorkItem. Please check your process configuration.", attributeId));
        } else {
            Object value = workItem.getValue(attribute);
            // Each list element is cast to Identifier. A list holding anything else throws
            // ClassCastException partway through.
            if (value instanceof List<?>) {
                for (Object object : (List<?>) value) {
                    @SuppressWarnings("unchecked")
                    Identifier<ILiteral> literalId = (Identifier<ILiteral>) object;

                    result.add(workItemService.getLiteralById(attribute, literalId));
                }
            } else if (value instanceof Identifier<?>) {
                @SuppressWarnings("unchecked")
                Identifier<ILiteral> literalId = (Identifier<ILiteral>) value;
                result.add(workItemService.getLiteralById(attribute, literalId));
            } else {
                throw Errors.createError("Cannot find the checklist values by ID ''{0}''.", attributeId);
            }
        }

        return result.toArray(new ILiteral[result.size()]);
    }
    
    /**
     * Unlike getSelectedLiteral, an unknown attribute id throws a ScriptError rather than
     * returning null.
     */
    public ITeamArea[] getSelectedTeamAreas(IWorkItem workItem, String teamAreaListAttributeId) {
        IAttribute teamAreaListAttribute = workItemService.getAttribute(teamAreaListAttributeId, workItem.getProjectArea());
        if (teamAreaListAttribute != null) {
            Collection<ITeamArea> result = workItemService.getTeamAreaList(workItem, teamAreaListAttribute);
            return result.toArray(new ITeamArea[result.size()]);
        }
        throw Errors.createError("Cannot find the attribute ''{0}''.", teamAreaListAttributeId);
    }
    
    /**
     * An unknown attribute id throws a ScriptError, in the same way as getSelectedTeamAreas.
     */
    public IWorkItem[] getSelectedWorkItems(IWorkItem workItem, String workItemListAttributeId) {
        IAttribute workItemListAttribute = workItemService.getAttribute(workItemListAttributeId, workItem.getProjectArea());
        if (workItemListAttribute != null) {
            Collection<IWorkItem> result = workItemService.getWorkItemList(workItem, workItemListAttribute);
            return result.toArray(new IWorkItem[result.size()]);
        }
        throw Errors.createError("Cannot find the attribute ''{0}''.", workItemListAttributeId);
    }
    
     /**
     * Compares the value of the given attribute within the given work item
     * with the given expected value.
     *
     * @param workItem work item with the attribute
     * @param attributeId ID of the attribute whose value shall be compared
     * @param expected expected value of the attribute
     *
     * @return true when the attribute has the expected value, false otherwise
     */
    public boolean hasAttributeValue(IWorkItem workItem, String attributeId, Object expected) {
        // getAttributeValue returns null for unknown or missing attributes, so these count as
        // matching an expected value of null.
        Object attributeValue = getAttributeValue(workItem, attributeId);
        if (attributeValue == null) {
            return expected == null;
        }
        // Uses the stored value's equals, so the expected value must be of the same type; e.g. an
        // Identifier does not equal its id string.
        return attributeValue.equals(expected);
    }
    
    /**
     * Builds a new WorkItemAttributes on every call, bound to this helper's service.
     */
    public WorkItemAttributes of(IWorkItem workItem) {
        return new WorkItemAttributes(workItemService, workItem);
    }
    
    /**
     * Sets the selected literal of an enumeration attribute. For enumeration attribute you need to provide the valueId otherwise the setValueById could be used
     * 
     * @param workItem    a work item instance on which this operation shall be performed.
     * @param attributeId the attribute ID for the enumeration.
     * @param valueId     ID of the value that has to be selected
     */
    public void setEnumValue(IWorkItem workItem, String attributeId, String valueId) {
        // An unknown attribute id is a silent no-op; nothing is logged or thrown.
        IAttribute attribute = workItemService.getAttribute(attributeId, workItem.getProjectArea());

        if (attribute == null) {
            return;
        }
        
        // convert string to enumeration identifier
        Identifier<?> valueIdentifier = workItemService.getIdentifierForValue(workItem, attribute, valueId);

        // set attribute to new value in enumeration
        workItem.setValue(attribute, valueIdentifier);
    }
    
    /**
     * Sets the primitive attribute value, adding the attribute to the work item if it is missing.
     * 
     * @param workItem a work item instance on which this operation shall be performed.
     * @param attribute  The primitive attribute.
     * @param newValue		The new value for the primitive attribute
     */
    public void setValue(IWorkItem workItem, IAttribute attribute, Object newValue) {
        // A missing attribute is first added to the item as a custom attribute. Setting the value
        // alone would fail for an attribute the item does not have.
        if ( !workItem.hasAttribute(attribute) ) {
            workItem.addCustomAttribute(attribute);
        }
        workItem.setValue(attribute, newValue);
    }
    
    /**
     * Sets the primitive attribute value
     * 
     * @param workItem a work item instance on which this operation shall be performed.
     * @param attributeId  The attribute ID value for a primitive attribute.
     * @param newValue		The new value for the primitive attribute
     */
    public void setValueById(IWorkItem workItem, String attributeId, Object newValue) {
    	// Resolved in the item's project area; the lookup may return null.
    	IAttribute attribute = get(attributeId, workItem.getProjectArea());
        if (attribute == null) {
            throw Errors.createError("Cannot find the attribute ''{0}''.", attributeId);
        }
        setValue(workItem, attribute, newValue);
    }

}
