/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.workitem.common.model;

/** The kind of an approval descriptor: approval, review or verification. */
public interface IApprovalType {

    String getIdentifier();
}
