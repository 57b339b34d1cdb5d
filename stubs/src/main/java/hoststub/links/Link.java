/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package hoststub.links;

import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;

/** A link of a link type from a source to a target reference. */
public final class Link implements ILink {

    private final LinkType type;
    private final Reference source;
    private final Reference target;

    Link(LinkType type, Reference source, Reference target) {
        this.type = type;
        this.source = source.boundTo(this);
        this.target = target.boundTo(this);
    }

    public LinkType getType() {
        return type;
    }

    public String getLinkTypeId() {
        return type.getLinkTypeId();
    }

    @Override
    public IReference getSourceRef() {
        return source;
    }

    Reference source() {
        return source;
    }

    Reference target() {
        return target;
    }

    /** Whether this link has the type and ends (either direction for a symmetric type). */
    boolean connects(LinkType otherType, Reference from, Reference to) {
        if (type != otherType) {
            return false;
        }
        if (source.sameEnd(from) && target.sameEnd(to)) {
            return true;
        }
        return type.isSymmetric() && source.sameEnd(to) && target.sameEnd(from);
    }

    @Override
    public String toString() {
        return type.getLinkTypeId() + "(" + source + " -> " + target + ")";
    }
}
