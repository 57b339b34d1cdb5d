/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.repository.common.transport;

/** Base of the REST services the host routes requests to. */
public interface ITeamRestService {
}
