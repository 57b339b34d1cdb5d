/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package hoststub.process;

import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IItemType;

/** A development line (timeline) with its top-level iterations. */
public class DevelopmentLine extends TimelineItem implements IDevelopmentLine {

    private IProjectAreaHandle projectArea;

    @Override
    public IItemType getItemType() {
        return ITEM_TYPE;
    }

    public IProjectAreaHandle getProjectArea() {
        return ProcessArea.current(projectArea);
    }

    @Override
    public void setProjectArea(IProjectAreaHandle projectArea) {
        this.projectArea = projectArea;
    }

    @Override
    public IIterationHandle[] getIterations() {
        return iterations();
    }

    @Override
    public void addIteration(IIteration iteration) {
        addIterationOnce(iteration);
    }
}
