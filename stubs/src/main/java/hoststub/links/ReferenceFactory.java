/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package hoststub.links;

import java.net.URI;

import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.repository.common.IItemHandle;

/** Creates references that are not yet part of a stored link. */
public final class ReferenceFactory implements IReferenceFactory {

    @Override
    public IItemReference createReferenceToItem(IItemHandle item) {
        return new ItemReference(item);
    }

    @Override
    public IURIReference createReferenceFromURI(URI uri) {
        return new UriReference(uri);
    }
}
