/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.workitem.common.expression;

/** A work item attribute that a query can test (made by an {@link IQueryableAttributeFactory}). */
public interface IQueryableAttribute {
}
