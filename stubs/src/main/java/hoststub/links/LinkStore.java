/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package hoststub.links;

import java.util.ArrayList;
import java.util.List;

/** The stored links, in the order they were stored. */
public final class LinkStore {

    private static final LinkStore INSTANCE = new LinkStore();

    private final List<Link> links = new ArrayList<>();

    private LinkStore() {
    }

    public static LinkStore get() {
        return INSTANCE;
    }

    public synchronized List<Link> all() {
        return new ArrayList<>(links);
    }

    /** Stores the link unless it is already stored. */
    synchronized void add(Link link) {
        for (Link stored : links) {
            if (stored == link) {
                return;
            }
        }
        links.add(link);
    }

    /** Removes the stored link; false when it is not stored. */
    synchronized boolean remove(Link link) {
        for (int i = 0; i < links.size(); i++) {
            if (links.get(i) == link) {
                links.remove(i);
                return true;
            }
        }
        return false;
    }

    /** The first stored link of the type between the two ends (see {@link Link#connects}); null when none. */
    synchronized Link find(LinkType type, Reference source, Reference target) {
        for (Link link : links) {
            if (link.connects(type, source, target)) {
                return link;
            }
        }
        return null;
    }

    /** Forgets every link. */
    public synchronized void clear() {
        links.clear();
    }
}
