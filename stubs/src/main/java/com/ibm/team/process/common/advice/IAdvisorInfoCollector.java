/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.process.common.advice;

/** Collects the results of an operation advisor. */
public interface IAdvisorInfoCollector {

    /** A problem that cancels the operation. */
    IAdvisorInfo createProblemInfo(String summary, String description, String type);

    IAdvisorInfo createExceptionInfo(String summary, Exception exception);

    void addInfo(IAdvisorInfo info);
}
