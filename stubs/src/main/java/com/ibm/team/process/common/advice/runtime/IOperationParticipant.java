/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.process.common.advice.runtime;

import org.eclipse.core.runtime.IProgressMonitor;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.repository.common.TeamRepositoryException;

/** A follow-up action of an operation (implemented by plug-ins). */
public interface IOperationParticipant {

    void run(AdvisableOperation operation, IProcessConfigurationElement participantConfiguration,
            IParticipantInfoCollector collector, IProgressMonitor monitor) throws TeamRepositoryException;
}
