/*
 * Wraps the work item and resolver services to create, look up, navigate and change the categories
 * of a project area, turning each TeamRepositoryException (and, in some lookups, any exception)
 * into an unchecked ApiServiceException. Name lookups take either a list of path segments or a
 * slash-separated string, which is split and cleaned before going to the list-based lookup.
 * By-name and by-id lookups return handles, which getCategoryByHandle resolves to full-profile
 * categories. The team-area mutators only accept working copies and change them in place; they
 * save nothing themselves.
 */
package de.welvenor.rtc.services.api.facade.impl;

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

import de.welvenor.rtc.common.api.ApiServiceException;
import de.welvenor.rtc.common.api.facade.IApiService;
import de.welvenor.rtc.common.api.facade.ICategoriesService;
import de.welvenor.rtc.common.api.facade.IResolverService;
import de.welvenor.rtc.common.api.facade.ITeamAreasService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CategoriesService implements ICategoriesService {

	private final IResolverService resolverService;
	private final ITeamAreasService teamAreasService;
	private final IWorkItemCommon workItemCommon;
	private final IWorkItemServer workItemServer;

	/**
	 * Services are looked up once at construction.
	 */
	CategoriesService(final IApiService apiService) {
		workItemCommon = apiService.getRtcService(IWorkItemCommon.class);
		workItemServer = apiService.getRtcService(IWorkItemServer.class);
		resolverService = apiService.getResolverService();
		teamAreasService = apiService.getTeamAreasService();
	}

	@Override
	public ICategory createCategory(final IProjectAreaHandle projectAreaHandle, final ICategoryHandle parentCategoryHandle, final String name) {
		try {
			// A null parent creates a top-level category in the project area. Otherwise a
			// subcategory is created under the parent, and projectAreaHandle is not used.
			if (parentCategoryHandle == null) { return workItemCommon.createCategory(projectAreaHandle, name, null); }
			return workItemCommon.createSubcategory(parentCategoryHandle, name, null);
		} catch (final TeamRepositoryException e) {
			throw new ApiServiceException(String.format("Failed to create new category '%s'!", name), e);
		}
	}

	@Override
	public Collection<ICategory> getActiveCategoriesOfProjectArea(final IProjectAreaHandle projectAreaHandle) {
		try {
			// Any exception is wrapped here, not only TeamRepositoryException, and categories are
			// loaded with the full profile.
			return workItemCommon.findCategories(projectAreaHandle, ICategory.FULL_PROFILE, null);
		} catch (final Exception e) {
			throw new ApiServiceException("Failed to fetch categories from project area.");
		}
	}

	@Override
	public List<ICategory> getCategoriesByHandle(final List<ICategoryHandle> categoryHandles) {
		// The handles are resolved in one call through the resolver service, with the full
		// profile.
		return resolverService.resolveAuditableHandles(categoryHandles, ICategory.FULL_PROFILE);
	}

	@Override
	public Collection<ICategory> getCategoriesOfTeamArea(final ITeamAreaHandle teamAreaHandle) {
		try {
			return workItemCommon.findCategoriesOfProcessArea(teamAreaHandle, ICategory.FULL_PROFILE, null);
		} catch (final Exception e) {
			throw new ApiServiceException("Failed to fetch categories from project area.");
		}
	}

	@Override
	public ICategory getCategoryByHandle(final ICategoryHandle categoryHandle) {
		return resolverService.resolveAuditableHandle(categoryHandle, ICategory.FULL_PROFILE);
	}

	@Override
	public ICategory getCategoryByHierachicalNamePath(final IProjectAreaHandle projectAreaHandle, final List<String> categoryPath) {
		final ICategoryHandle handle = getCategoryHandleByHierachicalNamePath(projectAreaHandle, categoryPath);
		// When no category matches the path, the method returns null instead of resolving a
		// handle.
		return handle != null ? getCategoryByHandle(handle) : null;
	}

	@Override
	public ICategory getCategoryByHierarchicalName(final IProjectAreaHandle projectAreaHandle, final String categoryPath) {
		final ICategoryHandle handle = getCategoryHandleByHierarchicalName(projectAreaHandle, categoryPath);
		return handle != null ? getCategoryByHandle(handle) : null;
	}

	@Override
	public ICategoryHandle getCategoryHandleByHierachicalNamePath(final IProjectAreaHandle projectAreaHandle, final List<String> categoryPath) {
		try {
			// The segments run from the top level down, and callers treat a null handle as "not
			// found".
			return workItemCommon.findCategoryByNamePath(projectAreaHandle, categoryPath, null);
		} catch (final Exception e) {
			throw new ApiServiceException(String.format("Failed to resolve category '%s'", categoryPath), e);
		}
	}

	@Override
	public ICategoryHandle getCategoryHandleByHierarchicalName(final IProjectAreaHandle projectAreaHandle, final String categoryPath) {
		// Splitting on "/+" merges repeated slashes, and split already drops trailing empty
		// strings; a leading slash still leaves an empty first element. For example, "/Dev//Team
		// A/" splits to ["", "Dev", "Team A"], which is cleaned to ["Dev", "Team A"].
		final List<String> categoryPathList = removeNullOrEmpty(categoryPath.split("/+"));
		return getCategoryHandleByHierachicalNamePath(projectAreaHandle, categoryPathList);
	}

	@Override
	public ICategoryHandle getCategoryHandleById(final IProjectAreaHandle projectAreaHandle, final CategoryId categoryId) {
		try {
			return workItemCommon.findCategoryById2(projectAreaHandle, categoryId, null);
		} catch (final TeamRepositoryException e) {
			throw new ApiServiceException(String.format("Failed to resolve category with id '%s'!", categoryId), e);
		}
	}

	@Override
	public Collection<String> getCategoryHierarchicalNamePath(final ICategoryHandle categoryHandle) {
		// This uses the same split and clean-up as the string lookup, so the resolved name becomes
		// the segment list that getCategoryHandleByHierachicalNamePath accepts.
		final String[] namePath = getCategoryHierarichalName(categoryHandle).split("/+");
		return removeNullOrEmpty(namePath);
	}

	@Override
	public String getCategoryHierarichalName(final ICategoryHandle categoryHandle) {
		try {
			return workItemCommon.resolveHierarchicalName(categoryHandle, null);
		} catch (final TeamRepositoryException e) {
			throw new ApiServiceException("Failed to resolve hierarchical name of category!", e);
		}
	}

	@Override
	public Collection<ICategory> getChildCategories(final ICategory parentCategory) {
		try {
			// The trailing slash makes the prefix test match whole segments only. Parent "Dev"
			// gives "Dev/", which matches "Dev/Team" but not "Developer/Tools". String.valueOf
			// turns a null name into "null/" instead of throwing.
			final String parentCategoryPath = new StringBuilder(String.valueOf(getCategoryHierarichalName(parentCategory))).append('/').toString();

			// Only direct children qualify, so a match needs exactly the parent depth plus one.
			// For a parent at depth 1, only depth-2 categories are checked.
			final int childCategoryDepth = parentCategory.getDepth() + 1;
			final List<ICategory> childCategories = new ArrayList<ICategory>();
			// Every category of the project area is fetched with the small profile; each match is
			// re-resolved with the full profile before it is added.
			final List<ICategory> categories = workItemCommon.findCategories(parentCategory.getProjectArea(), ICategory.SMALL_PROFILE, null);
			for (final ICategory category : categories) {
				// Filtering by depth first avoids resolving the hierarchical name of every other
				// category.
				if (category.getDepth() != childCategoryDepth) {
					continue;
				}
				final String categoryPath = getCategoryHierarichalName(category);
				if (categoryPath.startsWith(parentCategoryPath)) {
					childCategories.add(getCategoryByHandle(category));
				}
			}
			return childCategories;
		} catch (final TeamRepositoryException e) {
			throw new ApiServiceException("Failed to get categories from project area!", e);
		}
	}

	@Override
	public ICategory getParentCategory(final ICategory category) {
		final CategoryId parentCategoryId = category.getParentId2();
		// A missing parent id marks a top-level category, so null is returned.
		if (parentCategoryId == null) { return null; }

		final ICategoryHandle parentCategoryHandle = getCategoryHandleById(category.getProjectArea(), parentCategoryId);
		// The id is present, but no category with it exists in the project area.
		if (parentCategoryHandle == null) { throw new ApiServiceException(String.format("Stale Data: The category '%s' no longer has a parent with id '%s'.", category.getName(),
				parentCategoryId.toString())); }

		return getCategoryByHandle(parentCategoryHandle);
	}

	@Override
	public ICategory getRootCategory(final IProjectAreaHandle projectAreaHandle) {
		try {
			// The project area's unassigned category is returned as its root.
			return workItemCommon.findUnassignedCategory(projectAreaHandle, ICategory.FULL_PROFILE, null);
		} catch (final TeamRepositoryException e) {
			throw new ApiServiceException("Failed to get root category of project area!");
		}
	}

	@Override
	public List<ITeamArea> getTeamAreas(final ICategory category) {
		final List<ITeamAreaHandle> teamAreaHandles = category.getAssociatedTeamAreas();
		return teamAreasService.getTeamAreasByHandle(teamAreaHandles);
	}

	/**
	 * Keeps the order of the elements and drops only null and empty strings; whitespace-only
	 * segments such as "  " are kept.
	 */
	private List<String> removeNullOrEmpty(final String[] strings) {
		final List<String> result = new ArrayList<String>();
		for (final String element : strings) {
			if (element == null || element.isEmpty()) {
				continue;
			}
			result.add(element);
		}
		return result;
	}

	@Override
	public void renameCategory(final ICategoryHandle category, final String name) {
		try {
			// The rename goes straight through the server service on the handle, without a working
			// copy or saveCategory.
			workItemServer.renameCategory(category, name, null);
		} catch (final TeamRepositoryException e) {
			throw new ApiServiceException(String.format("Failed to rename category to '%s'!", name), e);
		}
	}

	@Override
	public ICategory saveCategory(final ICategory categoryCopy) {
		try {
			// The result is the category the service returns after saving, not the copy passed in.
			return workItemCommon.saveCategory(categoryCopy, null);
		} catch (final TeamRepositoryException e) {
			throw new ApiServiceException(String.format("Failed to save category '%s'!", categoryCopy.getName()), e);
		}
	}

	@Override
	public void setDefaultTeamArea(final ICategory categoryCopy, final ITeamAreaHandle teamAreaHandle) {
		// Only working copies may be changed, so this check runs before the cast and any change.
		if (!categoryCopy.isWorkingCopy()) { throw new ApiServiceException(String.format("Cannot set the default team area of category '%s' as it is not a working copy!",
				categoryCopy.getName())); }

		// The internal Category class gives access to the mutable team-area list and to the
		// default setter.
		final Category internalCategory = (Category) categoryCopy;
		// Team areas are compared by UUID value, so different handle objects for the same team
		// area count as a match.
		final String teamAreaUuid = teamAreaHandle.getItemId().getUuidValue();
		final List<ITeamAreaHandle> teamAreaHandles = internalCategory.getTeamAreas();
		boolean foundTeamArea = false;
		for (final ITeamAreaHandle handle : teamAreaHandles) {
			if (teamAreaUuid.equals(handle.getItemId().getUuidValue())) {
				foundTeamArea = true;
				break;
			}
		}
		// The team area is added only if it is missing, so there are no duplicates and the default
		// is always among the associated team areas.
		if (!foundTeamArea) {
			internalCategory.getTeamAreas().add(teamAreaHandle);
		}
		internalCategory.setDefaultTeamArea(teamAreaHandle);
	}

	@Override
	public void unsetTeamAreas(final ICategory categoryCopy) {
		if (!categoryCopy.isWorkingCopy()) { throw new ApiServiceException(String.format("Cannot set the default team area of category '%s' as it is not a working copy!",
				categoryCopy.getName())); }
		final Category internalCategory = (Category) categoryCopy;
		// This clears the associations on the copy only; the copy still has to be saved.
		internalCategory.unsetTeamAreas();
	}
}
