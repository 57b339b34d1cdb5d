/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package hoststub.links;

import java.util.ArrayList;
import java.util.List;

import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemReferences;

/**
 * The link store as seen from items. A stored link is visible from both of its ends when both are
 * items; an end given as a URI (the target of a one-sided type such as tracks) is not an end at an
 * item, so such a link is seen from its source only. Storing a link that already exists between
 * the same ends is a no-op.
 */
public final class Links {

    private Links() {
    }

    /** A fresh IWorkItemReferences holding the references of every stored link with one end at item. */
    public static IWorkItemReferences referencesOf(IItemHandle item) {
        WorkItemReferences refs = new WorkItemReferences();
        for (Link link : LinkStore.get().all()) {
            LinkType type = link.getType();
            boolean atSource = isAt(link.source(), item);
            if (atSource) {
                refs.addRead(type.target(), link.target());
            }
            if (isAt(link.target(), item) && !type.isCalm() && !(atSource && type.isSymmetric())) {
                refs.addRead(type.source(), link.source());
            }
        }
        return refs;
    }

    /**
     * Stores the created and deletes the deleted references of refs as links with one end at item.
     * With backlinks, a one-sided (CALM) link also gets or loses its back link of the paired type,
     * stored from the referenced item to the URI of item.
     */
    public static void save(IItemHandle item, IWorkItemReferences refs, boolean backlinks) {
        if (refs == null) {
            return;
        }
        Reference self = new ItemReference(item);
        for (IEndPointDescriptor endPoint : refs.getChangedReferenceTypes()) {
            EndPoint end = endPoint(endPoint);
            for (IReference deleted : refs.getDeletedReferences(endPoint)) {
                Link link = (Link) deleted.getLink();
                if (link == null || !LinkStore.get().remove(link)) {
                    Link stored = find(end, self, toReference(deleted));
                    if (stored != null) {
                        LinkStore.get().remove(stored);
                    }
                }
                Link back = backlinks ? findBacklink(end, item, toReference(deleted)) : null;
                if (back != null) {
                    LinkStore.get().remove(back);
                }
            }
            for (IReference createdRef : refs.getCreatedReferences(endPoint)) {
                Reference other = toReference(createdRef);
                if (find(end, self, other) == null) {
                    boolean itemIsTarget = end.isSource() && !end.getType().isSymmetric();
                    LinkStore.get().add(itemIsTarget
                            ? new Link(end.getType(), other, self)
                            : new Link(end.getType(), self, other));
                }
                IItemHandle otherItem = backlinks && end.getType().isCalm() && !end.isSource() ? (IItemHandle) other.resolve() : null;
                if (otherItem != null && findBacklink(end, item, other) == null) {
                    LinkStore.get().add(new Link(end.getOther().getType(), new ItemReference(otherItem),
                            new UriReference(ItemLocations.uriOf(item))));
                }
            }
        }
    }

    /** The stored back link of a one-sided link from item to other; null when none (or not one-sided). */
    private static Link findBacklink(EndPoint end, IItemHandle item, Reference other) {
        Object otherItem = end.getType().isCalm() && !end.isSource() ? other.resolve() : null;
        return otherItem instanceof IItemHandle ? LinkStore.get().find(end.getOther().getType(),
                new ItemReference((IItemHandle) otherItem), new UriReference(ItemLocations.uriOf(item))) : null;
    }

    /** Stores one link of linkTypeId from source to target (item handles). */
    public static void link(String linkTypeId, IItemHandle source, IItemHandle target) {
        LinkType type = LinkTypeRegistry.INSTANCE.type(linkTypeId);
        if (type == null) {
            throw new IllegalArgumentException("Unknown link type: " + linkTypeId);
        }
        Reference from = new ItemReference(source);
        Reference to = new ItemReference(target);
        if (LinkStore.get().find(type, from, to) == null) {
            LinkStore.get().add(new Link(type, from, to));
        }
    }

    /** The items at the other end of the stored links of linkTypeId that have one end at item. */
    public static List<IItemHandle> linkedItems(IItemHandle item, String linkTypeId) {
        List<IItemHandle> result = new ArrayList<>();
        for (Link link : LinkStore.get().all()) {
            if (!link.getLinkTypeId().equals(linkTypeId)) {
                continue;
            }
            Reference other;
            if (isAt(link.source(), item)) {
                other = link.target();
            } else if (isAt(link.target(), item)) {
                other = link.source();
            } else {
                continue;
            }
            IItemHandle handle = other instanceof ItemReference
                    ? ((ItemReference) other).getReferencedItem()
                    : ItemLocations.find(other.createURI());
            if (handle != null) {
                result.add(handle);
            }
        }
        return result;
    }

    /** The stored link of the end point between item (self) and other, in the direction the end point gives. */
    private static Link find(EndPoint end, Reference self, Reference other) {
        boolean itemIsTarget = end.isSource() && !end.getType().isSymmetric();
        return itemIsTarget
                ? LinkStore.get().find(end.getType(), other, self)
                : LinkStore.get().find(end.getType(), self, other);
    }

    private static boolean isAt(Reference ref, IItemHandle item) {
        return ref instanceof ItemReference && ((ItemReference) ref).isAt(item);
    }

    private static EndPoint endPoint(IEndPointDescriptor endPoint) {
        if (!(endPoint instanceof EndPoint)) {
            throw new IllegalArgumentException("Unknown end point: " + endPoint);
        }
        return (EndPoint) endPoint;
    }

    /** The stand-in reference of any reference. */
    static Reference toReference(IReference ref) {
        if (ref instanceof Reference) {
            return (Reference) ref;
        }
        if (ref instanceof IItemReference) {
            return new ItemReference(((IItemReference) ref).getReferencedItem());
        }
        if (ref instanceof IURIReference) {
            return new UriReference(((IURIReference) ref).getURI());
        }
        throw new IllegalArgumentException("Unsupported reference: " + ref);
    }
}
