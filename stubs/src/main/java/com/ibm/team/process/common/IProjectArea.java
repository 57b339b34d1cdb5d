/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.process.common;

import java.util.List;
import com.ibm.team.repository.common.IItemType;
import hoststub.process.ProcessItemTypes;

public interface IProjectArea extends IProcessArea, IProjectAreaHandle {

    IItemType ITEM_TYPE = ProcessItemTypes.PROJECT_AREA;

    void setName(String name);

    void setProcessDefinition(IProcessDefinition processDefinition);

    /** Every team area of the project area (the items themselves). */
    List<ITeamAreaHandle> getTeamAreas();

    ITeamAreaHierarchy getTeamAreaHierarchy();

    IDevelopmentLineHandle[] getDevelopmentLines();

    void addDevelopmentLine(IDevelopmentLine developmentLine);
}
