package de.welvenor.rtc.api.javascript.v1;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.expression.SortCriteria;
import com.ibm.team.workitem.common.expression.Statement;
import com.ibm.team.workitem.common.expression.Term;
import com.ibm.team.workitem.common.model.AttributeOperation;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.query.IQueryResult;
import com.ibm.team.workitem.common.query.IResolvedResult;

import de.welvenor.rtc.common.api.facade.IApiService;
import de.welvenor.rtc.common.api.facade.ISearchService;

import java.util.ArrayList;
import java.util.List;

/**
 * Simplifies the construction and execution of queries against all work items.
 *
 */
public class SearchApi {
  /**
   * Result of a work item query.
   *
   */
  public interface IWorkItemQuery {
    /**
     * @return <code>true</code> if the query result contains more work items,
     * i.e., if {@link #next()} returns a valid work item,
     * <code>false</code> otherwise.
     */
    boolean hasNext();
    /**
     * @return a work item.
     * @throws RuntimeException
     *    If the next work item cannot be retrieved.
     */
    IWorkItem next();
    /**
     * @return the size of the query result.
     */
    int size();
  }

  /**
   * A work item query builder creates a query expression tree for the
   * associated term.<br>
   * Methods that are meant to create a sub builder return a builder that
   * operates on a sub term of this builders term.<br>
   * When all terms have been constructed then {@link #build()} can be used to
   * retrieve the final query.
   *
   */
  public interface IWorkItemQueryBuilder {
    /**
     *
     * @param attributeId
     * @param attributeValue
     * @return a work item query builder that appends a term that checks that
     *    an attribute falls after a specified object.
     * @see AttributeOperation#AFTER
     */
    IWorkItemQueryBuilder after(String attributeId, Object attributeValue);
    /**
     * @return a new work item query builder that appends logical <code>AND</code>
     *    operator. When the builder creates a new term then so does this
     *    function. Thus, this builder will act on the next created term.<br>
     *    Depending on the state of this builder, the result of this function can
     *    operate on the parents term or attaching a new operator to the
     *    current term.
     */
    IWorkItemQueryBuilder and();
    /**
     *
     * @param attributeId
     * @param attributeValue
     * @return a work item query builder that appends a term that checks that
     *    an attribute is approved by a specified user.
     * @see AttributeOperation#APPROVED_BY
     */
    IWorkItemQueryBuilder approvedBy(String attributeId, Object attributeValue);
    /**
     *
     * @param attributeId
     * @param attributeValue
     * @return a work item query builder that appends a term that checks that
     *    an attribute is authored by a specified user.
     * @see AttributeOperation#AUTHORED_BY
     */
    IWorkItemQueryBuilder authoredBy(String attributeId, Object attributeValue);
    /**
     *
     * @param attributeId
     * @param attributeValue
     * @return a work item query builder that appends a term that checks that
     *    an attribute falls before a specified object.
     * @see AttributeOperation#BEFORE
     */
    IWorkItemQueryBuilder before(String attributeId, Object attributeValue);
    /**
     * Builds the final query.
     * @return an executable {@link IWorkItemQuery}
     */
    IWorkItemQuery build();
    /**
     *
     * @param attributeId
     * @param attributeValue
     * @return a work item query builder that appends a term that checks that
     *    an attribute contains a specified object.
     * @see AttributeOperation#CONTAINING
     */
    IWorkItemQueryBuilder containing(String attributeId, Object attributeValue);
    /**
     *
     * @param attributeId
     * @param attributeValue
     * @return a work item query builder that appends a term that checks that
     *    an attribute contains a specified object.
     * @see AttributeOperation#CONTAINS
     */
    IWorkItemQueryBuilder contains(String attributeId, Object attributeValue);
    /**
     *
     * @param attributeId
     * @param attributeValue
     * @return a work item query builder that appends a term that checks that
     *    an attribute ends with a specified object.
     * @see AttributeOperation#ENDS_WITH
     */
    IWorkItemQueryBuilder endsWith(String attributeId, Object attributeValue);
    /**
     *
     * @param attributeId
     * @param attributeValue
     * @return a work item query builder that appends a term that checks that
     *    an attribute is equal to a specified object.
     * @see AttributeOperation#EQUALS
     */
    IWorkItemQueryBuilder equals(String attributeId, Object attributeValue);
    /**
     * Checks that an attribute exists for a given object or work item.
     * @param attributeId
     * @return a work item query builder that appends a term that checks that
     *    an attribute exists.
     * @see AttributeOperation#EXISTS
     */
    IWorkItemQueryBuilder exists(String attributeId);
    /**
     * Checks that an attribute is greater than a given object.
     * @param attributeId
     * @param attributeValue
     * @return a work item query builder that appends a term that checks that
     *    an attribute is greater than a specified object.
     * @see AttributeOperation#GREATER
     */
    IWorkItemQueryBuilder greater(String attributeId, Object attributeValue);
    /**
     * Checks that an attribute is greater than or equal to a given object.
     * @param attributeId
     * @param attributeValue
     * @return a work item query builder that appends a term that checks that
     *    an attribute is greater or equal to a specified object.
     * @see AttributeOperation#GREATER_OR_EQUALS
     */
    IWorkItemQueryBuilder greaterOrEquals(String attributeId, Object attributeValue);
    /**
     *
     * @param attributeId
     * @param attributeValue
     * @return a work item query builder that appends a term that checks that
     *    an attribute is greater than or equal to a specified object.
     * @see AttributeOperation#GREATER_OR_EQUALS_PLAIN
     */
    IWorkItemQueryBuilder greaterOrEqualsPlain(String attributeId, Object attributeValue);
    /**
     *
     * @param attributeId
     * @param attributeValue
     * @return a work item query builder that appends a term that checks that
     *    an attribute is greater than a specified object.
     * @see AttributeOperation#GREATER_PLAIN
     */
    IWorkItemQueryBuilder greaterPlain(String attributeId, Object attributeValue);
    /**
     *
     * @param attributeId
     * @param attributeValue
     * @return a work item query builder that appends a term that checks that
     *    an attribute is part of the category of a specified object.
     * @see AttributeOperation#IN_CATEGORY
     */
    IWorkItemQueryBuilder inCategory(String attributeId, Object attributeValue);
    /**
     *
     * @param attributeId
     * @param attributeValue
     * @return a work item query builder that appends a term that checks that
     *    an attribute involves a specified object.
     * @see AttributeOperation#INVOLVES
     */
    IWorkItemQueryBuilder involves(String attributeId, Object attributeValue);
    /**
     *
     * @param attributeId
     * @param attributeValue
     * @return a work item query builder that appends a term that checks that
     *    a link of the attribute to a specified object exists.
     * @see AttributeOperation#LINK_EXISTS
     */
    IWorkItemQueryBuilder linkExists(String attributeId, Object attributeValue);
    /**
     *
     * @param attributeId
     * @param attributeValue
     * @return a work item query builder that appends a term that checks that
     *    no link of the attribute to a specified object exists.
     * @see AttributeOperation#LINK_NOT_EXISTS
     */
    IWorkItemQueryBuilder linkNotExists(String attributeId, Object attributeValue);
    /**
     *
     * @param attributeId
     * @param attributeValue
     * @return a work item query builder that appends a term that checks that
     *    an attribute matches a specified object.<br>
     *    Searches using regular expressions or the <code>*</code> wild card are
     *    supported. The <code>*</code> wild card consumes zero or many
     *    characters. The <code>?</code> wild card character matches any single
     *    character and <code>\</code> escapes other special characters.
     * @see AttributeOperation#MATCHES
     */
    IWorkItemQueryBuilder matches(String attributeId, Object attributeValue);
    /**
     *
     * @param attributeId
     * @param attributeValue
     * @return a work item query builder that appends a term that checks that
     *    an attribute does not contain a specified object.
     */
    IWorkItemQueryBuilder notContaining(String attributeId, Object attributeValue);
    /**
     *
     * @param attributeId
     * @param attributeValue
     * @return a work item query builder that appends a term that checks that
     *    an attribute does not contain a specified object.
     * @see AttributeOperation#NOT_CONTAINS
     */
    IWorkItemQueryBuilder notContains(String attributeId, Object attributeValue);
    /**
     *
     * @param attributeId
     * @param attributeValue
     * @return a work item query builder that appends a term that checks that
     *    an attribute is not equal to a specified object.
     * @see AttributeOperation#NOT_EQUALS
     */
    IWorkItemQueryBuilder notEquals(String attributeId, Object attributeValue);
    /**
     *
     * @param attributeId
     * @param attributeValue
     * @return a work item query builder that appends a term that checks that
     *    an attribute is not in the category of a specified object.
     * @see AttributeOperation#NOT_IN_CATEGORY
     */
    IWorkItemQueryBuilder notInCategory(String attributeId, Object attributeValue);
    /**
     *
     * @param attributeId
     * @param attributeValue
     * @return a work item query builder that appends a term that checks that
     *    an attribute does not match a specified object.
     * @see AttributeOperation#NOT_MATCHES
     */
    IWorkItemQueryBuilder notMatches(String attributeId, Object attributeValue);
    /**
     *
     * @param attributeId
     * @param attributeValue
     * @return a work item query builder that appends a term that checks that
     *    an attribute is not part of an interval of a specified object.
     * @see AttributeOperation#NOT_PART_OF_INTERVAL
     */
    IWorkItemQueryBuilder notPartOfInterval(String attributeId, Object attributeValue);
    /**
     *
     * @param attributeId
     * @param attributeOperation
     * @param attributeValue
     * @return a work item query builder that appends a term that checks that
     *    an attribute has a specific relation with a specified object.
     * @see AttributeOperation
     */
    IWorkItemQueryBuilder operation(String attributeId, AttributeOperation attributeOperation, Object attributeValue);
    /**
     * @return a new work item query builder that appends logical <code>OR</code>
     *    operator. When the builder creates a new term then so does this
     *    function. Thus, this builder will act on the next created term.<br>
     *    Depending on the state of this builder, the result of this function can
     *    operate on the parents term or attaching a new operator to the
     *    current term.
     */
    IWorkItemQueryBuilder or();
    /**
     *
     * @param attributeId
     * @param attributeValue
     * @return a work item query builder that appends a term that checks that
     *    an attribute is part of an interval of a specified object.
     * @see AttributeOperation#PART_OF_INTERVAL
     */
    IWorkItemQueryBuilder partOfInterval(String attributeId, Object attributeValue);
    /**
     *
     * @param attributeId
     * @param attributeValue
     * @return a work item query builder that appends a term that checks that
     *    an attribute is rejected by a specified object.
     * @see AttributeOperation#REJECTED_BY
     */
    IWorkItemQueryBuilder rejectedBy(String attributeId, Object attributeValue);
    /**
     *
     * @param attributeId
     * @param attributeValue
     * @return a work item query builder that appends a term that checks that
     *    an attribute is smaller than a specified object.
     * @see AttributeOperation#SMALLER
     */
    IWorkItemQueryBuilder smaller(String attributeId, Object attributeValue);
    /**
     *
     * @param attributeId
     * @param attributeValue
     * @return a work item query builder that appends a term that checks that
     *    an attribute is smaller or equal to a specified object.
     * @see AttributeOperation#SMALLER_OR_EQUALS
     */
    IWorkItemQueryBuilder smallerOrEquals(String attributeId, Object attributeValue);
    /**
     *
     * @param attributeId
     * @param attributeValue
     * @return a work item query builder that appends a term that checks that
     *    an attribute is smaller or equal to a specified object.
     * @see AttributeOperation#SMALLER_OR_EQUALS_PLAIN
     */
    IWorkItemQueryBuilder smallerOrEqualsPlain(String attributeId, Object attributeValue);
    /**
     * Checks that an attribute is smaller than a specified object.
     * @param attributeId
     * @param attributeValue
     * @return a work item query builder that appends a term that checks that
     *    an attribute is smaller than a specified object.
     * @see AttributeOperation#SMALLER_PLAIN
     */
    IWorkItemQueryBuilder smallerPlain(String attributeId, Object attributeValue);
    /**
     *
     * @param attributeId
     * @param ascending
     * @return a work item query builder that appends a sorting criteria.
     * @see SortCriteria
     */
    IWorkItemQueryBuilder sort(String attributeId, boolean ascending);
    /**
     *
     * @param attributeId
     * @param attributeValue
     * @return a work item query builder that appends a term that checks that
     *    an attribute starts with a specified object.
     * @see AttributeOperation#STARTS_WITH
     */
    IWorkItemQueryBuilder startsWith(String attributeId, Object attributeValue);
    /**
     *
     * @param attributeId
     * @param attributeValue
     * @return a work item query builder that appends a term that checks that
     *    an attribute equals a specified object based on the state group.
     * @see AttributeOperation#STATE_GROUP_EQUALS
     */
    IWorkItemQueryBuilder stateGroupEquals(String attributeId, Object attributeValue);
    /**
     *
     * @param attributeId
     * @param attributeValue
     * @return a work item query builder that appends a term that checks that
     *    an attribute not equals a specified object based on the state group.
     * @see AttributeOperation#STATE_GROUP_NOT_EQUALS
     */
    IWorkItemQueryBuilder stateGroupNotEquals(String attributeId, Object attributeValue);
    /**
     *
     * @param attributeId
     * @param attributeValue
     * @return a work item query builder that appends a term that checks that
     *    an attribute equals a specified object based on the team area.
     * @see AttributeOperation#TEAM_AREA_EQUALS
     */
    IWorkItemQueryBuilder teamAreaEquals(String attributeId, Object attributeValue);
    /**
     *
     * @param attributeId
     * @param attributeValue
     * @return a work item query builder that appends a term that checks that
     *    an attribute not equals a specified object based on the team area.
     * @see AttributeOperation#TEAM_AREA_NOT_EQUALS
     */
    IWorkItemQueryBuilder teamAreaNotEquals(String attributeId, Object attributeValue);
    /**
     *
     * @param attributeId
     * @param attributeValue
     * @return a work item query builder that appends a term that checks that
     *    an attribute is to be approved by a specified object.
     * @see AttributeOperation#TO_BE_APPROVED_BY
     */
    IWorkItemQueryBuilder toBeApprovedBy(String attributeId, Object attributeValue);
  }

  /**
   * Executes a query and wraps the result into an {@link IWorkItemQuery}.
   *
   */
  private class WorkItemQuery implements IWorkItemQuery {
    /**
     * Each next() call advances this result, and there is no way to restart it. Call build() again
     * for a second pass over the same search.
     */
    private final IQueryResult<IResolvedResult<IWorkItem>> queryResult;
    /**
     * Queries the server for the resulting work items.<br>
     * The result can be retrieved with a {@link #next()} and
     * {@link #hasNext()} etc., until no further work items can be found.
     * @param projectAreaHandle
     * @param statement
     */
    public WorkItemQuery(IProjectAreaHandle projectAreaHandle, Statement statement) {
      // The statement goes to the search service as soon as build() creates this object, not on
      // the first hasNext() call.
      queryResult = searchService.executeStatement(projectAreaHandle, statement);
      // Raises the result limit to Integer.MAX_VALUE - 1 (2147483646), so iterating with
      // hasNext()/next() is not cut short by a smaller limit.
      queryResult.setLimit(Integer.MAX_VALUE - 1);
    }
    /**
     * The repository calls below throw the checked TeamRepositoryException. Each one is wrapped in
     * an unchecked RuntimeException that keeps the original as its cause, because the interface
     * methods declare no checked exceptions.
     */
    @Override
    public boolean hasNext() {
      try {
        // null is passed where a progress monitor is expected, so no progress is reported for this
        // call.
        return queryResult.hasNext(null);
      } catch (TeamRepositoryException e) {
        throw new RuntimeException("Query Failed!", e);
      }
    }
    @Override
    public IWorkItem next() {
      try {
        // The item is cast to IWorkItem. An item of another type would raise a ClassCastException,
        // and that exception is not wrapped by the catch below.
        return (IWorkItem) queryResult.next(null).getItem();
      } catch (TeamRepositoryException e) {
        throw new RuntimeException("Failed to get next element!", e);
      }
    }
    @Override
    public int size() {
      try {
        // Wrapped like hasNext(), so callers of size() must also expect a RuntimeException when
        // the repository call fails.
        return queryResult.getResultSize(null).getTotal();
      } catch (TeamRepositoryException e) {
        throw new RuntimeException("Failed to get result size!", e);
      }
    }
  }

  /**
   * This builder creates query expression trees.
   *
   */
  private class WorkItemQueryBuilder implements IWorkItemQueryBuilder {
    /**
     * Null only for the root builder. build() and sort() follow this reference upwards to reach
     * the root.
     */
    final WorkItemQueryBuilder parentBuilder;
    /**
     * Sub builders copy this from their parent, so every expression in the tree resolves its
     * attribute against the root's project area.
     */
    final IProjectAreaHandle projectArea;
    /**
     * Only the root builder owns a list. Sub builders keep null here and forward sort() calls
     * instead of touching it.
     */
    final List<SortCriteria> sortCriterias;
    /**
     * The term this builder appends to. For the root it is the whole expression tree. For a sub
     * builder it is a child term that the parent has already added to its own term.
     */
    final Term term;
    /**
     * Creates a query limited on the specified project area
     * @param projectAreaHandle
     */
    public WorkItemQueryBuilder(IProjectAreaHandle projectAreaHandle) {
      this.parentBuilder = null;
      this.sortCriterias = new ArrayList<SortCriteria>();
      this.projectArea = projectAreaHandle;
      // The root term uses AND, so every condition added directly on the root builder must hold.
      this.term = new Term(Term.Operator.AND);
      // Must run after term and projectArea are assigned, because operation() reads both. Every
      // query from this builder therefore starts with the project area condition, and any or()
      // branch is ANDed with it.
      this.equals(IWorkItem.PROJECT_AREA_PROPERTY, projectAreaHandle);
    }
    /**
     * Creates a sub builder.
     * @param parentBuilder
     * @param term
     */
    protected WorkItemQueryBuilder(WorkItemQueryBuilder parentBuilder, Term term) {
      this.parentBuilder = parentBuilder;
      // The parent has already added this term to its own term, so it is not added again here.
      this.term = term;
      this.projectArea = parentBuilder.projectArea;
      // Stays null because sort() forwards to the parent, so a sub builder never reads this field.
      this.sortCriterias = null;
    }
    @Override
    public IWorkItemQueryBuilder after(String attributeId, Object attributeValue) {
      return this.operation(attributeId, AttributeOperation.AFTER, attributeValue);
    }
    @Override
    public IWorkItemQueryBuilder and() {
      // The new AND term is attached to the current term at once, even if nothing is ever added to
      // it.
      Term newTerm = new Term(Term.Operator.AND);
      term.add(newTerm);
      // The returned sub builder writes into the new term, while this builder keeps writing into
      // the outer one. Chaining on the returned value never returns to the outer term.
      return new WorkItemQueryBuilder(this, newTerm);
    }
    @Override
    public IWorkItemQueryBuilder approvedBy(String attributeId, Object attributeValue) {
      return this.operation(attributeId, AttributeOperation.APPROVED_BY, attributeValue);
    }
    @Override
    public IWorkItemQueryBuilder authoredBy(String attributeId, Object attributeValue) {
      return this.operation(attributeId, AttributeOperation.AUTHORED_BY, attributeValue);
    }
    @Override
    public IWorkItemQueryBuilder before(String attributeId, Object attributeValue) {
      return this.operation(attributeId, AttributeOperation.BEFORE, attributeValue);
    }
    @Override
    public IWorkItemQuery build() {
      // Only the root holds the full tree and the sort list, so calling build() on a builder at
      // any level gives the same query over the whole tree. Every call creates a new Statement and
      // hands it to the search service again.
      if (this.parentBuilder == null) {
        Statement statement = searchService.createSelectStatement(term, sortCriterias);
        return new WorkItemQuery(projectArea, statement);
      }

      // only the top level query builder may build a query
      return this.parentBuilder.build();
    }
    @Override
    public IWorkItemQueryBuilder containing(String attributeId, Object attributeValue) {
      return this.operation(attributeId, AttributeOperation.CONTAINING, attributeValue);
    }
    @Override
    public IWorkItemQueryBuilder contains(String attributeId, Object attributeValue) {
      return this.operation(attributeId, AttributeOperation.CONTAINS, attributeValue);
    }
    @Override
    public IWorkItemQueryBuilder endsWith(String attributeId, Object attributeValue) {
      return this.operation(attributeId, AttributeOperation.ENDS_WITH, attributeValue);
    }
    @Override
    public IWorkItemQueryBuilder equals(String attributeId, Object attributeValue) {
      return this.operation(attributeId, AttributeOperation.EQUALS, attributeValue);
    }
    @Override
    public IWorkItemQueryBuilder exists(String attributeId) {
      // EXISTS takes no operand, so null is passed as the value.
      return this.operation(attributeId, AttributeOperation.EXISTS, null);
    }
    @Override
    public IWorkItemQueryBuilder greater(String attributeId, Object attributeValue) {
      return this.operation(attributeId, AttributeOperation.GREATER, attributeValue);
    }
    @Override
    public IWorkItemQueryBuilder greaterOrEquals(String attributeId, Object attributeValue) {
      return this.operation(attributeId, AttributeOperation.GREATER_OR_EQUALS, attributeValue);
    }
    @Override
    public IWorkItemQueryBuilder greaterOrEqualsPlain(String attributeId, Object attributeValue) {
      return this.operation(attributeId, AttributeOperation.GREATER_OR_EQUALS_PLAIN, attributeValue);
    }
    @Override
    public IWorkItemQueryBuilder greaterPlain(String attributeId, Object attributeValue) {
      return this.operation(attributeId, AttributeOperation.GREATER_PLAIN, attributeValue);
    }
    @Override
    public IWorkItemQueryBuilder inCategory(String attributeId, Object attributeValue) {
      return this.operation(attributeId, AttributeOperation.IN_CATEGORY, attributeValue);
    }
    @Override
    public IWorkItemQueryBuilder involves(String attributeId, Object attributeValue) {
      return this.operation(attributeId, AttributeOperation.INVOLVES, attributeValue);
    }
    @Override
    public IWorkItemQueryBuilder linkExists(String attributeId, Object attributeValue) {
      return this.operation(attributeId, AttributeOperation.LINK_EXISTS, attributeValue);
    }
    @Override
    public IWorkItemQueryBuilder linkNotExists(String attributeId, Object attributeValue) {
      return this.operation(attributeId, AttributeOperation.LINK_NOT_EXISTS, attributeValue);
    }
    @Override
    public IWorkItemQueryBuilder matches(String attributeId, Object attributeValue) {
      return this.operation(attributeId, AttributeOperation.MATCHES, attributeValue);
    }
    @Override
    public IWorkItemQueryBuilder notContaining(String attributeId, Object attributeValue) {
      return this.operation(attributeId, AttributeOperation.NOT_CONTAINING, attributeValue);
    }
    @Override
    public IWorkItemQueryBuilder notContains(String attributeId, Object attributeValue) {
      return this.operation(attributeId, AttributeOperation.NOT_CONTAINS, attributeValue);
    }
    @Override
    public IWorkItemQueryBuilder notEquals(String attributeId, Object attributeValue) {
      return this.operation(attributeId, AttributeOperation.NOT_EQUALS, attributeValue);
    }
    @Override
    public IWorkItemQueryBuilder notInCategory(String attributeId, Object attributeValue) {
      return this.operation(attributeId, AttributeOperation.NOT_IN_CATEGORY, attributeValue);
    }
    @Override
    public IWorkItemQueryBuilder notMatches(String attributeId, Object attributeValue) {
      return this.operation(attributeId, AttributeOperation.NOT_MATCHES, attributeValue);
    }
    @Override
    public IWorkItemQueryBuilder notPartOfInterval(String attributeId, Object attributeValue) {
      return this.operation(attributeId, AttributeOperation.NOT_PART_OF_INTERVAL, attributeValue);
    }
    @Override
    public IWorkItemQueryBuilder operation(String attributeId, AttributeOperation attributeOperation, Object attributeValue) {
      // Appends to this builder's term and returns this. Chained conditions are therefore joined
      // by this term's operator: AND at the root, AND or OR in a sub builder. The attribute is
      // resolved against the root's project area.
      this.term.add(searchService.createAttributeExpression(projectArea, attributeId, attributeOperation, attributeValue));
      return this;
    }
    @Override
    public IWorkItemQueryBuilder or() {
      // Example: root.equals(a, 1).or().equals(b, 2).equals(c, 3) yields projectArea AND a = 1 AND
      // (b = 2 OR c = 3). To add further conditions to the root after that, keep a reference to
      // the root builder.
      Term newTerm = new Term(Term.Operator.OR);
      this.term.add(newTerm);
      // The sub builder keeps this builder as its parent, so build() and sort() called on it still
      // reach the root.
      return new WorkItemQueryBuilder(this, newTerm);
    }
    @Override
    public IWorkItemQueryBuilder partOfInterval(String attributeId, Object attributeValue) {
      return this.operation(attributeId, AttributeOperation.PART_OF_INTERVAL, attributeValue);
    }
    @Override
    public IWorkItemQueryBuilder rejectedBy(String attributeId, Object attributeValue) {
      return this.operation(attributeId, AttributeOperation.REJECTED_BY, attributeValue);
    }
    @Override
    public IWorkItemQueryBuilder smaller(String attributeId, Object attributeValue) {
      return this.operation(attributeId, AttributeOperation.SMALLER, attributeValue);
    }
    @Override
    public IWorkItemQueryBuilder smallerOrEquals(String attributeId, Object attributeValue) {
      return this.operation(attributeId, AttributeOperation.SMALLER_OR_EQUALS, attributeValue);
    }
    @Override
    public IWorkItemQueryBuilder smallerOrEqualsPlain(String attributeId, Object attributeValue) {
      return this.operation(attributeId, AttributeOperation.SMALLER_OR_EQUALS_PLAIN, attributeValue);
    }
    @Override
    public IWorkItemQueryBuilder smallerPlain(String attributeId, Object attributeValue) {
      return this.operation(attributeId, AttributeOperation.SMALLER_PLAIN, attributeValue);
    }
    @Override
    public IWorkItemQueryBuilder sort(String attributeId, boolean ascending) {
      // sub builders have no sort criteria of their own; the top level builder collects them
      if (this.parentBuilder != null)
        this.parentBuilder.sort(attributeId, ascending);
      else
        this.sortCriterias.add(new SortCriteria(attributeId, ascending));
      // Returns this rather than the root, so a chain can keep adding conditions to the current
      // term after sort().
      return this;
    }
    @Override
    public IWorkItemQueryBuilder startsWith(String attributeId, Object attributeValue) {
      return this.operation(attributeId, AttributeOperation.STARTS_WITH, attributeValue);
    }
    @Override
    public IWorkItemQueryBuilder stateGroupEquals(String attributeId, Object attributeValue) {
      return this.operation(attributeId, AttributeOperation.STATE_GROUP_EQUALS, attributeValue);
    }
    @Override
    public IWorkItemQueryBuilder stateGroupNotEquals(String attributeId, Object attributeValue) {
      return this.operation(attributeId, AttributeOperation.STATE_GROUP_NOT_EQUALS, attributeValue);
    }
    @Override
    public IWorkItemQueryBuilder teamAreaEquals(String attributeId, Object attributeValue) {
      return this.operation(attributeId, AttributeOperation.TEAM_AREA_EQUALS, attributeValue);
    }
    @Override
    public IWorkItemQueryBuilder teamAreaNotEquals(String attributeId, Object attributeValue) {
      return this.operation(attributeId, AttributeOperation.TEAM_AREA_NOT_EQUALS, attributeValue);
    }
    @Override
    public IWorkItemQueryBuilder toBeApprovedBy(String attributeId, Object attributeValue) {
      return this.operation(attributeId, AttributeOperation.TO_BE_APPROVED_BY, attributeValue);
    }
  }

  /**
   * Shared by all builders and queries of this instance. The inner classes are non-static and
   * reach it through the enclosing SearchApi.
   */
  private final ISearchService searchService;

  SearchApi(IApiService apiService) {
    // Fetched once here and reused for every query built through this instance.
    this.searchService = apiService.getSearchService();
  }

  /**
   * Creates a builder for a work item query. The query is limited to the
   * specified project area.
   * @return a new work item query builder
   */
  public IWorkItemQueryBuilder newWorkItemQueryBuilder(IProjectAreaHandle projectAreaHandle) {
    // Each call returns an independent root builder with its own term tree and its own sort list.
    return new WorkItemQueryBuilder(projectAreaHandle);
  }
}
