/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package hoststub.workitem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.ibm.team.workitem.common.model.IResolution;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.workflow.IStateGroup;
import com.ibm.team.workitem.common.workflow.IWorkflowAction;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;

/**
 * The workflow of a work item type. The first state is the initial state. An action can be taken
 * from every state except its own result state.
 */
public final class WorkflowInfoImpl implements IWorkflowInfo {

    private final Map<Identifier<IState>, String> stateNames = new LinkedHashMap<>();
    private final Map<Identifier<IState>, StateGroupImpl> stateGroups = new LinkedHashMap<>();
    private final Map<Identifier<IWorkflowAction>, String> actionNames = new LinkedHashMap<>();
    private final Map<Identifier<IWorkflowAction>, Identifier<IState>> actionTargets = new LinkedHashMap<>();
    private final Map<Identifier<IResolution>, String> resolutionNames = new LinkedHashMap<>();
    private final Map<Identifier<IResolution>, Set<Identifier<IState>>> resolutionStates = new LinkedHashMap<>();

    public void addState(String id, String name, StateGroupImpl group) {
        Identifier<IState> state = Identifier.create(IState.class, id);
        stateNames.put(state, name);
        stateGroups.put(state, group);
    }

    public void addAction(String id, String name, String targetStateId) {
        Identifier<IWorkflowAction> action = Identifier.create(IWorkflowAction.class, id);
        actionNames.put(action, name);
        actionTargets.put(action, Identifier.create(IState.class, targetStateId));
    }

    /** A resolution allowed in the given states. */
    public void addResolution(String id, String name, List<String> stateIds) {
        Identifier<IResolution> resolution = Identifier.create(IResolution.class, id);
        resolutionNames.put(resolution, name);
        Set<Identifier<IState>> states = new LinkedHashSet<>();
        for (String stateId : stateIds) {
            states.add(Identifier.create(IState.class, stateId));
        }
        resolutionStates.put(resolution, states);
    }

    /** The initial state; null for a workflow without states. */
    public Identifier<IState> getInitialState() {
        return stateNames.isEmpty() ? null : stateNames.keySet().iterator().next();
    }

    public boolean hasState(Identifier<IState> state) {
        return stateNames.containsKey(state);
    }

    /** The action of the id (string or scoped identifier); null when unknown. */
    public Identifier<IWorkflowAction> findAction(String actionId) {
        for (Identifier<IWorkflowAction> action : actionNames.keySet()) {
            if (action.getStringIdentifier().equals(actionId) || action.getScopedIdentifier().equals(actionId)) {
                return action;
            }
        }
        return null;
    }

    @Override
    public Identifier<IState>[] getAllStateIds() {
        return toArray(stateNames.keySet());
    }

    @Override
    public String getStateName(Identifier<IState> state) {
        return stateNames.get(state);
    }

    @Override
    public Identifier<IResolution>[] getAllResolutionIds() {
        return toArray(resolutionNames.keySet());
    }

    @Override
    public String getResolutionName(Identifier<IResolution> resolution) {
        return resolutionNames.get(resolution);
    }

    @Override
    public Identifier<IResolution>[] getStateResolutionIds(Identifier<IState> state) {
        List<Identifier<IResolution>> result = new ArrayList<>();
        for (Map.Entry<Identifier<IResolution>, Set<Identifier<IState>>> entry : resolutionStates.entrySet()) {
            if (entry.getValue().contains(state)) {
                result.add(entry.getKey());
            }
        }
        return toArray(result);
    }

    @Override
    public Identifier<IWorkflowAction>[] getActionIds(Identifier<IState> state) {
        List<Identifier<IWorkflowAction>> result = new ArrayList<>();
        if (state != null && stateNames.containsKey(state)) {
            for (Map.Entry<Identifier<IWorkflowAction>, Identifier<IState>> entry : actionTargets.entrySet()) {
                if (!entry.getValue().equals(state)) {
                    result.add(entry.getKey());
                }
            }
        }
        return toArray(result);
    }

    @Override
    public Identifier<IState> getActionResultState(Identifier<IWorkflowAction> action) {
        return actionTargets.get(action);
    }

    @Override
    public IStateGroup getStateGroup(Identifier<IState> state, Identifier<IResolution> resolution) {
        return state == null ? null : stateGroups.get(state);
    }

    @SuppressWarnings("unchecked")
    private static <T> Identifier<T>[] toArray(java.util.Collection<Identifier<T>> identifiers) {
        return identifiers.toArray(new Identifier[identifiers.size()]);
    }
}
