package de.welvenor.rtc.common.api.facade;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.workitem.common.model.CategoryId;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.ICategoryHandle;

import java.util.Collection;
import java.util.List;

/**
 * This class provides features for categories.
 */
public interface ICategoriesService
{
  /**
   * Creates a new category. Commit the change using <b>saveCategory</b>
   * @param projectAreaHandle The project area to where to save.
   * @param parentCategoryHandle The handle of the parent category, null for top-level.
   * @param name The hierarchical name of the category, e.g. 'parent category' -> 'my category' -> 'this one category' has the name 'this one category'.
   * @return The newly created category.
   */
  public ICategory createCategory (IProjectAreaHandle projectAreaHandle, ICategoryHandle parentCategoryHandle, String name);

  /**
   * Retrieves the categories defined on processArea
   * @param processAreaHandle
   * @return all categories defined on project area
   */
  public Collection<ICategory> getActiveCategoriesOfProjectArea (IProjectAreaHandle processAreaHandle);

  /**
   * Gets categories by handle.
   * @param categoryHandles The category handles.
   * @return
   */
  public List<ICategory> getCategoriesByHandle (List<ICategoryHandle> categoryHandles);

  /**
   * Gets the categories associated with a team area
   * @param teamAreaHandle
   * @return ICategories
   */
  public Collection<ICategory> getCategoriesOfTeamArea (ITeamAreaHandle teamAreaHandle);

  /**
   * Gets a category by handle.
   * @param categoryHandle The category handle.
   * @return
   */
  public ICategory getCategoryByHandle (ICategoryHandle categoryHandle);

  /**
   * Gets a category by hierarchical name from a specific process area.<br>
   * Hierarchical names have the form: parent-category -> son-category -> my-category<br>
   * The name of this category e.g. is: my-category.<br>
   * @param namePath path to search
   * @return
   */
  public ICategory getCategoryByHierachicalNamePath (IProjectAreaHandle projectAreaHandle, List<String> namePath);

  /**
   * Gets a category by hierarchical name from a specific process area.<br>
   * Hierarchical names have the form: parent-category -> son-category -> my-category<br>
   * The name of this category e.g. is: my-category.<br>
   * @param projectAreaHandle The project area.
   * @param hierarchicalName hierarchical name of category including path - e.g. Parent -> Sub Category
   * @return
   */
  public ICategory getCategoryByHierarchicalName (IProjectAreaHandle projectAreaHandle, String hierarchicalName);

  /**
   * Gets a category by hierarchical name from a specific process area.<br>
   * Hierarchical names have the form: parent-category -> son-category -> my-category<br>
   * The name of this category e.g. is: my-category.<br>
   * @param namePath path to search
   * @return
   */
  public ICategoryHandle getCategoryHandleByHierachicalNamePath (IProjectAreaHandle projectAreaHandle, List<String> namePath);

  /**
   * Gets a category by hierarchical name from a specific process area.<br>
   * Hierarchical names have the form: parent-category -> son-category -> my-category<br>
   * The name of this category e.g. is: my-category.<br>
   * @param projectAreaHandle The project area.
   * @param hierarchicalName hierarchical name of category including path - e.g. Parent -> Sub Category
   * @return
   */
  public ICategoryHandle getCategoryHandleByHierarchicalName (IProjectAreaHandle projectAreaHandle, String hierarchicalName);

  /**
   * Gets a category by Id.
   * @param projectAreaHandle The project area handle.
   * @param categoryId The category Id.
   * @return
   */
  public ICategoryHandle getCategoryHandleById (IProjectAreaHandle projectAreaHandle, CategoryId categoryId);

  /**
   * Gets hierarchical name path.
   * @param categoryHandle The category.
   * @return path of categories including name of last level
   */
  public Collection<String> getCategoryHierarchicalNamePath (ICategoryHandle categoryHandle);

  /**
   * Gets hierarchical path + name.
   * @param categoryHandle The category.
   * @return String including path and name of category
   */
  public String getCategoryHierarichalName (ICategoryHandle categoryHandle);

  /**
   * Retrieves the next level of categories under a category
   * @param parentCategory
   * @return ICategories hierarchically paternal
   */
  public Collection<ICategory> getChildCategories (ICategory parentCategory);

  /**
   * Retrieves the parent category of a category
   * @param category
   * @return The parent category
   */
  public ICategory getParentCategory (ICategory category);

  /**
   * Gets the root category from a specific process area.
   * @param projectAreaHandle
   * @return
   */
  public ICategory getRootCategory (IProjectAreaHandle projectAreaHandle);

  /**
   * Gets all associated team areas of a category.
   * @param category The category.
   * @return
   */
  public List<ITeamArea> getTeamAreas (ICategory category);

  /**
   * Renames a category.
   * @param categoryHandle The category Handle.
   * @param name The new name.
   */
  public void renameCategory (ICategoryHandle categoryHandle, String name);

  /**
   * Commit changes for a category.
   * @param category The category.
   * @return The saved category.
   */
  public ICategory saveCategory (ICategory category);

  /**
   * Sets a team area as default for a category.
   * @param category The category.
   * @param teamAreaHandle The team area handle.
   */
  public void setDefaultTeamArea (ICategory category, ITeamAreaHandle teamAreaHandle);

  /**
   * Unsets the default team area of a category.
   * @param category The category.
   */
  public void unsetTeamAreas (ICategory category);
}
