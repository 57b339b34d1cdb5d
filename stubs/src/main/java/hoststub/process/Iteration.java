/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package hoststub.process;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IIterationTypeHandle;
import com.ibm.team.repository.common.IItemType;

import hoststub.Item;

/** An iteration of a development line, with its child iterations. */
public class Iteration extends Item implements IIteration {

    private IIterationHandle parent;
    private String id;
    private String name;
    private IIterationTypeHandle iterationType;
    private Date startDate;
    private Date endDate;
    private IDevelopmentLineHandle developmentLine;
    private boolean archived;
    private List<IIterationHandle> children = new ArrayList<>();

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
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setIterationType(IIterationTypeHandle iterationType) {
        this.iterationType = iterationType;
    }

    public Date getStartDate() {
        return startDate;
    }

    @Override
    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    @Override
    public void setEndDate(Date endDate) {
        this.endDate = endDate;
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
    public boolean isArchived() {
        return archived;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    @Override
    public void addChild(IIteration child) {
        if (!children.contains(child)) {
            children.add(child);
        }
    }

    @Override
    public IIterationHandle[] getChildren() {
        IIterationHandle[] result = new IIterationHandle[children.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ProcessArea.current(children.get(i));
        }
        return result;
    }

    @Override
    protected void copyFields() {
        children = new ArrayList<>(children);
    }
}
