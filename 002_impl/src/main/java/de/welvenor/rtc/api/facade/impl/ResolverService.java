package de.welvenor.rtc.api.facade.impl;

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

import de.welvenor.rtc.api.facade.ApiServiceException;
import de.welvenor.rtc.api.facade.IApiService;
import de.welvenor.rtc.api.facade.IResolverService;

import java.lang.reflect.Array;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Provides methods to resolve references.
 */
public class ResolverService implements IResolverService {
	private final IRepositoryItemService repositoryItemService;
	private final IWorkItemCommon workItemCommon;

	/**
	 * The constructor. The parent ApiServer creates the ResolverService, not the users.
	 * @param apiService The ApiService facade.
	 */
	ResolverService(IApiService apiService) {
		// Both services are looked up once here and reused for every call on this instance.
		this.repositoryItemService = (IRepositoryItemService) apiService.getRtcService(IRepositoryItemService.class);
		this.workItemCommon = (IWorkItemCommon) apiService.getRtcService(IWorkItemCommon.class);
	}

	/**
	 * Resolves the referenced auditable.
	 * @param <A> The auditable's type parameter.
	 * @param location The referenced location.
	 * @param profile The item profile that defines the properties of the resolved auditable.
	 * @return The resolved item (loaded with the given profile).
	 */
	public <A extends IAuditable> A resolveAuditableByLocation(Location location, ItemProfile<A> profile) {
		try {
			// The cast to A is erased to IAuditable, so nothing is checked here. A profile whose
			// type does not match the item at the location fails with a ClassCastException only
			// where the caller assigns the result.
			@SuppressWarnings("unchecked")
			final A resolvedAuditable = (A) this.workItemCommon.getAuditableCommon().resolveAuditableByLocation(location,
					profile, null);
			return resolvedAuditable;
		} catch (final TeamRepositoryException e) {
			// This method declares no checked exceptions, so ApiServiceException is unchecked and
			// callers get repository failures as runtime errors. The URI is included to identify
			// the failing location.
			throw new ApiServiceException(String.format("Failed to resolve auditable location '%s'!",
					location.toAbsoluteUri().toString()), e);
		}
	}

	/**
	 * Resolves the referenced auditable.
	 * @param <A> The auditable's type parameter.
	 * @param auditableHandle The referenced item.
	 * @param profile The item profile that defines the properties of the resolved auditable.
	 * @return The resolved item (loaded with the given profile).
	 */
	@Override
	@SuppressWarnings("unchecked")
	public <A extends IAuditable> A resolveAuditableHandle(IAuditableHandle auditableHandle, ItemProfile<A> profile) {
		try {
			// Same unchecked cast as for locations: the profile's type parameter must match the
			// handle's actual item type.
			final A resolvedAuditable = (A) this.workItemCommon.getAuditableCommon().resolveAuditable(auditableHandle,
					profile, null);
			return resolvedAuditable;
		} catch (final TeamRepositoryException e) {
			throw new ApiServiceException("Failed to resolve auditable handle!", e);
		}
	}

	/**
	 * Resolves the referenced auditables.
	 * @param <A> The auditables' type parameter.
	 * @param auditableHandles The array of referenced items.
	 * @param profile The item profile that defines the properties of the resolved auditables.
	 * @return The resolved items (loaded with the given profile).
	 */
	@SuppressWarnings("unchecked")
	public <A extends IAuditable> List<A> resolveAuditableHandles(IAuditableHandle[] auditableHandles,
			ItemProfile<A> profile) {
		// Arrays.asList wraps the array without copying it. A null array throws
		// NullPointerException here, before any repository call.
		final List<IAuditableHandle> handles = Arrays.asList(auditableHandles);
		return resolveAuditableHandles(handles, profile);
	}

	/**
	 * Resolves the referenced auditables.
	 * @param <A> The auditables' type parameter.
	 * @param auditableHandles The list of referenced items.
	 * @param profile The item profile that defines the properties of the resolved auditables.
	 * @return The resolved items (loaded with the given profile).
	 */
	@Override
	@SuppressWarnings("unchecked")
	public <A extends IAuditable> List<A> resolveAuditableHandles(List<? extends IAuditableHandle> auditableHandles,
			ItemProfile<A> profile) {
		try {
			// The explicit type argument binds the result list to A, but the elements are not
			// checked against the profile type.
			return this.workItemCommon.getAuditableCommon().<A> resolveAuditables(auditableHandles, profile, null);
		} catch (final TeamRepositoryException e) {
			throw new ApiServiceException("Failed to resolve auditable handle!", e);
		}
	}

	/**
	 * Resolves the referenced auditables.
	 * @param <A> The auditables' type parameter.
	 * @param auditableHandles The array of referenced items.
	 * @param profile The item profile that defines the properties of the resolved auditables.
	 * @param clazz The class of the resolved auditables.
	 * @return The resolved items (loaded with the given profile).
	 */
	@Override
	@SuppressWarnings("unchecked")
	public <A extends IAuditable> A[] resolveAuditableHandlesAsArray(IAuditableHandle[] auditableHandles,
			ItemProfile<A> profile, Class<A> clazz) {
		final List<IAuditableHandle> handles = Arrays.asList(auditableHandles);
		return resolveAuditableHandlesAsArray(handles, profile, clazz);
	}

	/**
	 * Resolves the referenced auditables.
	 * @param <A> The auditables' type parameter.
	 * @param auditableHandles The list of referenced items.
	 * @param profile The item profile that defines the properties of the resolved auditables.
	 * @param clazz The class of the resolved auditables.
	 * @return The resolved items (loaded with the given profile).
	 */
	@SuppressWarnings("unchecked")
	public <A extends IAuditable> A[] resolveAuditableHandlesAsArray(List<? extends IAuditableHandle> auditableHandles,
			ItemProfile<A> profile, Class<A> clazz) {
		final List<A> auditables = resolveAuditableHandles(auditableHandles, profile);
		// The array is created with the runtime component type clazz and sized exactly, so toArray
		// fills it instead of allocating a new one. A plain IAuditable[] cast to A[] would make
		// the caller's assignment fail with a ClassCastException. An empty result yields an empty
		// array.
		final IAuditable[] auditablesArray = (IAuditable[]) Array.newInstance(clazz, auditables.size());
		return auditables.toArray((A[]) auditablesArray); // safe, the array was
															// created with the
															// component type clazz
	}

	/**
	 * Resolves the referenced auditable.
	 * @param reference The referenced item.
	 * @return The resolved item.
	 */
	@Override
	public IAuditable resolveAuditableReference(IReference reference) {
		try {
			// Only item and URI references are supported; any other kind ends in the final else
			// branch.
			if (reference.isItemReference()) {
				final IItemReference itemReference = (IItemReference) reference;
				final IItemHandle itemHandle = itemReference.getReferencedItem();
				// Non-auditable items cannot be resolved through the auditable API, so they are
				// rejected rather than fetched.
				if (itemHandle.isAuditable()) {
					// We know that itemHandle is an IAuditableHandle.
					final IAuditableHandle auditableHandle = (IAuditableHandle) itemHandle;
					// The full profile loads every property of the item's own type.
					return resolveAuditableHandle(auditableHandle,
							ItemProfile.createFullProfile(auditableHandle.getItemType()));
				} else {
					throw new ApiServiceException("The reference does not point to an Auditable!");
				}
			} else if (reference.isURIReference()) {
				final IURIReference uriReference = (IURIReference) reference;
				final URI uri = uriReference.getURI();
				final Location location = Location.location(uri);
				// A URI that does not name a repository item type gives null here. That case is
				// reported with the URI instead of attempting a resolve.
				final IItemType itemType = location.getItemType();
				if (itemType != null) {
					return this.resolveAuditableByLocation(location, ItemProfile.createFullProfile(itemType));
				} else {
					throw new ApiServiceException(
							String.format("Failed to resolve item type of URI reference '%s'!",
									location.toAbsoluteUri().toString()));
				}
			} else {
				throw new ApiServiceException("Cannot resolve unsupported reference type.");
			}
		} catch (final TeamRepositoryException e) {
			throw new ApiServiceException("Failed to resolve referenced auditable!", e);
		}
	}

	/**
	 * Resolves the referenced item.
	 * @param itemHandle The referenced item.
	 * @return The resolved item.
	 */
	@Override
	public IItem resolveItemHandle(IItemHandle itemHandle) {
		try {
			// COMPLETE fetches the whole item rather than a partial state.
			return this.repositoryItemService.fetchItem(itemHandle, IRepositoryItemService.COMPLETE);
		} catch (final TeamRepositoryException e) {
			throw new ApiServiceException("Failed to resolve item handle!", e);
		}
	}

	/**
	 * Resolves the referenced items.
	 * @param itemHandles The list of referenced items.
	 * @return The resolved items.
	 */
	@Override
	public <I extends IItem> List<I> resolveItemHandles(Collection<? extends IItemHandle> itemHandles) {
		// The array is sized to the collection, so toArray fills it in place. A null collection
		// throws NullPointerException.
		return resolveItemHandles(itemHandles.toArray(new IItemHandle[itemHandles.size()]));
	}

	/**
	 * Resolves the referenced items.
	 * @param itemHandles The array of referenced items.
	 * @return The resolved items.
	 */
	@SuppressWarnings("unchecked")
	public <I extends IItem> List<I> resolveItemHandles(IItemHandle[] itemHandles) {
		final IItem[] items = resolveItemHandlesAsArray(itemHandles);
		final List<I> result = new ArrayList<I>(items.length);
		for (final IItem item : items) {
			result.add((I) item);
		}
		return result;
	}

	/**
	 * Resolves the referenced items.
	 * @param itemHandles The list of referenced items.
	 * @return The resolved items.
	 */
	public IItem[] resolveItemHandlesAsArray(Collection<? extends IItemHandle> itemHandles) {
		return resolveItemHandlesAsArray(itemHandles.toArray(new IItemHandle[itemHandles.size()]));
	}

	/**
	 * Resolves the referenced items.
	 * @param itemHandles The list of referenced items.
	 * @param clazz The class of the resolved items.
	 * @return The resolved items.
	 */
	public <I extends IItem> I[] resolveItemHandlesAsArray(Collection<? extends IItemHandle> itemHandles, Class<I> clazz) {
		return resolveItemHandlesAsArray(itemHandles.toArray(new IItemHandle[itemHandles.size()]), clazz);
	}

	/**
	 * Resolves the referenced items.
	 * @param itemHandles The array of referenced items.
	 * @return The resolved items.
	 */
	public IItem[] resolveItemHandlesAsArray(IItemHandle[] itemHandles) {
		try {
			// Any exception is wrapped, not only TeamRepositoryException, so unchecked failures
			// from the fetch also surface as ApiServiceException.
			return this.repositoryItemService.fetchItems(itemHandles, IRepositoryItemService.COMPLETE);
		} catch (final Exception e) {
			throw new ApiServiceException("Failed to resolve item handle(s)!", e);
		}
	}

	/**
	 * Resolves the referenced items.
	 * @param itemHandles The array of referenced items.
	 * @param clazz The class of the resolved items.
	 * @return The resolved items.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <I extends IItem> I[] resolveItemHandlesAsArray(IItemHandle[] itemHandles, Class<I> clazz) {
		final IItem[] items = resolveItemHandlesAsArray(itemHandles);
		// The zero-length array exists only to obtain the runtime class I[].
		final Class<I[]> arrayClazz = (Class<I[]>) Array.newInstance(clazz, 0).getClass();
		// Arrays.copyOf checks each element against clazz. An item of another type throws
		// ArrayStoreException instead of producing a mistyped array.
		return Arrays.copyOf(items, items.length, arrayClazz);
	}
}
