/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package hoststub.links;

import java.util.ArrayList;
import java.util.List;

import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkQueryPage;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.links.service.ILinkServiceLibrary;
import com.ibm.team.repository.common.TeamRepositoryException;

/** The link service and its library over the link store. */
public final class LinkService implements ILinkService, ILinkServiceLibrary {

    @Override
    public Object getServiceLibrary(Class<?> libraryType) {
        return libraryType != null && libraryType.isInstance(this) ? this : null;
    }

    @Override
    public IReferenceFactory referenceFactory() {
        return IReferenceFactory.INSTANCE;
    }

    @Override
    public ILink createLink(String linkTypeId, IReference source, IReference target) throws TeamRepositoryException {
        LinkType type = LinkTypeRegistry.INSTANCE.type(linkTypeId);
        if (type == null) {
            throw new TeamRepositoryException("Unknown link type: " + linkTypeId);
        }
        return new Link(type, Links.toReference(source), Links.toReference(target));
    }

    @Override
    public void saveLink(ILink link) throws TeamRepositoryException {
        if (!(link instanceof Link)) {
            throw new TeamRepositoryException("Not a link of this repository: " + link);
        }
        LinkStore.get().add((Link) link);
    }

    @Override
    public ILinkQueryPage findLinks(String linkTypeId, IReference target) throws TeamRepositoryException {
        LinkType type = LinkTypeRegistry.INSTANCE.type(linkTypeId);
        if (type == null) {
            throw new TeamRepositoryException("Unknown link type: " + linkTypeId);
        }
        Reference wanted = Links.toReference(target);
        List<Link> found = new ArrayList<>();
        for (Link link : LinkStore.get().all()) {
            if (link.getType() == type && link.target().sameEnd(wanted)) {
                found.add(link);
            }
        }
        return new LinkQueryPage(found);
    }

    @Override
    public void deleteLink(ILink link) throws TeamRepositoryException {
        if (!(link instanceof Link) || !LinkStore.get().remove((Link) link)) {
            throw new TeamRepositoryException("Link not found: " + link);
        }
    }
}
