/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.links.common;

import java.util.Collection;

/** The result of a link query. */
public interface ILinkQueryPage {

    /** Every link of this page and of the pages after it. */
    Collection<ILink> getAllLinksFromHereOn();
}
