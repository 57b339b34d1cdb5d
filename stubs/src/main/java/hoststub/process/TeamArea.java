/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package hoststub.process;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.common.IItemType;

/** A team area of a project area. */
public class TeamArea extends ProcessArea implements ITeamArea {

    private IProjectAreaHandle projectArea;

    @Override
    public IItemType getItemType() {
        return ITEM_TYPE;
    }

    @Override
    public IProjectAreaHandle getProjectArea() {
        return current(projectArea);
    }

    @Override
    public void setProjectArea(IProjectAreaHandle projectArea) {
        this.projectArea = projectArea;
    }
}
