/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package hoststub.links;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.workitem.common.IQueryCommon;
import com.ibm.team.workitem.common.expression.Statement;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.common.query.IQueryResult;
import com.ibm.team.workitem.common.query.IResolvedResult;

/** Runs work item queries over the stored work items (see {@link QueryEvaluator}). */
public final class QueryCommon implements IQueryCommon {

    @Override
    public <T> IQueryResult<IResolvedResult<T>> getResolvedExpressionResults(IProjectAreaHandle projectArea,
            Statement statement, ItemProfile<T> profile) {
        return new QueryResult<>(projectArea, statement, profile);
    }
}
