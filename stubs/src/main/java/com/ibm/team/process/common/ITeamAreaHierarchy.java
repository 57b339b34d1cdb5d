/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.process.common;

import java.util.Collection;

/** The tree of team areas of a project area; roots may be bound to a development line. */
public interface ITeamAreaHierarchy {

    void addChild(ITeamArea parent, ITeamArea child);

    void addRoot(ITeamArea root, IDevelopmentLine developmentLine);

    Collection<ITeamAreaHandle> getChildren(ITeamAreaHandle parent);

    Collection<ITeamAreaHandle> getRoots();
}
