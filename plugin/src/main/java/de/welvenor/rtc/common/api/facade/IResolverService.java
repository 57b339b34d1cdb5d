package de.welvenor.rtc.common.api.facade;

import com.ibm.team.links.common.IReference;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.workitem.common.model.ItemProfile;

import java.util.Collection;
import java.util.List;

/**
 * This interface provides features to resolve Auditables, Items and other objects.
 */
public interface IResolverService
{
    /**
     * Resolve the given location to an item of type <code>A</code>.
     * This can be e.g. an IWorkItem, IChangeSet or other implementation of {@link IAuditable}.
     *
     * @param <A> The type.
     * @param location Location to resolve
     * @param profile Item profile result to use
     * @return The referenced auditable
     */
    public <A extends IAuditable> A resolveAuditableByLocation (Location location, ItemProfile<A> profile);

    /**
     * Resolve the given auditable handle to an item of type <code>A</code>.
     * This can be e.g. an IWorkItem, IChangeSet or other implementation of {@link IAuditable}.
     *
     * @param <A> The type.
     * @param handle Auditable handle.
     * @param profile Item profile result to use
     * @return The referenced auditable
     */
    public <A extends IAuditable> A resolveAuditableHandle (IAuditableHandle handle, ItemProfile<A> profile);

    /**
     * Resolve the given auditable handle to an item of type <code>A</code>.
     * This can be e.g. an IWorkItem, IChangeSet or other implementation of {@link IAuditable}.
     *
     * @param <A> The type.
     * @param handles The handles.
     * @param profile Item profile result to use
     * @return The referenced auditable
     */
    public <A extends IAuditable> List<A> resolveAuditableHandles (IAuditableHandle[] handles, ItemProfile<A> profile);

    /**
     * Resolve the given auditable handle to an item of type <code>A</code>.
     * This can be e.g. an IWorkItem, IChangeSet or other implementation of {@link IAuditable}.
     *
     * @param <A> The type.
     * @param handles The handles.
     * @param profile Item profile result to use
     * @return The referenced auditable
     */
    public <A extends IAuditable> List<A> resolveAuditableHandles (List<? extends IAuditableHandle> handles, ItemProfile<A> profile);

    /**
     * Resolve the given auditable handle to an item of type <code>A</code>.
     * This can be e.g. an IWorkItem, IChangeSet or other implementation of {@link IAuditable}.
     *
     * @param <A> The type.
     * @param handles The handles.
     * @param profile Item profile result to use
     * @return The referenced auditable
     */
    public <A extends IAuditable> A[] resolveAuditableHandlesAsArray (IAuditableHandle[] handles, ItemProfile<A> profile, Class<A> cls);

    /**
     * Resolve the given auditable handle to an item of type <code>A</code>.
     * This can be e.g. an IWorkItem, IChangeSet or other implementation of {@link IAuditable}.
     *
     * @param <A> The type.
     * @param handles The handle.
     * @param profile Item profile result to use
     * @param cls The item class.
     * @return The referenced auditable
     */
    @SuppressWarnings ("unchecked")
    public <A extends IAuditable> A[] resolveAuditableHandlesAsArray (List<? extends IAuditableHandle> handles, ItemProfile<A> profile, Class<A> cls);

    /**
     * Resolve the given reference to its auditable.
     * This can be e.g. an IWorkItem, IChangeSet or other implementation of {@link IAuditable}.
     *
     * @param handle Endpoint handle.
     * @return The referenced auditable
     */
    public IAuditable resolveAuditableReference (IReference handle);

    /**
     * Resolve the given item handle to its item.
     * This can be e.g. an IWorkItem, IChangeSet or other implementation of {@link IAuditable}.
     *
     * @param handle Item handle.
     * @return The referenced auditable
     */
    public IItem resolveItemHandle (IItemHandle handle);

    /**
     * Resolve the given item handles to their items.
     * This can be e.g. an IWorkItem, IChangeSet or other implementation of {@link IAuditable}.
     *
     * @param <I> The type.
     * @param handles Item handles.
     * @return The referenced items
     */
    public <I extends IItem> List<I> resolveItemHandles (Collection<? extends IItemHandle> handles);

    /**
     * Resolve the given item handles to their items.
     * This can be e.g. an IWorkItem, IChangeSet or other implementation of {@link IAuditable}.
     *
     * @param <I> The type.
     * @param handles Item handles.
     * @return The referenced items
     */
    public <I extends IItem> List<I> resolveItemHandles (IItemHandle[] handles);

    /**
     * Resolve the given item handles to their items.
     * This can be e.g. an IWorkItem, IChangeSet or other implementation of {@link IAuditable}.
     *
     * @param handles Item handles.
     * @return The referenced items
     */
    public IItem[] resolveItemHandlesAsArray (Collection<? extends IItemHandle> handles);

    /**
     * Resolve the given item handles to their items.
     * This can be e.g. an IWorkItem, IChangeSet or other implementation of {@link IAuditable}.
     *
     * @param <I> The type.
     * @param handles Item handles.
     * @param cls The item class.
     * @return The referenced items
     */
    @SuppressWarnings ("unchecked")
    public <I extends IItem> I[] resolveItemHandlesAsArray (Collection<? extends IItemHandle> handles, Class<I> cls);

    /**
     * Resolve the given item handles to their items.
     * This can be e.g. an IWorkItem, IChangeSet or other implementation of {@link IAuditable}.
     *
     * @param handles Item handles.
     * @return The referenced items
     */
    public IItem[] resolveItemHandlesAsArray (IItemHandle[] handles);

    /**
     * Resolve the given item handles to their items.
     * This can be e.g. an IWorkItem, IChangeSet or other implementation of {@link IAuditable}.
     *
     * @param <I> The type.
     * @param handles Item handles.
     * @param cls The item class.
     * @return The referenced items
     */
    @SuppressWarnings ("unchecked")
    public <I extends IItem> I[] resolveItemHandlesAsArray (IItemHandle[] handles, Class<I> cls);
}
