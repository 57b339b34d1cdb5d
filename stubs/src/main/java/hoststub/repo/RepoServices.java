/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package hoststub.repo;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IMailerService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ITransactionService;

import hoststub.Services;

/** Start-up of the repository area: its host services and its part of the seed. */
public final class RepoServices {

    private RepoServices() {
    }

    public static void registerAll() {
        Services.register(IContentService.class, new ContentService());
        Services.register(IMailerService.class, new Mailer());
        Services.register(IRepositoryItemService.class, new RepositoryItemService());
        Services.register(ITransactionService.class, new TransactionService());
        Services.register(IQueryService.class, new QueryService());
        Services.register(IContributorService.class, new Contributors());
    }

    /** Stores a contributor for each {@code <contributor userId="" name="" email=""/>} child of the seed root. */
    public static void seed(Element seedRoot) {
        for (Node node = seedRoot.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && "contributor".equals(((Element) node).getTagName())) {
                Element element = (Element) node;
                String userId = element.getAttribute("userId");
                if (userId.isEmpty()) {
                    throw new IllegalArgumentException("A seed <contributor> needs a userId");
                }
                String name = element.getAttribute("name");
                String email = element.getAttribute("email");
                try {
                    Contributors.create(userId, name.isEmpty() ? null : name, email.isEmpty() ? null : email);
                } catch (TeamRepositoryException e) {
                    throw new IllegalStateException("Failed to seed contributor " + userId, e);
                }
            }
        }
    }
}
