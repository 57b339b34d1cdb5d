/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.scm.common;

/** One change of a change set. */
public interface IChange {

    /** The state of the changed versionable after the change. */
    IVersionableHandle afterState();
}
