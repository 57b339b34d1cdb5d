/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.workitem.common.internal.model;

import java.util.ArrayList;
import java.util.List;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.workitem.common.model.CategoryId;
import com.ibm.team.workitem.common.model.ICategory;

import hoststub.Item;
import hoststub.workitem.WorkItemItemTypes;

/** The category item. The setters other than the team area ones are the stand-in's. */
public class Category extends Item implements ICategory {

    private IProjectAreaHandle projectArea;
    private String name;
    private CategoryId categoryId = CategoryId.createCategoryId(getItemId().getUuidValue());
    private CategoryId parentId;
    private int depth;
    private List<ITeamAreaHandle> teamAreas = new ArrayList<>();
    private ITeamAreaHandle defaultTeamArea;
    private final XMLString description = XMLString.createFromPlainText("");

    @Override
    public IItemType getItemType() {
        return WorkItemItemTypes.CATEGORY;
    }

    @Override
    protected void copyFields() {
        teamAreas = new ArrayList<>(teamAreas);
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    @Override
    public IProjectAreaHandle getProjectArea() {
        return projectArea;
    }

    public void setProjectArea(IProjectAreaHandle projectArea) {
        this.projectArea = projectArea;
    }

    @Override
    public CategoryId getParentId2() {
        return parentId;
    }

    public void setParentId2(CategoryId parentId) {
        this.parentId = parentId;
    }

    @Override
    public CategoryId getCategoryId() {
        return categoryId;
    }

    @Override
    public List<ITeamAreaHandle> getAssociatedTeamAreas() {
        return new ArrayList<>(teamAreas);
    }

    /** The live list of associated team areas. */
    public List<ITeamAreaHandle> getTeamAreas() {
        return teamAreas;
    }

    public void setDefaultTeamArea(ITeamAreaHandle teamArea) {
        this.defaultTeamArea = teamArea;
    }

    /** Removes every associated team area and the default team area. */
    public void unsetTeamAreas() {
        teamAreas.clear();
        defaultTeamArea = null;
    }

    @Override
    public XMLString getHTMLDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "Category[" + name + "]";
    }
}
