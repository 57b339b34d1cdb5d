/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.scm.common;

import java.util.List;
import com.ibm.team.repository.common.IItem;

public interface IChangeSet extends IItem, IChangeSetHandle {

    /** The changes of the change set (IChange elements). */
    List<IChange> changes();
}
