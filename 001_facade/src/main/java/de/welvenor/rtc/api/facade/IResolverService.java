/*
 * Declares resolving handles into full items. The IItem methods return an untyped array, a generic
 * list, or, given a Class, an array of that element type. The auditable methods take an
 * ItemProfile whose type A fixes what is returned, and a Location or an IReference can also be
 * resolved.
 */
package de.welvenor.rtc.api.facade;

import com.ibm.team.links.common.IReference;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.workitem.common.model.ItemProfile;

import java.util.Collection;
import java.util.List;

public interface IResolverService {

    IItem resolveItemHandle(IItemHandle handle);

    /**
     * Returns a plain IItem[]; the overloads below that take a Class build an array typed as that
     * class.
     */
    IItem[] resolveItemHandlesAsArray(IItemHandle[] handles);

    /**
     * Accepts any collection of IItemHandle subtypes, so lists of specific handle types can be
     * passed unchanged.
     */
    IItem[] resolveItemHandlesAsArray(Collection<? extends IItemHandle> handles);

    <I extends IItem> List<I> resolveItemHandles(IItemHandle[] handles);

    <I extends IItem> List<I> resolveItemHandles(Collection<? extends IItemHandle> handles);

    <I extends IItem> I[] resolveItemHandlesAsArray(IItemHandle[] handles, Class<I> resultClass);

    <I extends IItem> I[] resolveItemHandlesAsArray(Collection<? extends IItemHandle> handles, Class<I> resultClass);

    <A extends IAuditable> List<A> resolveAuditableHandles(List<? extends IAuditableHandle> handles, ItemProfile<A> profile);

    <A extends IAuditable> List<A> resolveAuditableHandles(IAuditableHandle handles[], ItemProfile<A> profile);

    <A extends IAuditable> A resolveAuditableHandle(IAuditableHandle handle, ItemProfile<A> profile);

    <A extends IAuditable> A resolveAuditableByLocation(Location location, ItemProfile<A> profile);

    <A extends IAuditable> A[] resolveAuditableHandlesAsArray(
            List<? extends IAuditableHandle> handles,
            ItemProfile<A> profile,
            Class<A> resultClass);

    <A extends IAuditable> A[] resolveAuditableHandlesAsArray(
            IAuditableHandle handles[],
            ItemProfile<A> profile,
            Class<A> resultClass);

    /**
     * Unlike the other auditable methods, takes no ItemProfile and returns a plain IAuditable.
     */
    IAuditable resolveAuditableReference(IReference target);

}
