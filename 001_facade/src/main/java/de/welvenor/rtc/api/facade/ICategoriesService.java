package de.welvenor.rtc.api.facade;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.workitem.common.model.CategoryId;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.ICategoryHandle;

import java.util.Collection;
import java.util.List;

import javax.annotation.CheckForNull;

/**
 * Categories form a tree per project area, rooted at getRootCategory. Hierarchical names are
 * '/'-separated paths, and the namePath overloads take the path already split into a list. Several
 * lookups may return null, so callers check their results.
 */
public interface ICategoriesService {

	/**
	 * Returns the root category of a project area.
	 * 
	 * @param projectArea
	 * @return category
	 */
	ICategory getRootCategory(IProjectAreaHandle projectArea);

	/**
	 * Returns the child categories of a category.
	 * 
	 * @param category
	 * @return collection of categories
	 */
	Collection<ICategory> getChildCategories(ICategory category);

	/**
	 * Returns the parent category of a category.
	 * 
	 * @param category
	 * @return category
	 */
	@CheckForNull
	ICategory getParentCategory(ICategory category);

	/**
	 * Returns all team areas associated with a category.
	 * 
	 * @param category
	 * @return list of team areas
	 */
	List<ITeamArea> getTeamAreas(ICategory category);

	/**
	 * Removes all team area associations from all subcategories of the
	 * specified category.
	 * 
	 * @param category
	 */
	void unsetTeamAreas(ICategory category);

	/**
	 * Creates a category as a subcategory of parent.
	 * 
	 * @param projectArea
	 * @param parent
	 * @param name
	 * @return category
	 */
	ICategory createCategory(IProjectAreaHandle projectArea, @CheckForNull ICategoryHandle parent, String name);

	/**
	 * Saves a category.
	 * 
	 * @param category
	 * @return category
	 */
	ICategory saveCategory(ICategory category);

	/**
	 * Changes the name of the category.
	 * 
	 * @param category
	 * @param name
	 */
	void renameCategory(ICategoryHandle category, String name);

	/**
	 * Associates a team area to the specified category and all children.
	 * 
	 * @param category
	 * @param teamArea
	 */
	void setDefaultTeamArea(ICategory category, ITeamAreaHandle teamArea);

	/**
	 * Finds a category, given it's hierarchical name, a '/'-separated path of
	 * the category's parent categories and its own name. 
	 * 
	 * @param projectArea
	 * @param hierarchicalName
	 * @return category
	 */
	@CheckForNull
	ICategory getCategoryByHierarchicalName(IProjectAreaHandle projectArea, String hierarchicalName);

	/**
	 * Returns the category with a given name path.
	 * 
	 * @param projectArea
	 * @param namePath
	 * @return category
	 */
	@CheckForNull
	ICategory getCategoryByHierachicalNamePath(IProjectAreaHandle projectArea, List<String> namePath);

	/**
	 * Returns the name path of a category.
	 * 
	 * @param category
	 * @return list of strings
	 */
	Collection<String> getCategoryHierarchicalNamePath(ICategoryHandle category);

	/**
	 * Returns the category identified by category identifier string.
	 * 
	 * @param projectArea
	 * @param hierarchicalName
	 * @return category handle
	 */
	@CheckForNull
	ICategoryHandle getCategoryHandleByHierarchicalName(IProjectAreaHandle projectArea, String hierarchicalName);

	/**
	 * Returns the category identified by category identifier string.
	 * 
	 * @param projectArea
	 * @param namePath
	 * @return category handle
	 */
	@CheckForNull
	ICategoryHandle getCategoryHandleByHierachicalNamePath(IProjectAreaHandle projectArea, List<String> namePath);

	/**
	 * Returns the hierarchical name of the corresponding category.
	 * 
	 * @return string
	 */
	String getCategoryHierarichalName(ICategoryHandle categoryHandle);

	/**
	 * Looks up by CategoryId within a project area and returns only a handle, which may be null.
	 */
	@CheckForNull
	ICategoryHandle getCategoryHandleById(IProjectAreaHandle projectArea, CategoryId categoryId);

	/**
	 * Returns a flat collection for the whole project area, unlike the tree walk through
	 * getRootCategory and getChildCategories.
	 */
	Collection<ICategory> getActiveCategoriesOfProjectArea(IProjectAreaHandle projectArea);
	
	/**
	 * Reverse of getTeamAreas: it goes from a team area to the categories associated with it.
	 */
	Collection<ICategory> getCategoriesOfTeamArea(ITeamAreaHandle teamAreaHandle);
	
	/**
	 * Resolves a single handle, and the result may be null.
	 */
	@CheckForNull
	ICategory getCategoryByHandle(ICategoryHandle categoryHandle);
	
	/**
	 * Batch form of getCategoryByHandle, taking a list of handles.
	 */
	List<ICategory> getCategoriesByHandle(List<ICategoryHandle> categoryHandle);
	
}
