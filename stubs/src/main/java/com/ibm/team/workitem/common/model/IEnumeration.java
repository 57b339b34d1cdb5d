/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.workitem.common.model;

import java.util.List;

/** An enumeration with its literals. */
public interface IEnumeration<T extends ILiteral> {

    /** The literals that are not archived. */
    List<T> getEnumerationLiterals();

    List<T> getEnumerationLiterals(boolean includeArchived);
}
