/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package hoststub.links;

import java.util.List;
import java.util.NoSuchElementException;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.expression.Statement;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.common.query.IQueryResult;
import com.ibm.team.workitem.common.query.IResolvedResult;
import com.ibm.team.workitem.common.query.ResultSize;

import hoststub.Services;

/** The result of a work item query; the query runs on the first read, the limit caps what is handed out. */
final class QueryResult<T> implements IQueryResult<IResolvedResult<T>> {

    private final IProjectAreaHandle projectArea;
    private final Statement statement;
    private final ItemProfile<T> profile;
    private int limit = Integer.MAX_VALUE;
    private List<IWorkItem> matches;
    private int position;

    QueryResult(IProjectAreaHandle projectArea, Statement statement, ItemProfile<T> profile) {
        this.projectArea = projectArea;
        this.statement = statement;
        this.profile = profile;
    }

    @Override
    public void setLimit(int limit) {
        this.limit = Math.max(0, limit);
    }

    @Override
    public boolean hasNext(IProgressMonitor monitor) throws TeamRepositoryException {
        return position < Math.min(limit, matches().size());
    }

    @Override
    public IResolvedResult<T> next(IProgressMonitor monitor) throws TeamRepositoryException {
        if (!hasNext(monitor)) {
            throw new NoSuchElementException("No further query result");
        }
        IWorkItem workItem = matches.get(position++);
        T item = Services.get(IWorkItemCommon.class).getAuditableCommon().resolveAuditable(workItem, profile, monitor);
        return () -> item;
    }

    @Override
    public ResultSize getResultSize(IProgressMonitor monitor) throws TeamRepositoryException {
        return new ResultSize(matches().size());
    }

    private List<IWorkItem> matches() throws TeamRepositoryException {
        if (matches == null) {
            matches = QueryEvaluator.run(projectArea, statement);
        }
        return matches;
    }
}
