/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.process.common.advice.runtime;

import com.ibm.team.process.common.advice.IReportInfo;

/** Collects the results of an operation participant. */
public interface IParticipantInfoCollector {

    IReportInfo createExceptionInfo(String summary, Exception exception);

    void addInfo(IReportInfo info);
}
