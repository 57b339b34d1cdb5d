/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.links.common;

import java.net.URI;

/** One end of a link: an item (item reference) or a URI (URI reference). */
public interface IReference {

    boolean isItemReference();

    boolean isURIReference();

    /** The referenced item handle; for a URI reference the stored item the URI names, or null. */
    Object resolve();

    /** The URI of the referenced item (item reference) or the URI itself (URI reference). */
    URI createURI();

    /** The stored link this reference was read from; null when it was not read from a stored link. */
    ILink getLink();
}
