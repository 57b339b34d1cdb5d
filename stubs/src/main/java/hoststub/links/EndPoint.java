/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package hoststub.links;

import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.links.common.registry.ILinkType;

/** One end of a link type. */
public final class EndPoint implements IEndPointDescriptor {

    private final String id;
    private final LinkType type;
    private final boolean sourceEnd;

    EndPoint(String id, LinkType type, boolean sourceEnd) {
        this.id = id;
        this.type = type;
        this.sourceEnd = sourceEnd;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public ILinkType getLinkType() {
        return type;
    }

    public LinkType getType() {
        return type;
    }

    /** Whether this is the source end of its type (for a symmetric type: both ends). */
    public boolean isSource() {
        return sourceEnd;
    }

    /**
     * The end at which an item holding a reference on this end appears on the referenced item: the
     * other end of the type (the same one for a symmetric type); for a one-sided type the target
     * end of the paired type.
     */
    public EndPoint getOther() {
        if (type.isCalm() && !sourceEnd) {
            return type.paired().target();
        }
        if (type.isSymmetric()) {
            return this;
        }
        return sourceEnd ? type.target() : type.source();
    }

    @Override
    public String toString() {
        return id;
    }
}
