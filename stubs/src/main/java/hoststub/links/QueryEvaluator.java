/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package hoststub.links;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.common.expression.AttributeExpression;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.QueryableAttributes;
import com.ibm.team.workitem.common.expression.SortCriteria;
import com.ibm.team.workitem.common.expression.Statement;
import com.ibm.team.workitem.common.expression.Term;
import com.ibm.team.workitem.common.model.AttributeOperation;
import com.ibm.team.workitem.common.model.IApproval;
import com.ibm.team.workitem.common.model.IApprovals;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.ICategoryHandle;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemReferences;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.model.WorkItemApprovals;
import com.ibm.team.workitem.common.workflow.IStateGroup;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;
import com.ibm.team.workitem.service.IWorkItemServer;

import hoststub.Repository;
import hoststub.Services;
import hoststub.workitem.ApprovalsImpl;

/**
 * Evaluates a statement over the stored work items of a project area: the condition tree (a term
 * joins its expressions by AND or OR; an empty term constrains nothing), then the sort criteria
 * (first criterion first; work item id last), the limit being applied by the result.
 *
 * <p>Operations on an attribute value (for list values: on any element; for a list query value: any
 * of its elements):
 * EQUALS, INVOLVES, AUTHORED_BY: equal value ({@link Values#equal}); EQUALS null: value not set.
 * GREATER/SMALLER (also _OR_EQUALS and _PLAIN): ordered comparison ({@link Values#compare}).
 * AFTER/BEFORE: later/earlier point in time. CONTAINS/CONTAINING: a list value holds the query
 * value, a text value contains it (ignoring case). STARTS_WITH/ENDS_WITH: text, ignoring case.
 * MATCHES: text against a wildcard pattern (* and ?), ignoring case. EXISTS: the value is set.
 * IN_CATEGORY: the category is the given one or below it. PART_OF_INTERVAL: the iteration is the
 * given one or below it, or belongs to the given development line. STATE_GROUP_EQUALS: the state
 * group (open, inprogress, closed) of the work item state. TEAM_AREA_EQUALS: the team area given by
 * the value (a team area, or the team areas associated with a category). LINK_EXISTS: the work item
 * has a link on an end point of the given link type id, end point id, end point or link type (any
 * link for null). APPROVED_BY, REJECTED_BY, TO_BE_APPROVED_BY: the contributor has an approval of the
 * work item in state approved, rejected or pending. Each NOT_ operation is the negation.
 */
final class QueryEvaluator {

    private final IProjectAreaHandle projectArea;

    private QueryEvaluator(IProjectAreaHandle projectArea) {
        this.projectArea = projectArea;
    }

    static List<IWorkItem> run(IProjectAreaHandle projectArea, Statement statement) throws TeamRepositoryException {
        if (projectArea == null) {
            throw new TeamRepositoryException("A work item query needs a project area");
        }
        if (statement == null) {
            throw new TeamRepositoryException("No statement given");
        }
        QueryEvaluator evaluator = new QueryEvaluator(projectArea);
        List<IWorkItem> result = new ArrayList<>();
        for (IWorkItem workItem : Repository.get().all(IWorkItem.class)) {
            if (Values.equal(workItem.getProjectArea(), projectArea)
                    && evaluator.matches(statement.getExpression(), workItem)) {
                result.add(workItem);
            }
        }
        evaluator.sort(result, statement.getSortCriteria());
        return result;
    }

    private void sort(List<IWorkItem> workItems, List<SortCriteria> criteria) throws TeamRepositoryException {
        Comparator<IWorkItem> order = null;
        for (SortCriteria criterion : criteria) {
            QueryableAttribute attribute = (QueryableAttribute) QueryableAttributes.getFactory(IWorkItem.ITEM_TYPE)
                    .findAttribute(projectArea, criterion.getAttributeId(), null, null);
            if (attribute == null) {
                throw new TeamRepositoryException("Unknown sort attribute: " + criterion.getAttributeId());
            }
            Map<IWorkItem, Object> keys = new HashMap<>();
            for (IWorkItem workItem : workItems) {
                keys.put(workItem, sortKey(attribute.read(workItem)));
            }
            Comparator<IWorkItem> byKey = (a, b) -> Values.sortOrder(keys.get(a), keys.get(b));
            if (!criterion.isAscending()) {
                byKey = byKey.reversed();
            }
            order = order == null ? byKey : order.thenComparing(byKey);
        }
        Comparator<IWorkItem> byId = Comparator.comparingInt(IWorkItem::getId);
        workItems.sort(order == null ? byId : order.thenComparing(byId));
    }

    /** The value a list is sorted by: its first element; a stored item by its name. */
    private static Object sortKey(Object value) {
        List<Object> elements = Values.elements(value);
        Object key = elements.isEmpty() ? null : elements.get(0);
        if (key instanceof IItemHandle) {
            Object stored = Repository.get().find((IItemHandle) key);
            if (stored instanceof IProcessItem) {
                return ((IProcessItem) stored).getName();
            }
            if (stored instanceof ICategory) {
                return ((ICategory) stored).getName();
            }
        }
        return key;
    }

    private boolean matches(Expression expression, IWorkItem workItem) throws TeamRepositoryException {
        if (expression == null) {
            return true;
        }
        if (expression instanceof Term) {
            Term term = (Term) expression;
            if (term.getExpressions().isEmpty()) {
                return true;
            }
            boolean and = term.getOperator() == Term.Operator.AND;
            for (Expression child : term.getExpressions()) {
                if (matches(child, workItem) != and) {
                    return !and;
                }
            }
            return and;
        }
        if (expression instanceof AttributeExpression) {
            return matches((AttributeExpression) expression, workItem);
        }
        throw new TeamRepositoryException("Unsupported expression: " + expression);
    }

    private boolean matches(AttributeExpression expression, IWorkItem workItem) throws TeamRepositoryException {
        if (!(expression.getAttribute() instanceof QueryableAttribute)) {
            throw new TeamRepositoryException("Unsupported attribute: " + expression.getAttribute());
        }
        Object actual = ((QueryableAttribute) expression.getAttribute()).read(workItem);
        Object wanted = expression.getValue();
        AttributeOperation operation = expression.getOperation();
        switch (operation) {
            case EQUALS:
            case INVOLVES:
            case AUTHORED_BY:
                return isEqual(actual, wanted);
            case NOT_EQUALS:
                return !isEqual(actual, wanted);
            case GREATER:
            case GREATER_PLAIN:
                return anyOrder(actual, wanted, c -> c > 0);
            case GREATER_OR_EQUALS:
            case GREATER_OR_EQUALS_PLAIN:
                return anyOrder(actual, wanted, c -> c >= 0);
            case SMALLER:
            case SMALLER_PLAIN:
                return anyOrder(actual, wanted, c -> c < 0);
            case SMALLER_OR_EQUALS:
            case SMALLER_OR_EQUALS_PLAIN:
                return anyOrder(actual, wanted, c -> c <= 0);
            case AFTER:
                return anyTime(actual, wanted, true);
            case BEFORE:
                return anyTime(actual, wanted, false);
            case CONTAINS:
            case CONTAINING:
                return contains(actual, wanted);
            case NOT_CONTAINS:
            case NOT_CONTAINING:
                return !contains(actual, wanted);
            case STARTS_WITH:
                return anyText(actual, wanted, (text, part) -> text.startsWith(part));
            case ENDS_WITH:
                return anyText(actual, wanted, (text, part) -> text.endsWith(part));
            case MATCHES:
                return matchesPattern(actual, wanted);
            case NOT_MATCHES:
                return !matchesPattern(actual, wanted);
            case EXISTS:
                return Values.exists(actual);
            case IN_CATEGORY:
                return inCategory(actual, wanted);
            case NOT_IN_CATEGORY:
                return !inCategory(actual, wanted);
            case PART_OF_INTERVAL:
                return partOfInterval(actual, wanted);
            case NOT_PART_OF_INTERVAL:
                return !partOfInterval(actual, wanted);
            case STATE_GROUP_EQUALS:
                return stateGroupEquals(workItem, actual, wanted);
            case STATE_GROUP_NOT_EQUALS:
                return !stateGroupEquals(workItem, actual, wanted);
            case TEAM_AREA_EQUALS:
                return teamAreaEquals(workItem, actual, wanted);
            case TEAM_AREA_NOT_EQUALS:
                return !teamAreaEquals(workItem, actual, wanted);
            case LINK_EXISTS:
                return linkExists(workItem, wanted);
            case LINK_NOT_EXISTS:
                return !linkExists(workItem, wanted);
            case APPROVED_BY:
                return hasApproval(workItem, wanted, WorkItemApprovals.APPROVED_STATE.getIdentifier());
            case REJECTED_BY:
                return hasApproval(workItem, wanted, WorkItemApprovals.REJECTED_STATE.getIdentifier());
            case TO_BE_APPROVED_BY:
                return hasApproval(workItem, wanted, WorkItemApprovals.PENDING_STATE.getIdentifier());
            default:
                throw new TeamRepositoryException("Unsupported operation: " + operation);
        }
    }

    private interface Order {
        boolean holds(int comparison);
    }

    private interface TextTest {
        boolean holds(String text, String part);
    }

    private static boolean isEqual(Object actual, Object wanted) {
        if (wanted == null) {
            return !Values.exists(actual);
        }
        for (Object a : Values.elements(actual)) {
            for (Object w : Values.elements(wanted)) {
                if (Values.equal(a, w)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean anyOrder(Object actual, Object wanted, Order order) {
        for (Object a : Values.elements(actual)) {
            for (Object w : Values.elements(wanted)) {
                Integer comparison = Values.compare(a, w);
                if (comparison != null && order.holds(comparison)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean anyTime(Object actual, Object wanted, boolean after) {
        for (Object a : Values.elements(actual)) {
            Long time = Values.millis(a);
            for (Object w : Values.elements(wanted)) {
                Long other = Values.millis(w);
                if (time != null && other != null && (after ? time > other : time < other)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean contains(Object actual, Object wanted) {
        if (Values.elements(actual).size() != 1 || Values.text(actual) == null) {
            // a list (or a non-text value): holds the value
            return isEqual(actual, wanted) && wanted != null;
        }
        return anyText(actual, wanted, (text, part) -> text.contains(part));
    }

    private static boolean anyText(Object actual, Object wanted, TextTest test) {
        for (Object a : Values.elements(actual)) {
            String text = Values.text(a);
            for (Object w : Values.elements(wanted)) {
                String part = Values.text(w);
                if (text != null && part != null && test.holds(Values.lower(text), Values.lower(part))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean matchesPattern(Object actual, Object wanted) {
        return anyText(actual, wanted, Values::wildcardMatch);
    }

    /** Whether a category (handle) is one of the wanted categories or below one of them. */
    private boolean inCategory(Object actual, Object wanted) {
        for (Object a : Values.elements(actual)) {
            if (!(a instanceof ICategoryHandle)) {
                continue;
            }
            Set<UUID> seen = new HashSet<>();
            ICategory category = Repository.get().find((ICategoryHandle) a);
            while (category != null && seen.add(category.getItemId())) {
                for (Object w : Values.elements(wanted)) {
                    if (Values.equal(category, w)) {
                        return true;
                    }
                }
                category = parentOf(category);
            }
        }
        return false;
    }

    private static ICategory parentOf(ICategory category) {
        if (category.getParentId2() == null) {
            return null;
        }
        for (ICategory candidate : Repository.get().all(ICategory.class)) {
            if (category.getParentId2().equals(candidate.getCategoryId())
                    && Values.equal(candidate.getProjectArea(), category.getProjectArea())) {
                return candidate;
            }
        }
        return null;
    }

    /** Whether an iteration is a wanted iteration or below it, or belongs to a wanted development line. */
    private boolean partOfInterval(Object actual, Object wanted) {
        for (Object a : Values.elements(actual)) {
            if (!(a instanceof IIterationHandle)) {
                continue;
            }
            for (Object w : Values.elements(wanted)) {
                if (w instanceof IDevelopmentLineHandle) {
                    IIteration iteration = Repository.get().find((IIterationHandle) a);
                    if (iteration != null && Values.equal(iteration.getDevelopmentLine(), w)) {
                        return true;
                    }
                } else if (w instanceof IIterationHandle && isBelow((IIterationHandle) a, (IIterationHandle) w,
                        new HashSet<>())) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isBelow(IIterationHandle iteration, IIterationHandle interval, Set<UUID> seen) {
        if (Values.equal(iteration, interval)) {
            return true;
        }
        if (!seen.add(interval.getItemId())) {
            return false;
        }
        IIteration stored = Repository.get().find(interval);
        if (stored == null || stored.getChildren() == null) {
            return false;
        }
        for (IIterationHandle child : stored.getChildren()) {
            if (isBelow(iteration, child, seen)) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private static boolean stateGroupEquals(IWorkItem workItem, Object actual, Object wanted)
            throws TeamRepositoryException {
        Identifier<IState> state = actual instanceof Identifier ? (Identifier<IState>) actual : workItem.getState2();
        if (state == null) {
            return false;
        }
        IWorkflowInfo workflow = Services.get(IWorkItemServer.class).findWorkflowInfo(workItem, null);
        IStateGroup group = workflow == null ? null : workflow.getStateGroup(state, workItem.getResolution2());
        if (group == null) {
            return false;
        }
        for (Object w : Values.elements(wanted)) {
            String id = w instanceof IStateGroup ? ((IStateGroup) w).getIdentifier() : Values.text(w);
            if (group.getIdentifier().equalsIgnoreCase(id)) {
                return true;
            }
        }
        return false;
    }

    /** The team areas of the value: a process area itself, or the team areas associated with a category. */
    private static boolean teamAreaEquals(IWorkItem workItem, Object actual, Object wanted) {
        List<Object> areas = new ArrayList<>();
        Object source = actual == null ? workItem.getCategory() : actual;
        for (Object a : Values.elements(source)) {
            if (a instanceof IProcessAreaHandle) {
                areas.add(a);
            } else if (a instanceof ICategoryHandle) {
                ICategory category = Repository.get().find((ICategoryHandle) a);
                if (category != null) {
                    areas.addAll(category.getAssociatedTeamAreas());
                }
            }
        }
        for (Object area : areas) {
            Object stored = Repository.get().find((IItemHandle) area);
            for (Object w : Values.elements(wanted)) {
                if (Values.equal(area, w) || (w instanceof CharSequence && stored instanceof IProcessItem
                        && ((IProcessItem) stored).getName().equals(w.toString()))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean linkExists(IWorkItem workItem, Object wanted) {
        IWorkItemReferences references = Links.referencesOf(workItem);
        for (IEndPointDescriptor endPoint : references.getTypes()) {
            if (wanted == null) {
                return true;
            }
            for (Object w : Values.elements(wanted)) {
                if (w == endPoint || w == endPoint.getLinkType()) {
                    return true;
                }
                String id = Values.text(w);
                ILinkType type = endPoint.getLinkType();
                if (id != null && (id.equals(endPoint.getId()) || id.equals(type.getLinkTypeId()))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean hasApproval(IWorkItem workItem, Object approver, String stateId) {
        IApprovals approvals = workItem.getApprovals();
        if (approvals == null) {
            return false;
        }
        for (IApproval approval : approvals.getContents()) {
            if (approval instanceof ApprovalsImpl.Approval && stateId.equals(approval.getStateIdentifier())
                    && isEqual(((ApprovalsImpl.Approval) approval).getApprover(), approver)) {
                return true;
            }
        }
        return false;
    }
}
