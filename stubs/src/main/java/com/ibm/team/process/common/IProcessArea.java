/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.process.common;

import java.util.Map;

public interface IProcessArea extends IProcessItem, IProcessAreaHandle {

    /**
     * The live, mutable process data of the area; key
     * "com.ibm.team.internal.process.40.compiled.xml" maps to the IContent of the process specification.
     */
    Map<String, Object> getProcessData();

    /** The project area of this area (itself for a project area). */
    IProjectAreaHandle getProjectArea();
}
