/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.workitem.common.model;

import java.util.List;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IItemType;

import hoststub.workitem.WorkItemItemTypes;

/**
 * A work item. Its built-in attributes (id, type, project area, summary, tags, state, resolution,
 * category, ...) are also readable and, unless read-only, writable through getValue/setValue.
 */
public interface IWorkItem extends IAuditable, IWorkItemHandle {

    IItemType ITEM_TYPE = WorkItemItemTypes.WORK_ITEM;

    ItemProfile<IWorkItem> FULL_PROFILE = ItemProfile.createFullProfile(ITEM_TYPE);

    /** Attribute id of the work item id (Integer). */
    String ID_PROPERTY = "id";

    /** Attribute id of the project area (IProjectAreaHandle). */
    String PROJECT_AREA_PROPERTY = "projectArea";

    /** Attribute id of the work item type id (String). */
    String TYPE_PROPERTY = "workItemType";

    /** Attribute id of the planned-for iteration (IIterationHandle). */
    String TARGET_PROPERTY = "target";

    /** The id; 0 until the work item is first saved. */
    int getId();

    String getWorkItemType();

    IProjectAreaHandle getProjectArea();

    XMLString getHTMLSummary();

    void setHTMLSummary(XMLString summary);

    /** A copy of the tags; change it and hand it to {@link #setTags2(List)}. */
    List<String> getTags2();

    void setTags2(List<String> tags);

    /** The workflow state; null when the type has no workflow. */
    Identifier<IState> getState2();

    Identifier<IResolution> getResolution2();

    ICategoryHandle getCategory();

    IApprovals getApprovals();

    /** True for every built-in attribute and for the custom attributes the work item carries. */
    boolean hasAttribute(IAttribute attribute);

    void addCustomAttribute(IAttribute attribute);

    void removeCustomAttribute(IAttribute attribute);

    Object getValue(IAttribute attribute);

    void setValue(IAttribute attribute, Object value);
}
