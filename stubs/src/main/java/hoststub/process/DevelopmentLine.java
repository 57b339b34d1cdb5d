/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package hoststub.process;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IItemType;

import hoststub.Item;

/** A development line (timeline) with its top-level iterations. */
public class DevelopmentLine extends Item implements IDevelopmentLine {

    private IProjectAreaHandle projectArea;
    private String id;
    private String name;
    private Date startDate;
    private Date endDate;
    private boolean archived;
    private List<IIterationHandle> iterations = new ArrayList<>();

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
    public boolean isArchived() {
        return archived;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    @Override
    public IIterationHandle[] getIterations() {
        IIterationHandle[] result = new IIterationHandle[iterations.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ProcessArea.current(iterations.get(i));
        }
        return result;
    }

    @Override
    public void addIteration(IIteration iteration) {
        if (!iterations.contains(iteration)) {
            iterations.add(iteration);
        }
    }

    @Override
    protected void copyFields() {
        iterations = new ArrayList<>(iterations);
    }
}
