/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.repository.common;

import hoststub.repo.Contributor;

/** A user of the repository. */
public interface IContributor extends IAuditable, IContributorHandle {

    IItemType ITEM_TYPE = Contributor.ITEM_TYPE;

    String getUserId();

    String getName();

    String getEmailAddress();
}
