/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package hoststub.links;

import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.workitem.common.IQueryCommon;

import hoststub.Services;

/** Registers the host services of the links area. */
public final class LinkServices {

    private LinkServices() {
    }

    /** Registers the services on a fresh start; the link store starts empty like the repository. */
    public static void registerAll() {
        LinkStore.get().clear();
        Services.register(ILinkService.class, new LinkService());
        Services.register(IQueryCommon.class, new QueryCommon());
    }
}
