/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.links.common.registry;

import hoststub.links.LinkTypeRegistry;

/** The known link types. */
public interface ILinkTypeRegistry {

    ILinkTypeRegistry INSTANCE = LinkTypeRegistry.INSTANCE;

    /** The link type of the id; null when the id is unknown. */
    ILinkType getLinkType(String linkTypeId);
}
