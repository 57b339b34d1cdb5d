/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.workitem.common.internal.model.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.workitem.common.model.IApprovals;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.ICategoryHandle;
import com.ibm.team.workitem.common.model.IResolution;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.Identifier;

import hoststub.Item;
import hoststub.workitem.ApprovalsImpl;
import hoststub.workitem.AttributeValues;
import hoststub.workitem.BuiltInAttributes;
import hoststub.workitem.WorkItemItemTypes;

/**
 * The work item item. Built-in attributes are fields or entries of a map; custom attributes are
 * entries of a second map keyed by attribute id (an entry, even with a null value, means the work
 * item carries the attribute). The public setters that IWorkItem lacks are the stand-in's.
 */
public class WorkItemImpl extends Item implements IWorkItem {

    private int id;
    private String workItemType;
    private IProjectAreaHandle projectArea;
    private XMLString summary = XMLString.createFromPlainText("");
    private List<String> tags = new ArrayList<>();
    private Identifier<IState> state;
    private Identifier<IResolution> resolution;
    private ICategoryHandle category;
    private ApprovalsImpl approvals = new ApprovalsImpl();
    /** The other built-in values (description, owner, target, dates ...) by attribute id. */
    private Map<String, Object> builtInValues = new HashMap<>();
    private Map<String, Object> customValues = new LinkedHashMap<>();

    @Override
    public IItemType getItemType() {
        return WorkItemItemTypes.WORK_ITEM;
    }

    @Override
    protected void copyFields() {
        tags = new ArrayList<>(tags);
        approvals = approvals.copy();
        builtInValues = new HashMap<>(builtInValues);
        Map<String, Object> values = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : customValues.entrySet()) {
            values.put(entry.getKey(), AttributeValues.copy(entry.getValue()));
        }
        customValues = values;
    }

    @Override
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String getWorkItemType() {
        return workItemType;
    }

    public void setWorkItemType(String workItemType) {
        this.workItemType = workItemType;
    }

    @Override
    public IProjectAreaHandle getProjectArea() {
        return projectArea;
    }

    public void setProjectArea(IProjectAreaHandle projectArea) {
        this.projectArea = projectArea;
    }

    @Override
    public XMLString getHTMLSummary() {
        return summary;
    }

    @Override
    public void setHTMLSummary(XMLString summary) {
        this.summary = summary == null ? XMLString.createFromPlainText("") : summary;
    }

    @Override
    public List<String> getTags2() {
        return new ArrayList<>(tags);
    }

    @Override
    public void setTags2(List<String> tags) {
        this.tags = tags == null ? new ArrayList<>() : new ArrayList<>(tags);
    }

    @Override
    public Identifier<IState> getState2() {
        return state;
    }

    public void setState2(Identifier<IState> state) {
        this.state = state;
    }

    @Override
    public Identifier<IResolution> getResolution2() {
        return resolution;
    }

    public void setResolution2(Identifier<IResolution> resolution) {
        this.resolution = resolution;
    }

    @Override
    public ICategoryHandle getCategory() {
        return category;
    }

    public void setCategory(ICategoryHandle category) {
        this.category = category;
    }

    @Override
    public IApprovals getApprovals() {
        return approvals;
    }

    @Override
    public boolean hasAttribute(IAttribute attribute) {
        return attribute.isBuiltIn() || customValues.containsKey(attribute.getIdentifier());
    }

    /** Adds a custom attribute with the default value of its type; nothing when it is already there. */
    @Override
    public void addCustomAttribute(IAttribute attribute) {
        if (attribute.isBuiltIn()) {
            throw new IllegalArgumentException("Built-in attribute '" + attribute.getIdentifier() + "' is no custom attribute");
        }
        if (!customValues.containsKey(attribute.getIdentifier())) {
            customValues.put(attribute.getIdentifier(), AttributeValues.defaultValue(attribute.getAttributeType()));
        }
    }

    @Override
    public void removeCustomAttribute(IAttribute attribute) {
        customValues.remove(attribute.getIdentifier());
    }

    @Override
    public Object getValue(IAttribute attribute) {
        return getValue(attribute.getIdentifier());
    }

    /**
     * The value of the attribute of the id (built-in or custom); null when the work item does not
     * carry it. HTML values are their XML text.
     */
    public Object getValue(String attributeId) {
        switch (attributeId) {
            case BuiltInAttributes.ID:
                return Integer.valueOf(id);
            case BuiltInAttributes.PROJECT_AREA:
                return projectArea;
            case BuiltInAttributes.TYPE:
                return workItemType;
            case BuiltInAttributes.SUMMARY:
                return summary.getXMLText();
            case BuiltInAttributes.TAGS:
                return getTags2();
            case BuiltInAttributes.STATE:
                return state;
            case BuiltInAttributes.RESOLUTION:
                return resolution;
            case BuiltInAttributes.CATEGORY:
                return category;
            default:
                if (BuiltInAttributes.isBuiltIn(attributeId)) {
                    Object value = builtInValues.get(attributeId);
                    return value instanceof XMLString ? ((XMLString) value).getXMLText() : value;
                }
                return customValues.get(attributeId);
        }
    }

    @Override
    public void setValue(IAttribute attribute, Object value) {
        String attributeId = attribute.getIdentifier();
        if (attribute.isBuiltIn()) {
            if (attribute.isReadOnly()) {
                throw new IllegalArgumentException("The attribute '" + attributeId + "' is read-only");
            }
            setBuiltInValue(attributeId, value);
            return;
        }
        if (!customValues.containsKey(attributeId)) {
            throw new IllegalArgumentException("The work item does not carry the attribute '" + attributeId + "'");
        }
        customValues.put(attributeId, AttributeValues.copy(value));
    }

    /** Sets a built-in value, read-only ones included (the stand-in's own writes). */
    @SuppressWarnings("unchecked")
    public void setBuiltInValue(String attributeId, Object value) {
        switch (attributeId) {
            case BuiltInAttributes.ID:
                id = ((Number) value).intValue();
                break;
            case BuiltInAttributes.PROJECT_AREA:
                projectArea = (IProjectAreaHandle) value;
                break;
            case BuiltInAttributes.TYPE:
                workItemType = (String) value;
                break;
            case BuiltInAttributes.SUMMARY:
                setHTMLSummary(toXml(value));
                break;
            case BuiltInAttributes.TAGS:
                setTags2((List<String>) value);
                break;
            case BuiltInAttributes.STATE:
                state = (Identifier<IState>) value;
                break;
            case BuiltInAttributes.RESOLUTION:
                resolution = (Identifier<IResolution>) value;
                break;
            case BuiltInAttributes.CATEGORY:
                category = (ICategoryHandle) value;
                break;
            case BuiltInAttributes.DESCRIPTION:
                builtInValues.put(attributeId, toXml(value));
                break;
            default:
                if (!BuiltInAttributes.isBuiltIn(attributeId)) {
                    throw new IllegalArgumentException("No built-in attribute '" + attributeId + "'");
                }
                builtInValues.put(attributeId, value);
        }
    }

    private static XMLString toXml(Object value) {
        if (value == null) {
            return XMLString.createFromPlainText("");
        }
        return value instanceof XMLString ? (XMLString) value : XMLString.createFromXMLText(value.toString());
    }

    @Override
    public String toString() {
        return "WorkItem[" + id + ", " + workItemType + "]";
    }
}
