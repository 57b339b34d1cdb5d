package de.welvenor.rtc.common.api.facade;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.workitem.common.expression.AttributeExpression;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.expression.SortCriteria;
import com.ibm.team.workitem.common.expression.Statement;
import com.ibm.team.workitem.common.model.AttributeOperation;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.query.IQueryResult;
import com.ibm.team.workitem.common.query.IResolvedResult;

import java.util.List;

/**
 * Facade for search related operations within workitems.
 */
public interface ISearchService {
	/**
	 * Creates a select statement for the given expression and sort criteria.<br/>
	 * 
	 * @param e - The expression of the select statement.
	 * @param orderBy - Specifies the order of the results. If null, empty or if the attributes can not be sorted, the result is unsorted.
	 * @return A query statement using the given expression and order.
	 * 
	 * @see createAttributeExpression
	 */
	Statement createSelectStatement(Expression e, List<SortCriteria> orderBy);
	
	/**
	 * Creates an attribute expression for the given attribute.<br/>
	 * 
	 * @param projectAreaHandle - The project area.
	 * @param attributeIdentifier - The identifier of the attribute to query.
	 * @param operation - The operation to compare the attribute.
	 * @param value - The value to compare with. To create a system expression, "$USER" can be used, which will be replaced with the acting user.
	 * 
	 * @return The created attribute.
	 * 
	 * @see findWorkItemAttribute
	 */
	AttributeExpression createAttributeExpression(IProjectAreaHandle projectAreaHandle, String attributeIdentifier, AttributeOperation operation, Object value);
	
	/**
	 * Executes the given statement.
	 * 
	 * @param project - The project the statement should be executed for.
	 * @param statement - The statement to execute.
	 * 
	 * @return The result of the query, which includes the list of corresponding work items.
	 */
	IQueryResult<IResolvedResult<IWorkItem>> executeStatement(IProjectAreaHandle project, Statement statement);
	
	/**
	 * Finds a work item attribute by its identifier.<br/>
	 * 
	 * @param projectAreaHandle - The project area to search within.
	 * @param attributeIdentifier - The identifier of the attribute to search.
	 * 
	 * @return The attribute, or null if it does not exist.
	 * 
	 * @see createAttributeExpression
	 */
	IQueryableAttribute findWorkItemAttribute(IProjectAreaHandle projectAreaHandle, String attributeIdentifier);
	
	// TODO: Create complex expressions (query by state, tags, ...) ?
}
