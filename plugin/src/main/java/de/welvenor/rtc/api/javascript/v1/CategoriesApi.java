/*
 * Exposes work item category operations to scripts. Nearly every method forwards to the categories
 * service, which is fetched once from the API service at construction. Collections returned by the
 * service are copied into typed arrays, and incoming arrays are wrapped as lists, so script
 * callers only ever handle arrays. A few methods are built from others: lookup by id first
 * resolves a handle and then loads it through the handle lookup, and reload is the handle lookup
 * itself.
 */
package de.welvenor.rtc.api.javascript.v1;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.workitem.common.model.CategoryId;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.ICategoryHandle;

import de.welvenor.rtc.common.api.facade.IApiService;
import de.welvenor.rtc.common.api.facade.ICategoriesService;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class CategoriesApi {

    private final ICategoriesService categoriesService;

    /**
     * Package-private, so instances are created inside this package. The service reference is kept
     * for the whole lifetime of the object.
     */
    CategoriesApi(final IApiService apiService) {
        this.categoriesService = apiService.getCategoriesService();
    }

    public ICategory createCategory(final IProjectAreaHandle projectAreaHandle, final ICategoryHandle parentCategoryHandle,
        final String name) {
        return categoriesService.createCategory(projectAreaHandle, parentCategoryHandle, name);
    }

    public ICategory[] getActiveCategories(final IProjectAreaHandle projectAreaHandle) {
        final Collection<ICategory> categories = categoriesService.getActiveCategoriesOfProjectArea(projectAreaHandle);

        // The array is presized to the collection size and filled in the collection's iteration
        // order. An empty collection gives an array of length 0.
        return categories.toArray(new ICategory[categories.size()]);
    }

    public ICategory[] getCategoriesByHandle(final ICategoryHandle[] categoryHandles) {
        // Arrays.asList wraps the caller's array as a fixed-size list view without copying it. A
        // null array throws NullPointerException here, before the service is called.
        final List<ICategoryHandle> handles = Arrays.asList(categoryHandles);
        final Collection<ICategory> categories = categoriesService.getCategoriesByHandle(handles);

        return categories.toArray(new ICategory[categories.size()]);
    }

    public ICategory[] getCategoriesByTeamArea(final ITeamAreaHandle teamAreaHandle) {
        final Collection<ICategory> categories = categoriesService.getCategoriesOfTeamArea(teamAreaHandle);

        return categories.toArray(new ICategory[categories.size()]);
    }

    public ICategory getCategoryByHandle(final ICategoryHandle categoryHandle) {
        return categoriesService.getCategoryByHandle(categoryHandle);
    }

    public ICategory getCategoryByHierarchicalName(final IProjectAreaHandle projectAreaHandle, final String categoryPath) {
        return categoriesService.getCategoryByHierarchicalName(projectAreaHandle, categoryPath);
    }

    public ICategory getCategoryByHierarchicalNameArray(final IProjectAreaHandle projectAreaHandle, final String[] categoryPath) {
        // Path segments keep their array order, so the array is read as root-to-leaf in the same
        // order the caller wrote it.
        final List<String> path = Arrays.asList(categoryPath);

        return categoriesService.getCategoryByHierachicalNamePath(projectAreaHandle, path);
    }

    public ICategory getCategoryById(final IProjectAreaHandle projectAreaHandle, final CategoryId categoryId) {
        final ICategoryHandle handle = categoriesService.getCategoryHandleById(projectAreaHandle, categoryId);

        // A null handle means the id matched nothing, and null is returned without calling the
        // handle lookup. For a found id, the category is loaded through getCategoryByHandle.
        return handle != null ? getCategoryByHandle(handle) : null;
    }

    public String[] getCategoryHierarchicalNameArray(final ICategoryHandle categoryHandle) {
        final Collection<String> path = categoriesService.getCategoryHierarchicalNamePath(categoryHandle);

        // Segments are copied in the collection's iteration order. This makes the result the array
        // form that getCategoryByHierarchicalNameArray accepts.
        return path.toArray(new String[path.size()]);
    }

    public String getCategoryHierarichalName(final ICategoryHandle categoryHandle) {
        return categoriesService.getCategoryHierarichalName(categoryHandle);
    }

    public ICategory[] getChildCategories(final ICategory category) {
        final Collection<ICategory> categories = categoriesService.getChildCategories(category);
        return categories.toArray(new ICategory[categories.size()]);
    }

    public ICategory getParentCategory(final ICategory category) {
        return categoriesService.getParentCategory(category);
    }

    public ICategory getRootCategory(final IProjectAreaHandle projectAreaHandle) {
        return categoriesService.getRootCategory(projectAreaHandle);
    }

    public ITeamArea[] getTeamAreas(final ICategory category) {
        final List<ITeamArea> teamAreas = categoriesService.getTeamAreas(category);

        // Converts the service's list into an array of the same length and order.
        return teamAreas.toArray(new ITeamArea[teamAreas.size()]);
    }

    public ICategory reloadCategory(final ICategoryHandle categoryHandle) {
        // Identical to getCategoryByHandle; this method exists only as a second name for the same
        // handle lookup.
        return getCategoryByHandle(categoryHandle);
    }

    public void renameCategory(final ICategoryHandle category, final String name) {
        categoriesService.renameCategory(category, name);
    }

    public ICategory saveCategory(final ICategory categoryCopy) {
        return categoriesService.saveCategory(categoryCopy);
    }

    public void setDefaultTeamArea(final ICategory categoryCopy, final ITeamAreaHandle teamAreaHandle) {
        categoriesService.setDefaultTeamArea(categoryCopy, teamAreaHandle);
    }

    public void unsetTeamAreas(final ICategory categoryCopy) {
        categoriesService.unsetTeamAreas(categoryCopy);
    }

}
