/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.links.common.registry;

/** A link type with its source and target end. */
public interface ILinkType {

    String getLinkTypeId();

    IEndPointDescriptor getSourceEndPointDescriptor();

    IEndPointDescriptor getTargetEndPointDescriptor();
}
