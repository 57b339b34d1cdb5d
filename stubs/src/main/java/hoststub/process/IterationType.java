/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package hoststub.process;

import com.ibm.team.process.common.IIterationType;

/** An iteration type declared by a process specification (element iteration-type, attributes id and name). */
public class IterationType implements IIterationType {

    private final String id;
    private final String name;

    public IterationType(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof IterationType && ((IterationType) other).id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
