/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.links.service;

import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkQueryPage;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.repository.common.TeamRepositoryException;

/** Creates, stores, finds and deletes links. */
public interface ILinkServiceLibrary {

    IReferenceFactory referenceFactory();

    /** A new, not yet stored link; a TeamRepositoryException for an unknown link type. */
    ILink createLink(String linkTypeId, IReference source, IReference target) throws TeamRepositoryException;

    void saveLink(ILink link) throws TeamRepositoryException;

    /** The stored links of the link type whose target is target. */
    ILinkQueryPage findLinks(String linkTypeId, IReference target) throws TeamRepositoryException;

    /** Deletes a stored link; a TeamRepositoryException when it is not stored. */
    void deleteLink(ILink link) throws TeamRepositoryException;
}
