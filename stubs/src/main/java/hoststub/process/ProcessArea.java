/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package hoststub.process;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.repository.common.IItemHandle;

import hoststub.Item;
import hoststub.Repository;

/** Common state of project and team areas: name, process data, members and administrators (user ids). */
public abstract class ProcessArea extends Item implements IProcessArea {

    /** Key of the process specification content in the process data. */
    public static final String SPECIFICATION_KEY = "com.ibm.team.internal.process.40.compiled.xml";

    private String name;
    private Map<String, Object> processData = new HashMap<>();
    private List<String> members = new ArrayList<>();
    private List<String> administrators = new ArrayList<>();

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public Map<String, Object> getProcessData() {
        return processData;
    }

    /** The user ids of the members (live list). */
    public List<String> getMemberUserIds() {
        return members;
    }

    /** The user ids of the administrators (live list). */
    public List<String> getAdministratorUserIds() {
        return administrators;
    }

    @Override
    protected void copyFields() {
        processData = new HashMap<>(processData);
        members = new ArrayList<>(members);
        administrators = new ArrayList<>(administrators);
    }

    /** The stored item of a handle, or the handle itself while it is not stored (items are their own handles). */
    static <T> T current(T handle) {
        if (!(handle instanceof IItemHandle)) {
            return handle;
        }
        T stored = Repository.get().find((IItemHandle) handle);
        return stored != null ? stored : handle;
    }
}
