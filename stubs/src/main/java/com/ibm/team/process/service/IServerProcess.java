/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.process.service;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessConfigurationData;
import com.ibm.team.process.common.IRole;
import com.ibm.team.repository.common.TeamRepositoryException;

/** The process of a process area, as its stored process specification defines it. */
public interface IServerProcess {

    /** The configuration-data of the project configuration with this id, or null when there is none. */
    IProcessConfigurationData getProjectConfigurationData(String configurationDataId) throws TeamRepositoryException;

    IRole[] getRoles(IProcessArea processArea) throws TeamRepositoryException;
}
