/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.workitem.common.workflow;

import com.ibm.team.workitem.common.model.IResolution;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.Identifier;

/** The workflow of a work item type: states, actions with their result states, resolutions. */
public interface IWorkflowInfo {

    Identifier<IState>[] getAllStateIds();

    String getStateName(Identifier<IState> state);

    Identifier<IResolution>[] getAllResolutionIds();

    String getResolutionName(Identifier<IResolution> resolution);

    /** The resolutions allowed in state. */
    Identifier<IResolution>[] getStateResolutionIds(Identifier<IState> state);

    /** The actions that can be taken from state. */
    Identifier<IWorkflowAction>[] getActionIds(Identifier<IState> state);

    /** The state an action leads to; null for an unknown action. */
    Identifier<IState> getActionResultState(Identifier<IWorkflowAction> action);

    /** The group of state (the resolution may be null); null for an unknown state. */
    IStateGroup getStateGroup(Identifier<IState> state, Identifier<IResolution> resolution);
}
