/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.links.common.service;

/** The host service giving access to the link service library. */
public interface ILinkService {

    /** The library of the given type (ILinkServiceLibrary); null for an unknown library type. */
    Object getServiceLibrary(Class<?> libraryType);
}
