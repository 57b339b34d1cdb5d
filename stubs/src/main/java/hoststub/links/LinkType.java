/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package hoststub.links;

import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.links.common.registry.ILinkType;

/**
 * A link type. A symmetric type has one end point for both ends. A one-sided (CALM) type stores its
 * target as a URI reference and is seen only from its source; its back link is a link of the paired
 * type stored on the other item.
 */
public final class LinkType implements ILinkType {

    private final String id;
    private final boolean symmetric;
    private final boolean calm;
    private EndPoint source;
    private EndPoint target;
    private LinkType paired;

    private LinkType(String id, boolean symmetric, boolean calm) {
        this.id = id;
        this.symmetric = symmetric;
        this.calm = calm;
    }

    static LinkType directed(String id, String sourceEnd, String targetEnd) {
        LinkType type = new LinkType(id, false, false);
        type.source = new EndPoint(sourceEnd, type, true);
        type.target = new EndPoint(targetEnd, type, false);
        return type;
    }

    static LinkType symmetric(String id, String end) {
        LinkType type = new LinkType(id, true, false);
        type.source = new EndPoint(end, type, true);
        type.target = type.source;
        return type;
    }

    static LinkType oneSided(String id, String targetEnd) {
        LinkType type = new LinkType(id, false, true);
        type.source = new EndPoint(targetEnd + "Source", type, true);
        type.target = new EndPoint(targetEnd, type, false);
        return type;
    }

    void pairWith(LinkType other) {
        paired = other;
        other.paired = this;
    }

    @Override
    public String getLinkTypeId() {
        return id;
    }

    @Override
    public IEndPointDescriptor getSourceEndPointDescriptor() {
        return source;
    }

    @Override
    public IEndPointDescriptor getTargetEndPointDescriptor() {
        return target;
    }

    EndPoint source() {
        return source;
    }

    EndPoint target() {
        return target;
    }

    public boolean isSymmetric() {
        return symmetric;
    }

    public boolean isCalm() {
        return calm;
    }

    /** The type of the back link of a one-sided type; null for other types. */
    LinkType paired() {
        return paired;
    }

    @Override
    public String toString() {
        return id;
    }
}
