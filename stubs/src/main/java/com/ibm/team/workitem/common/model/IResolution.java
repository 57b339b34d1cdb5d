/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.workitem.common.model;

/** A workflow resolution; used as the type argument of {@link Identifier}. */
public interface IResolution {
}
