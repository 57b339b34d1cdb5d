/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.process.common;

import com.ibm.team.repository.common.IItemType;
import hoststub.process.ProcessItemTypes;

public interface ITeamArea extends IProcessArea, ITeamAreaHandle {

    IItemType ITEM_TYPE = ProcessItemTypes.TEAM_AREA;

    void setProjectArea(IProjectAreaHandle projectArea);

    void setName(String name);
}
