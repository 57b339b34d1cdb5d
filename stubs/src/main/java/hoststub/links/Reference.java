/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package hoststub.links;

import java.net.URI;

import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;

/** Base of the two reference kinds; a reference read from a stored link knows that link. */
public abstract class Reference implements IReference {

    private Link link;

    @Override
    public ILink getLink() {
        return link;
    }

    /** A copy of this reference that belongs to link. */
    abstract Reference boundTo(Link link);

    Reference bind(Link boundLink) {
        this.link = boundLink;
        return this;
    }

    /** Whether both references name the same item or URI. */
    boolean sameEnd(Reference other) {
        if (other == null) {
            return false;
        }
        if (getClass() == other.getClass()) {
            return equals(other);
        }
        URI a = createURI();
        return a != null && a.equals(other.createURI());
    }
}
