/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package hoststub.process;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;

import hoststub.Item;

/** What development lines and iterations share: id, name, dates, archived flag and the iterations below. */
abstract class TimelineItem extends Item {

    private String id;
    private String name;
    private Date startDate;
    private Date endDate;
    private boolean archived;
    private List<IIterationHandle> iterations = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public boolean isArchived() {
        return archived;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    /** The latest stored versions of the iterations below. */
    IIterationHandle[] iterations() {
        IIterationHandle[] result = new IIterationHandle[iterations.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ProcessArea.current(iterations.get(i));
        }
        return result;
    }

    void addIterationOnce(IIteration iteration) {
        if (!iterations.contains(iteration)) {
            iterations.add(iteration);
        }
    }

    @Override
    protected void copyFields() {
        iterations = new ArrayList<>(iterations);
    }
}
