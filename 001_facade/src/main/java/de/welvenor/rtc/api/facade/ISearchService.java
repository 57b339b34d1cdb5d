/*
 * Declares a query facade over work items. An attribute condition built with
 * createAttributeExpression for a project area can be passed as the Expression to
 * createSelectStatement. The resulting Statement is then run with executeStatement against a
 * project area, yielding resolved work item results.
 */
package de.welvenor.rtc.api.facade;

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

import javax.annotation.CheckForNull;

public interface ISearchService {

  public abstract AttributeExpression createAttributeExpression(IProjectAreaHandle pa, String attributeId, AttributeOperation operation, Object value);

  public abstract IQueryResult<IResolvedResult<IWorkItem>> executeStatement(IProjectAreaHandle pa, Statement statement);

  /**
   * Looks up the queryable attribute by its id within the given project area.
   */
  public abstract IQueryableAttribute findWorkItemAttribute(IProjectAreaHandle pa, String attributeId);

  /**
   * The sort list may be null, as its annotation allows.
   */
  public abstract Statement createSelectStatement(Expression expression, @CheckForNull List<SortCriteria> sorts);
}
