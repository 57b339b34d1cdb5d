package de.welvenor.rtc.services.api.facade.impl;

import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.model.ItemProfile;

import de.welvenor.rtc.common.api.ApiServiceException;
import de.welvenor.rtc.common.api.facade.IApiService;
import de.welvenor.rtc.common.api.facade.IResolverService;

import java.lang.reflect.Array;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Default implementation for {@link IResolverService}.
 */
public class ResolverService implements IResolverService {

	/**
	 * Looked up once in the constructor and reused by every item fetch.
	 */
	private final IRepositoryItemService repositoryItemService;

	private final IWorkItemCommon workItemCommon;

	/* package */ResolverService(IApiService apiService) {
		// The service lookups happen once at construction, so each resolve call reuses the same
		// instances.
		repositoryItemService = apiService.getRtcService(IRepositoryItemService.class);

		workItemCommon = apiService.getRtcService(IWorkItemCommon.class);
	}


	/**
	 * Resolves an auditable {@link Location}.
	 *
	 * @param location
	 *        - The {@link Location}
	 * @param profile
	 *        - A {@link ItemProfile}
	 * @return - The auditable.
	 */
	public <A extends IAuditable> A resolveAuditableByLocation(
			final Location location, final ItemProfile<A> profile)
	{
		// The checked TeamRepositoryException is wrapped in an ApiServiceException so callers need
		// not declare it. The message carries the absolute URI of the failing location.
		try {
			// A null progress monitor is passed, so the call cannot be cancelled or tracked.
			return workItemCommon.getAuditableCommon()
					.resolveAuditableByLocation(location, profile, null);
		} catch (TeamRepositoryException e) {
			throw new ApiServiceException(
					String.format("Failed to resolve auditable location '%s'!",
							location.toAbsoluteUri().toString()), e);
		}
	}

	/**
	 * Resolves an auditable {@link IAuditableHandle}.
	 *
	 * @param auditableHandle
	 *        - The {@link IAuditableHandle}
	 * @param profile
	 *        - A {@link ItemProfile}
	 * @return - The auditable.
	 */
	@Override
	public <A extends IAuditable> A resolveAuditableHandle(
			final IAuditableHandle auditableHandle, final ItemProfile<A> profile)
	{
		try {
			return workItemCommon.getAuditableCommon().resolveAuditable(
					auditableHandle, profile, null);
		} catch (TeamRepositoryException e) {
			throw new ApiServiceException(
					"Failed to resolve auditable handle!", e);
		}
	}

	/**
	 * Resolves a {@link List} of auditables given by their auditable
	 * {@link IAuditableHandle}s.
	 *
	 * @param auditableHandles
	 *        - The {@link IAuditableHandle auditable handles}
	 * @param profile
	 *        - A {@link ItemProfile}
	 * @return - The auditables.
	 */
	public <A extends IAuditable> List<A> resolveAuditableHandles(
			final IAuditableHandle[] auditableHandles, final ItemProfile<A> profile)
	{
		// Arrays.asList wraps the array as a fixed-size view without copying it. A null array
		// throws NullPointerException here.
		final List<IAuditableHandle> handles = Arrays.asList(auditableHandles);

		return resolveAuditableHandles(handles, profile);
	}

	/**
	 * Resolves a {@link List} of auditables given by their auditable
	 * {@link IAuditableHandle}s.
	 *
	 * @param auditableHandles
	 *        - The {@link IAuditableHandle auditable handles}
	 * @param profile
	 *        - A {@link ItemProfile}
	 * @return - The auditables.
	 */
	@Override
	public <A extends IAuditable> List<A> resolveAuditableHandles(
			final List<? extends IAuditableHandle> auditableHandles, final ItemProfile<A> profile)
	{
		try {
			return workItemCommon.getAuditableCommon().resolveAuditables(auditableHandles, profile, null);
		} catch (TeamRepositoryException e) {
			throw new ApiServiceException("Failed to resolve auditable handle!", e);
		}
	}

	/**
	 * Resolves a {@link List} of auditables given by their auditable
	 * {@link IAuditableHandle}s as array.
	 *
	 * @param auditableHandles
	 *        - The {@link IAuditableHandle auditable handles}
	 * @param profile
	 *        - A {@link ItemProfile}
	 * @return - The auditables as array.
	 */
	@Override
	public <A extends IAuditable> A[] resolveAuditableHandlesAsArray(
			final IAuditableHandle[] auditableHandles,
			final ItemProfile<A> profile, final Class<A> clazz)
	{
		final List<IAuditableHandle> handles = Arrays.asList(auditableHandles);

		return resolveAuditableHandlesAsArray(handles, profile, clazz);
	}

	/**
	 * Resolves a {@link List} of auditables given by their auditable
	 * {@link IAuditableHandle}s as array.
	 *
	 * @param auditableHandles
	 *        - The {@link IAuditableHandle auditable handles}
	 * @param profile
	 *        - A {@link ItemProfile}
	 * @return - The auditables as array.
	 */
	@SuppressWarnings("unchecked")
	public <A extends IAuditable> A[] resolveAuditableHandlesAsArray(
			final List<? extends IAuditableHandle> auditableHandles,
			final ItemProfile<A> profile, final Class<A> clazz)
	{
		final List<A> auditables = resolveAuditableHandles(auditableHandles, profile);
		// Array.newInstance builds an array whose runtime component type is clazz. That makes the
		// cast to A[] below hold, where a plain IAuditable[] would fail it with
		// ClassCastException. The size matches exactly, so toArray fills this array rather than
		// allocating a new one.
		final IAuditable[] auditablesArray = (IAuditable[]) Array.newInstance(clazz, auditables.size());

		return (A[]) auditables.toArray(auditablesArray);
	}

	/**
	 * Resolves an auditable for a given reference.
	 *
	 * @param reference
	 *        - The {@link IReference}
	 * @return - An {@link IAuditable}
	 */
	@Override
	public IAuditable resolveAuditableReference(final IReference reference) {
		try {
			// Item references are resolved through their handle, and URI references through a
			// Location. Both use a full profile of the referenced item type. Any other reference
			// kind is rejected.
			if (reference.isItemReference()) {
				final IItemReference itemReference = (IItemReference) reference;
				final IItemHandle itemHandle = itemReference.getReferencedItem();

				// This check turns a non-auditable target into an ApiServiceException instead of a
				// ClassCastException at the cast below.
				if (!itemHandle.isAuditable()) {
					throw new ApiServiceException(
							"The reference does not point to an Auditable!");
				}

				final IAuditableHandle auditableHandle = (IAuditableHandle) itemHandle;
				return resolveAuditableHandle(auditableHandle,
						ItemProfile.createFullProfile(auditableHandle
								.getItemType()));
			} else if (reference.isURIReference()) {
				final IURIReference uriReference = (IURIReference) reference;
				final URI uri = uriReference.getURI();

				final Location location = Location.location(uri);
				final IItemType itemType = location.getItemType();

				// A full profile needs an item type, so a URI that yields no type is rejected
				// before any profile is built.
				if (itemType == null) {
					throw new ApiServiceException(
							String.format(
									"Failed to resolve item type of URI reference '%s'!",
									location.toAbsoluteUri().toString()));
				}

				return resolveAuditableByLocation(location,
						ItemProfile.createFullProfile(itemType));
			} else {
				throw new ApiServiceException(
						"Cannot resolve unsupported reference type.");
			}
		} catch (TeamRepositoryException e) {
			throw new ApiServiceException("Failed to resolve referenced auditable!", e);
		}
	}

	/**
	 * Resolves an {@link IItem} given by its {@link IItemHandle}.
	 *
	 * @param itemHandle
	 *        - The {@link IItemHandle}
	 * @return - An {@link IItem}
	 */
	@Override
	public IItem resolveItemHandle(final IItemHandle itemHandle) {
		try {
			return repositoryItemService.fetchItem(itemHandle, IRepositoryItemService.COMPLETE);
		} catch (TeamRepositoryException e) {
			throw new ApiServiceException("Failed to resolve item handle!", e);
		}
	}

	/**
	 * Resolves a {@link Collection} of {@link IItem}s from a
	 * {@link Collection} of {@link IItemHandle}s.
	 *
	 * @param itemHandles
	 *        - The {@link Collection} of {@link IItemHandle}s
	 * @return - The {@link IItem}s
	 */
	@Override
	public <I extends IItem> List<I> resolveItemHandles(
			final Collection<? extends IItemHandle> itemHandles)
	{
		// The collection is copied into an array and goes down the array path. An empty collection
		// yields an empty list.
		return resolveItemHandles(itemHandles.toArray(new IItemHandle[itemHandles.size()]));
	}

	/**
	 * Resolves a list of {@link IItem}s from a array of {@link IItemHandle}s.
	 *
	 * @param itemHandles
	 *        - The array of {@link IItemHandle}s
	 * @return - The {@link IItem}s
	 */
	@SuppressWarnings("unchecked")
	public <I extends IItem> List<I> resolveItemHandles(final IItemHandle[] itemHandles) {
		final IItem[] items = resolveItemHandlesAsArray(itemHandles);
		final List<I> result = new ArrayList<I>(items.length);

		for(IItem item : items) {
			result.add((I) item);
		}

		return result;
	}

	/**
	 * Resolves an array of {@link IItem}s from a {@link Collection} of
	 * {@link IItemHandle}s.
	 *
	 * @param itemHandles
	 *        - The {@link Collection} of {@link IItemHandle}s
	 * @return - The array of {@link IItem}s
	 */
	public IItem[] resolveItemHandlesAsArray(
			final Collection<? extends IItemHandle> itemHandles)
	{
		return resolveItemHandlesAsArray(itemHandles.toArray(new IItemHandle[itemHandles.size()]));
	}

	/**
	 * Resolves an array of {@link IItem}s from a {@link Collection} of
	 * {@link IItemHandle}s.
	 *
	 * @param itemHandles
	 *        - The {@link Collection} of {@link IItemHandle}s
	 * @param clazz
	 *        - The {@link Class} of the resulting {@link IItem}s
	 * @return - The array of {@link IItem}s
	 */
	public <I extends IItem> I[] resolveItemHandlesAsArray(
			final Collection<? extends IItemHandle> itemHandles, final Class<I> clazz)
	{
		return resolveItemHandlesAsArray(itemHandles.toArray(new IItemHandle[itemHandles.size()]), clazz);
	}

	/**
	 * Resolves an array of {@link IItem}s from a array of {@link IItemHandle}s.
	 *
	 * @param itemHandles
	 *        - The array of {@link IItemHandle}s
	 * @return - The {@link IItem}s
	 */
	public IItem[] resolveItemHandlesAsArray(final IItemHandle[] itemHandles) {
		try {
			return repositoryItemService.fetchItems(itemHandles,
					IRepositoryItemService.COMPLETE);
		} catch (Exception e) {
			throw new ApiServiceException("Failed to resolve item handle(s)!", e);
		}
	}

	/**
	 * Resolves an array of {@link IItem}s from a array of {@link IItemHandle}s.
	 *
	 * @param itemHandles
	 *        - The array of {@link IItemHandle}s
	 * @return - The {@link IItem}s
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <I extends IItem> I[] resolveItemHandlesAsArray(
			final IItemHandle[] itemHandles, final Class<I> cls) {
		final IItem[] items = resolveItemHandlesAsArray(itemHandles);
		// A zero-length array of cls supplies the I[] class. Arrays.copyOf then throws
		// ArrayStoreException if any fetched item is not an instance of cls.
		final Class<I[]> clazz = (Class<I[]>) Array.newInstance(cls, 0).getClass();

		return Arrays.copyOf(items, items.length, clazz);
	}
}
