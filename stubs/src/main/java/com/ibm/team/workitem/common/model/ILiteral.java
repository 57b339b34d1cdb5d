/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.workitem.common.model;

/** One literal of an enumeration. */
public interface ILiteral {

    String getName();

    Identifier<? extends ILiteral> getIdentifier2();
}
