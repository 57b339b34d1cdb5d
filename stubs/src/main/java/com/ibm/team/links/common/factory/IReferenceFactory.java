/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.links.common.factory;

import java.net.URI;

import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.repository.common.IItemHandle;

import hoststub.links.ReferenceFactory;

/** Creates references. */
public interface IReferenceFactory {

    IReferenceFactory INSTANCE = new ReferenceFactory();

    IItemReference createReferenceToItem(IItemHandle item);

    IURIReference createReferenceFromURI(URI uri);
}
