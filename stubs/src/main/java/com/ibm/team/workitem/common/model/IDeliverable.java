/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.workitem.common.model;

import com.ibm.team.repository.common.IAuditable;

/** A deliverable (release) of a project area; the stand-in stores none. */
public interface IDeliverable extends IAuditable {

    ItemProfile<IDeliverable> FULL_PROFILE = ItemProfile.createFullProfile(null);
}
