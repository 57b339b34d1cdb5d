/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package hoststub.process;

import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IIterationTypeHandle;
import com.ibm.team.repository.common.IItemType;

/** An iteration of a development line, with its child iterations. */
public class Iteration extends TimelineItem implements IIteration {

    private IIterationHandle parent;
    private IIterationTypeHandle iterationType;
    private IDevelopmentLineHandle developmentLine;

    @Override
    public IItemType getItemType() {
        return ITEM_TYPE;
    }

    public IIterationHandle getParent() {
        return ProcessArea.current(parent);
    }

    @Override
    public void setParent(IIterationHandle parent) {
        this.parent = parent;
    }

    @Override
    public void setIterationType(IIterationTypeHandle iterationType) {
        this.iterationType = iterationType;
    }

    @Override
    public IDevelopmentLineHandle getDevelopmentLine() {
        return ProcessArea.current(developmentLine);
    }

    @Override
    public void setDevelopmentLine(IDevelopmentLineHandle developmentLine) {
        this.developmentLine = developmentLine;
    }

    @Override
    public void addChild(IIteration child) {
        addIterationOnce(child);
    }

    @Override
    public IIterationHandle[] getChildren() {
        return iterations();
    }
}
