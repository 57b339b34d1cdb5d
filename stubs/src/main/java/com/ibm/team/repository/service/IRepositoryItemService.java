/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.repository.service;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

/** Fetches stored items by handle. */
public interface IRepositoryItemService {

    /** Every property of an item. */
    String[] COMPLETE = new String[0];

    /** The stored item of a handle; properties null means COMPLETE. */
    IItem fetchItem(IItemHandle handle, String[] properties) throws TeamRepositoryException;

    /** The stored items of the handles, in the same order. */
    IItem[] fetchItems(IItemHandle[] handles, String[] properties) throws TeamRepositoryException;
}
