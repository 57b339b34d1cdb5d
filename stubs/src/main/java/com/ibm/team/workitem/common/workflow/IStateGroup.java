/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.workitem.common.workflow;

import java.util.List;

/** The group of a workflow state: "open", "inprogress" or "closed". */
public interface IStateGroup {

    /** The groups of the OSLC change management states. */
    enum OSLCGroup {
        IN_PROGRESS("inprogress"),
        CLOSED("closed"),
        FIXED("fixed"),
        APPROVED("approved"),
        REVIEWED("reviewed"),
        VERIFIED("verified");

        private final String id;

        OSLCGroup(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    String getIdentifier();

    String getName();

    List<OSLCGroup> getOSLCGroups();
}
