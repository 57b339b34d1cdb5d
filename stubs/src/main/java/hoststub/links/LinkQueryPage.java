/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package hoststub.links;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkQueryPage;

/** A link query result held in one page. */
final class LinkQueryPage implements ILinkQueryPage {

    private final List<ILink> links;

    LinkQueryPage(List<? extends ILink> links) {
        this.links = new ArrayList<>(links);
    }

    @Override
    public Collection<ILink> getAllLinksFromHereOn() {
        return new ArrayList<>(links);
    }
}
