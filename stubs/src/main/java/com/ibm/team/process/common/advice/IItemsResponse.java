/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.process.common.advice;

import com.ibm.team.repository.common.IItem;

/** The items answered by a save: index-aligned with the items that were saved. */
public interface IItemsResponse {

    /** The first item, or null when there is none. */
    IItem getFirstClientItem();

    IItem[] getClientItems();
}
