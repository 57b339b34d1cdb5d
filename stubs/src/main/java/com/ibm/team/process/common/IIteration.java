/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.process.common;

import java.util.Date;
import com.ibm.team.repository.common.IItemType;
import hoststub.process.ProcessItemTypes;

public interface IIteration extends IProcessItem, IIterationHandle {

    IItemType ITEM_TYPE = ProcessItemTypes.ITERATION;

    void setParent(IIterationHandle parent);

    void setId(String id);

    void setName(String name);

    void setIterationType(IIterationTypeHandle iterationType);

    void setStartDate(Date startDate);

    void setEndDate(Date endDate);

    void setDevelopmentLine(IDevelopmentLineHandle developmentLine);

    void addChild(IIteration child);

    IDevelopmentLineHandle getDevelopmentLine();

    String getId();

    boolean isArchived();

    IIterationHandle[] getChildren();
}
