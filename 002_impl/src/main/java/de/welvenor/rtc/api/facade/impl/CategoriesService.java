/*
 * Wraps the work item services to create, find, rename and save work item categories, turning
 * every caught failure into an ApiServiceException. Lookups by hierarchical name split a
 * slash-separated string into segments and search by that name path, and most lookups that yield a
 * handle are resolved to a full ICategory through the resolver service. Child lookup scans every
 * category of the project area and filters by depth and name prefix. The team-area mutators only
 * accept a working copy and change it in memory; saveCategory is what passes such a copy to the
 * work item service.
 */
package de.welvenor.rtc.api.facade.impl;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.internal.model.Category;
import com.ibm.team.workitem.common.model.CategoryId;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.ICategoryHandle;
import com.ibm.team.workitem.service.IWorkItemServer;

import de.welvenor.rtc.api.facade.ApiServiceException;
import de.welvenor.rtc.api.facade.IApiService;
import de.welvenor.rtc.api.facade.ICategoriesService;
import de.welvenor.rtc.api.facade.IResolverService;
import de.welvenor.rtc.api.facade.ITeamAreasService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CategoriesService implements ICategoriesService {

  private final IWorkItemCommon workItemCommon;
  /**
   * Used only for renaming; every other category operation goes through workItemCommon.
   */
  private final IWorkItemServer workItemServer;
  private final IResolverService resolverService;
  private final ITeamAreasService teamAreasService;

  /**
   * Fetches all collaborators once, so apiService must already provide them when this service is
   * built.
   */
  CategoriesService(IApiService apiService) {
    this.workItemCommon = apiService.getRtcService(IWorkItemCommon.class);
    this.workItemServer = apiService.getRtcService(IWorkItemServer.class);
    this.resolverService = apiService.getResolverService();
    this.teamAreasService = apiService.getTeamAreasService();
  }

  @Override
  public ICategory createCategory(IProjectAreaHandle projectAreaHandle, ICategoryHandle parentCategoryHandle, String name) {

    try {

      // A null parent creates a top-level category in the project area; otherwise the project area
      // argument is not used and the subcategory lands under the parent.
      if (parentCategoryHandle == null) {
        return this.workItemCommon.createCategory(projectAreaHandle, name, null);
      } else {
        return this.workItemCommon.createSubcategory(parentCategoryHandle, name, null);
      }

    } catch (TeamRepositoryException e) {
      throw new ApiServiceException(String.format("Failed to create new category '%s'!", name), e);
    }
  }

  @Override
  public Collection<ICategory> getActiveCategoriesOfProjectArea(IProjectAreaHandle projectAreaHandle) {

    try {
      // Catches any Exception, so runtime failures from the lookup are also reported as
      // ApiServiceException.
      return this.workItemCommon.findCategories(projectAreaHandle, ICategory.FULL_PROFILE, null);
    } catch (Exception e) {
      throw new ApiServiceException("Failed to fetch categories from project area.");
    }
  }

  @Override
  public List<ICategory> getCategoriesByHandle(List<ICategoryHandle> categoryHandles) {
    // Resolves the whole list in one resolver call with the full profile.
    return this.resolverService.resolveAuditableHandles(categoryHandles, ICategory.FULL_PROFILE);
  }

  @Override
  public Collection<ICategory> getCategoriesOfTeamArea(ITeamAreaHandle teamAreaHandle) {

    try {
      return workItemCommon.findCategoriesOfProcessArea(teamAreaHandle, ICategory.FULL_PROFILE, null);
    } catch (Exception e) {
      throw new ApiServiceException("Failed to fetch categories from project area.");
    }
  }

  @Override
  public ICategory getCategoryByHandle(ICategoryHandle categoryHandle) {
    return this.resolverService.resolveAuditableHandle(categoryHandle, ICategory.FULL_PROFILE);
  }

  @Override
  public ICategory getCategoryByHierachicalNamePath(IProjectAreaHandle projectAreaHandle, List<String> categoryPath) {

    ICategoryHandle handle = getCategoryHandleByHierachicalNamePath(projectAreaHandle, categoryPath);
    // A null handle means no category matched the path, so null is returned instead of resolving.
    return handle != null ? getCategoryByHandle(handle) : null;
  }

  @Override
  public ICategory getCategoryByHierarchicalName(IProjectAreaHandle projectAreaHandle, String categoryPath) {

    ICategoryHandle handle = getCategoryHandleByHierarchicalName(projectAreaHandle, categoryPath);
    return handle != null ? getCategoryByHandle(handle) : null;
  }

  @Override
  public ICategoryHandle getCategoryHandleByHierachicalNamePath(IProjectAreaHandle projectAreaHandle, List<String> categoryPath) {
    try {
      // Callers above treat a null handle as "not found"; only thrown failures become
      // ApiServiceException.
      return workItemCommon.findCategoryByNamePath(projectAreaHandle, categoryPath, null);
    } catch (Exception e) {
      throw new ApiServiceException(String.format("Failed to resolve category '%s'", categoryPath), e);
    }
  }

  @Override
  public ICategoryHandle getCategoryHandleByHierarchicalName(IProjectAreaHandle projectAreaHandle, String categoryPath) {
    // Splitting on one or more slashes tolerates doubled separators: "/Dev//Backend/" splits to
    // ["", "Dev", "Backend"], and removeNullOrEmpty drops the leading empty segment, giving [Dev,
    // Backend]. A null categoryPath fails here with a NullPointerException.
    List<String> categoryPathList = removeNullOrEmpty(categoryPath.split("/+"));
    return getCategoryHandleByHierachicalNamePath(projectAreaHandle, categoryPathList);
  }

  @Override
  public ICategoryHandle getCategoryHandleById(IProjectAreaHandle projectAreaHandle, CategoryId categoryId) {

    try {
      // A null result is passed through; getParentCategory relies on it to detect a missing
      // parent.
      return this.workItemCommon.findCategoryById2(projectAreaHandle, categoryId, null);
    } catch (TeamRepositoryException e) {
      throw new ApiServiceException(String.format("Failed to resolve category with id '%s'!", categoryId), e);
    }
  }

  @Override
  public Collection<String> getCategoryHierarchicalNamePath(ICategoryHandle categoryHandle) {
    // Same split as the name lookup, so the returned segments can be fed back into
    // getCategoryHandleByHierachicalNamePath.
    String[] namePath = getCategoryHierarichalName(categoryHandle).split("/+");
    List<String> namePathList = removeNullOrEmpty(namePath);
    return namePathList;
  }

  @Override
  public String getCategoryHierarichalName(ICategoryHandle categoryHandle) {

    try {
      return this.workItemCommon.resolveHierarchicalName(categoryHandle, null);
    } catch (TeamRepositoryException e) {
      throw new ApiServiceException("Failed to resolve hierarchical name of category!", e);
    }
  }

  @Override
  public Collection<ICategory> getChildCategories(ICategory parentCategory) {

    try {
      // The trailing '/' makes the prefix test below match whole segments only: for parent "Dev"
      // the prefix is "Dev/", so "Dev/Web" matches while "Devops/Web" does not.
      String parentCategoryPath = new StringBuilder(String.valueOf(getCategoryHierarichalName(parentCategory))).append('/').toString();
      // Only direct children qualify; grandchildren share the prefix but sit deeper.
      int childCategoryDepth = parentCategory.getDepth() + 1;

      List<ICategory> childCategories = new ArrayList<ICategory>();

      // The scan uses the small profile; each match is re-resolved with the full profile before it
      // is returned, and each category at child depth costs one hierarchical-name call.
      List<ICategory> categories = this.workItemCommon.findCategories(parentCategory.getProjectArea(), ICategory.SMALL_PROFILE, null);
      for (ICategory category : categories) {

        // If category is not a child category of parent
        if (category.getDepth() != childCategoryDepth)
          continue;

        String categoryPath = getCategoryHierarichalName(category);
        if (categoryPath.startsWith(parentCategoryPath)) {
          childCategories.add(getCategoryByHandle(category));
        }
      }
      return childCategories;
    } catch (TeamRepositoryException e) {
      throw new ApiServiceException("Failed to get categories from project area!", e);
    }
  }

  @Override
  public ICategory getParentCategory(ICategory category) {

    // A null parent id marks a top-level category, which has no parent to return.
    CategoryId parentCategoryId = category.getParentId2();
    if (parentCategoryId == null) {
      return null;
    }

    ICategoryHandle parentCategoryHandle = getCategoryHandleById(category.getProjectArea(), parentCategoryId);
    // An id that no longer resolves is raised as stale data, so a null return from this method
    // only ever means "no parent".
    if (parentCategoryHandle == null) {
      throw new ApiServiceException(String.format("Stale Data: The category '%s' no longer has a parent with id '%s'.", category.getName(), parentCategoryId.toString()));
    }

    return getCategoryByHandle(parentCategoryHandle);
  }

  @Override
  public ICategory getRootCategory(IProjectAreaHandle projectAreaHandle) {

    try {
      // The project area's unassigned category is what this facade returns as the root.
      return this.workItemCommon.findUnassignedCategory(projectAreaHandle, ICategory.FULL_PROFILE, null);
    } catch (TeamRepositoryException e) {
      throw new ApiServiceException("Failed to get root category of project area!");
    }
  }

  @Override
  public List<ITeamArea> getTeamAreas(ICategory category) {
    // Resolves the category's associated team-area handles into full team areas through the team
    // areas service.
    List<ITeamAreaHandle> teamAreaHandles = category.getAssociatedTeamAreas();
    return this.teamAreasService.getTeamAreasByHandle(teamAreaHandles);
  }

  /**
   * Keeps the order of the remaining elements and drops null and empty ones.
   */
  private List<String> removeNullOrEmpty(String[] strings) {
    List<String> result = new ArrayList<String>();
    for (String element : strings) {
      if (element != null && !element.isEmpty()) {
        result.add(element);
      }
    }
    return result;
  }

  @Override
  public void renameCategory(ICategoryHandle category, String name) {

    try {
      // Renames through the server service on the handle itself; no working copy is needed.
      this.workItemServer.renameCategory(category, name, null);
    } catch (TeamRepositoryException e) {
      throw new ApiServiceException(String.format("Failed to rename category to '%s'!", name), e);
    }
  }

  @Override
  public ICategory saveCategory(ICategory categoryCopy) {

    try {
      // Returns the category the service hands back after saving.
      return this.workItemCommon.saveCategory(categoryCopy, null);
    } catch (TeamRepositoryException e) {
      throw new ApiServiceException(String.format("Failed to save category '%s'!", categoryCopy.getName()), e);
    }
  }

  @Override
  public void setDefaultTeamArea(ICategory categoryCopy, ITeamAreaHandle teamAreaHandle) {

    // Checked before the cast so a shared, non-working copy is rejected with a clear message.
    if (!categoryCopy.isWorkingCopy()) {
      throw new ApiServiceException(String.format("Cannot set the default team area of category '%s' as it is not a working copy!", categoryCopy.getName()));
    }

    // The internal Category type exposes the mutable team-area list; another ICategory
    // implementation would fail here with a ClassCastException.
    Category internalCategory = (Category) categoryCopy;

    // Team areas are compared by UUID string rather than handle equality, so two distinct handle
    // objects for the same team area count as a match.
    String teamAreaUuid = teamAreaHandle.getItemId().getUuidValue();
    boolean foundTeamArea = false;
    List<ITeamAreaHandle> teamAreaHandles = internalCategory.getTeamAreas();
    for (ITeamAreaHandle handle : teamAreaHandles) {
      if (teamAreaUuid.equals(handle.getItemId().getUuidValue())) {
        foundTeamArea = true;
        break;
      }
    }

    // Adds the team area only when absent, which keeps the list free of duplicates and guarantees
    // the default is also an associated team area.
    if (!foundTeamArea) {
      internalCategory.getTeamAreas().add(teamAreaHandle);
    }

    internalCategory.setDefaultTeamArea(teamAreaHandle);
  }

  @Override
  public void unsetTeamAreas(ICategory categoryCopy) {

    if (!categoryCopy.isWorkingCopy()) {
      throw new ApiServiceException(String.format("Cannot set the default team area of category '%s' as it is not a working copy!", categoryCopy.getName()));
    }

    Category internalCategory = (Category) categoryCopy;
    // Clears the team areas on the working copy only; nothing is stored until the copy is saved.
    internalCategory.unsetTeamAreas();
  }
}
