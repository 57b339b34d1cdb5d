/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.process.common;

import java.util.Date;
import com.ibm.team.repository.common.IItemType;
import hoststub.process.ProcessItemTypes;

public interface IDevelopmentLine extends IProcessItem, IDevelopmentLineHandle {

    IItemType ITEM_TYPE = ProcessItemTypes.DEVELOPMENT_LINE;

    void setProjectArea(IProjectAreaHandle projectArea);

    void setId(String id);

    void setName(String name);

    void setStartDate(Date startDate);

    void setEndDate(Date endDate);

    String getId();

    boolean isArchived();

    /** The top-level iterations. */
    IIterationHandle[] getIterations();

    void addIteration(IIteration iteration);
}
