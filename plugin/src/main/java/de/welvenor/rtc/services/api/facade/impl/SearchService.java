package de.welvenor.rtc.services.api.facade.impl;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.IQueryCommon;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.expression.AttributeExpression;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.expression.IQueryableAttributeFactory;
import com.ibm.team.workitem.common.expression.QueryableAttributes;
import com.ibm.team.workitem.common.expression.SelectClause;
import com.ibm.team.workitem.common.expression.SortCriteria;
import com.ibm.team.workitem.common.expression.Statement;
import com.ibm.team.workitem.common.model.AttributeOperation;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.query.IQueryResult;
import com.ibm.team.workitem.common.query.IResolvedResult;

import de.welvenor.rtc.common.api.ApiServiceException;
import de.welvenor.rtc.common.api.facade.IApiService;
import de.welvenor.rtc.common.api.facade.ISearchService;

import java.util.List;

/**
 * Default implementation for {@link ISearchService}.
 */
public class SearchService implements ISearchService {

	private final IAuditableCommon auditableCommon;

	private final IQueryCommon queryCommon;

	private final IQueryableAttributeFactory workItemAttributeFactory;

	private final IWorkItemCommon workItemCommon;

	/* package */SearchService(IApiService apiService) {
		queryCommon = apiService.getRtcService(IQueryCommon.class);
		workItemCommon = apiService.getRtcService(IWorkItemCommon.class);
		// One attribute factory for the work item type serves every attribute lookup of this
		// service.
		workItemAttributeFactory = QueryableAttributes.getFactory(IWorkItem.ITEM_TYPE);

		// Only workItemCommon is checked, because the next statement dereferences it. queryCommon
		// is used unchecked later.
		if (workItemCommon == null) {
			throw new ApiServiceException("Failed to get RTC services!");
		}

		auditableCommon = workItemCommon.getAuditableCommon();
	}

	/**
	 * Creates an {@link AttributeExpression}.
	 *
	 * @param projectAreaHandle
	 *        - The project area
	 * @param attributeId
	 *        - The id of the attribute
	 * @param attributeOperation
	 *        - An {@link AttributeOperation}
	 * @param attributeValue
	 *        - The attribute's desired value
	 * @return - The created {@link AttributeExpression}
	 */
	public AttributeExpression createAttributeExpression(final IProjectAreaHandle projectAreaHandle,
			final String attributeId, final AttributeOperation attributeOperation, final Object attributeValue)
	{
		final IQueryableAttribute attribute = findWorkItemAttribute(projectAreaHandle, attributeId);
		// A null from the finder means the id is unknown in that project area. It is turned into
		// an exception so no expression is ever built on a null attribute.
		if (attribute == null) {
			throw new ApiServiceException(String.format("Failed to resolve attribute '%s'!", attributeId));
		}

		return new AttributeExpression(attribute, attributeOperation, attributeValue);
	}

	/**
	 * Creates an {@link Statement}.
	 *
	 * @param expression
	 *        - An {@link Expression}
	 * @param sortCriterias
	 *        - A {@link List} of {@link SortCriteria}
	 * @return - The created {@link Statement}
	 */
	public Statement createSelectStatement(final Expression expression,
			final List<SortCriteria> sortCriterias)
	{
		// Null and empty sort lists both select the constructor without sort criteria.
		if (sortCriterias == null || sortCriterias.size() == 0) {
			return new Statement(new SelectClause(), expression);
		} else {
			return new Statement(new SelectClause(), expression, sortCriterias);
		}
	}

	/**
	 * Executes a statement.
	 *
	 * @param projectAreaHandle
	 *        - The project area
	 * @param statement
	 *        - The {@link Statement}
	 * @return - The query result
	 */
	public IQueryResult<IResolvedResult<IWorkItem>> executeStatement(
			final IProjectAreaHandle projectAreaHandle, final Statement statement)
	{
		// Results are resolved with the full work item profile, so every attribute is loaded.
		return queryCommon.getResolvedExpressionResults(projectAreaHandle, statement, IWorkItem.FULL_PROFILE);
	}

	/**
	 * Finds a queryable work item attribute.
	 *
	 * @param projectAreaHandle
	 *        - The project area
	 * @param attributeId
	 *        - The id of the attribute
	 * @return - The queryable attribute or null, if not found
	 */
	public IQueryableAttribute findWorkItemAttribute(final IProjectAreaHandle projectAreaHandle,
			final String attributeId)
	{
		try {
			// Returns null when the id is not found. The null argument is the progress monitor.
			return workItemAttributeFactory.findAttribute(projectAreaHandle, attributeId, auditableCommon, null);
		} catch (TeamRepositoryException e) {
			throw new ApiServiceException(String.format(
					"Failed to resolve attribute with id '%s'!", attributeId), e);
		}
	}
}
