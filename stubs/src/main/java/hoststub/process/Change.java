/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package hoststub.process;

import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IVersionableHandle;

/** One change of a change set: the versionable state after it. */
public class Change implements IChange {

    private final IVersionableHandle afterState;

    public Change(IVersionableHandle afterState) {
        this.afterState = afterState;
    }

    @Override
    public IVersionableHandle afterState() {
        return afterState;
    }
}
