/*
 * Builds and runs work item queries for a project area. A caller turns an attribute id into a
 * queryable attribute through findWorkItemAttribute, wraps it with an operation and value in an
 * AttributeExpression, places the expression in a Statement with optional sort criteria, and
 * passes that statement to executeStatement, which returns results resolved with the full work
 * item profile. The query and work item services come from the ApiService at construction, and
 * every attribute lookup shares the work item attribute factory and the auditable common taken
 * from the work item common.
 */
package de.welvenor.rtc.api.facade.impl;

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

import de.welvenor.rtc.api.facade.ApiServiceException;
import de.welvenor.rtc.api.facade.IApiService;
import de.welvenor.rtc.api.facade.ISearchService;

import java.util.List;

/**
 * Provides methods to query and search elements.
 */
public class SearchService implements ISearchService {
	private final IAuditableCommon auditableCommon;
	private final IQueryCommon queryCommon;

	private final IQueryableAttributeFactory workItemAttributeFactory;
	private final IWorkItemCommon workItemCommon;

	/**
	 * The constructor. The parent ApiServer creates the SearchService, not the users.
	 * @param apiService The ApiService façade.
	 */
	SearchService(IApiService apiService) {
		this.queryCommon = (IQueryCommon) apiService.getRtcService(IQueryCommon.class);
		this.workItemCommon = (IWorkItemCommon) apiService.getRtcService(IWorkItemCommon.class);

		// Bound to the work item type, so findWorkItemAttribute resolves ids against work item
		// attributes.
		this.workItemAttributeFactory = QueryableAttributes.getFactory(IWorkItem.ITEM_TYPE);

		// This check has to come before the auditable common lookup below, which dereferences
		// workItemCommon.
		if (this.workItemCommon == null) {
			throw new ApiServiceException("Failed to get RTC services!");
		}

		this.auditableCommon = this.workItemCommon.getAuditableCommon();
	}

	public AttributeExpression createAttributeExpression(IProjectAreaHandle projectAreaHandle, String attributeId,
			AttributeOperation attributeOperation, Object attributeValue) {
		final IQueryableAttribute attribute = findWorkItemAttribute(projectAreaHandle, attributeId);

		// A null attribute becomes an ApiServiceException naming the id, so no expression is built
		// around null.
		if (attribute == null) {
			throw new ApiServiceException(String.format("Failed to resolve attribute '%s'!", attributeId));
		}

		return new AttributeExpression(attribute, attributeOperation, attributeValue);
	}

	public Statement createSelectStatement(Expression expression, List<SortCriteria> sortCriterias) {
		// Null and empty lists both take the constructor without sort criteria; both branches use
		// an empty SelectClause.
		if ((sortCriterias != null) && (sortCriterias.size() != 0)) {
			return new Statement(new SelectClause(), expression, sortCriterias);
		} else {
			return new Statement(new SelectClause(), expression);
		}

	}

	public IQueryResult<IResolvedResult<IWorkItem>> executeStatement(IProjectAreaHandle projectAreaHandle,
			Statement statement) {
		return this.queryCommon.getResolvedExpressionResults(projectAreaHandle, statement, IWorkItem.FULL_PROFILE);
	}

	public IQueryableAttribute findWorkItemAttribute(IProjectAreaHandle projectAreaHandle, String attributeId) {
		try {
			// Null is passed as the last argument, and repository failures are rethrown as an
			// unchecked ApiServiceException naming the id.
			return this.workItemAttributeFactory.findAttribute(
					projectAreaHandle,
					attributeId,
					this.auditableCommon,
					null);
		} catch (final TeamRepositoryException e) {
			throw new ApiServiceException(String.format("Failed to resolve attribute with id '%s'!", attributeId), e);
		}
	}
}
