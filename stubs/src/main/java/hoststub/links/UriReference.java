/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package hoststub.links;

import java.net.URI;

import com.ibm.team.links.common.IURIReference;

/** A reference to a URI; a URI of the stand-in repository names a stored item. */
public final class UriReference extends Reference implements IURIReference {

    private final URI uri;

    public UriReference(URI uri) {
        if (uri == null) {
            throw new IllegalArgumentException("uri must not be null");
        }
        this.uri = uri;
    }

    @Override
    public URI getURI() {
        return uri;
    }

    @Override
    public boolean isItemReference() {
        return false;
    }

    @Override
    public boolean isURIReference() {
        return true;
    }

    /** The stored item the URI names, or null. */
    @Override
    public Object resolve() {
        return ItemLocations.find(uri);
    }

    @Override
    public URI createURI() {
        return uri;
    }

    @Override
    Reference boundTo(Link link) {
        return new UriReference(uri).bind(link);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof UriReference && uri.equals(((UriReference) other).uri);
    }

    @Override
    public int hashCode() {
        return uri.hashCode();
    }

    @Override
    public String toString() {
        return "URIReference[" + uri + "]";
    }
}
