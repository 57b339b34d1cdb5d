/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.workitem.common.model;

import java.util.List;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.common.IAuditable;

import hoststub.workitem.WorkItemItemTypes;

/** A category (filed-against) of a project area; categories form a tree per project area. */
public interface ICategory extends IAuditable, ICategoryHandle {

    ItemProfile<ICategory> FULL_PROFILE = ItemProfile.createFullProfile(WorkItemItemTypes.CATEGORY);

    ItemProfile<ICategory> SMALL_PROFILE = ItemProfile.createFullProfile(WorkItemItemTypes.CATEGORY);

    String getName();

    /** 0 for a top-level category (and for the root "unassigned" category). */
    int getDepth();

    IProjectAreaHandle getProjectArea();

    /** The id of the parent category; null for a top-level category. */
    CategoryId getParentId2();

    CategoryId getCategoryId();

    /** A copy of the team areas the category is associated with. */
    List<ITeamAreaHandle> getAssociatedTeamAreas();

    XMLString getHTMLDescription();
}
