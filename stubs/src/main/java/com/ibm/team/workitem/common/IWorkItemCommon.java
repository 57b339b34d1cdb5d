/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.workitem.common;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.CategoryId;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.ICategoryHandle;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;

/** The work item service shared by client and server: categories, workflows, item resolution. */
public interface IWorkItemCommon {

    IAuditableCommon getAuditableCommon();

    /** A new top-level category (a working copy; save it with {@link #saveCategory}). */
    ICategory createCategory(IProjectAreaHandle projectArea, String name, IProgressMonitor monitor)
            throws TeamRepositoryException;

    /** A new child category of parent (a working copy; save it with {@link #saveCategory}). */
    ICategory createSubcategory(ICategoryHandle parent, String name, IProgressMonitor monitor)
            throws TeamRepositoryException;

    /** The stored, not archived categories of the project area, the root category included. */
    List<ICategory> findCategories(IProjectAreaHandle projectArea, ItemProfile<ICategory> profile,
            IProgressMonitor monitor) throws TeamRepositoryException;

    /** The categories associated with the process area (a team area, or a project area). */
    List<ICategory> findCategoriesOfProcessArea(IProcessAreaHandle processArea, ItemProfile<ICategory> profile,
            IProgressMonitor monitor) throws TeamRepositoryException;

    /** The category of the name path (top-level name first); null when there is none. */
    ICategoryHandle findCategoryByNamePath(IProjectAreaHandle projectArea, List<String> namePath,
            IProgressMonitor monitor) throws TeamRepositoryException;

    /** The category of the id; null when there is none. */
    ICategoryHandle findCategoryById2(IProjectAreaHandle projectArea, CategoryId categoryId,
            IProgressMonitor monitor) throws TeamRepositoryException;

    /** The names from the top-level category down to the category, joined by "/". */
    String resolveHierarchicalName(ICategoryHandle category, IProgressMonitor monitor) throws TeamRepositoryException;

    /** The root category of the project area ("Unassigned"). */
    ICategory findUnassignedCategory(IProjectAreaHandle projectArea, ItemProfile<ICategory> profile,
            IProgressMonitor monitor) throws TeamRepositoryException;

    /** Stores a category working copy and returns the stored category. */
    ICategory saveCategory(ICategory category, IProgressMonitor monitor) throws TeamRepositoryException;

    /** The workflow of the work item type; null when the project area has no such type. */
    IWorkflowInfo getWorkflow(String workItemTypeId, IProjectAreaHandle projectArea, IProgressMonitor monitor)
            throws TeamRepositoryException;
}
