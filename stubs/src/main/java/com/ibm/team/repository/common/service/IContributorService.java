/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.repository.common.service;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

/** Looks up contributors. */
public interface IContributorService {

    /** The contributor with this user id, or null when there is none. */
    IContributorHandle fetchContributorByUserId(String userId) throws TeamRepositoryException;
}
