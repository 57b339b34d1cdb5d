/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package hoststub.repo;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.emf.ecore.EObject;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.repository.service.async.AbstractPostOutermostTransactionTask;

/**
 * Transactions per thread: a call inside a running transaction joins it. The tasks queued during the
 * outermost transaction run when it ends, on the same thread: transactionSucceeded(params, readOnly)
 * when the outermost runnable returned, transactionFailed(params) when it threw.
 */
public final class TransactionService implements ITransactionService {

    private static final Log LOG = LogFactory.getLog(TransactionService.class);

    private final ThreadLocal<Transaction> current = new ThreadLocal<>();

    private static final class Transaction {
        private final boolean readOnly;
        private final List<Queued> tasks = new ArrayList<>();

        Transaction(boolean readOnly) {
            this.readOnly = readOnly;
        }
    }

    private static final class Queued {
        private final AbstractPostOutermostTransactionTask task;
        private final EObject[] params;

        Queued(AbstractPostOutermostTransactionTask task, EObject[] params) {
            this.task = task;
            this.params = params;
        }
    }

    /** Whether the current thread runs inside a transaction. */
    public boolean inTransaction() {
        return current.get() != null;
    }

    @Override
    public <T> T runInTransaction(boolean readOnly, ITransactionRunnable<T> runnable) throws TeamRepositoryException {
        if (current.get() != null) {
            return runnable.run();
        }
        Transaction transaction = new Transaction(readOnly);
        current.set(transaction);
        boolean succeeded = false;
        try {
            T result = runnable.run();
            succeeded = true;
            return result;
        } finally {
            current.remove();
            for (Queued queued : transaction.tasks) {
                runTask(queued, succeeded, transaction.readOnly);
            }
        }
    }

    @Override
    public void executeTaskAfterCurrentOutermostTransaction(String componentId, String taskId, EObject[] params)
            throws TeamRepositoryException {
        AbstractPostOutermostTransactionTask task = Tasks.postTask(componentId, taskId);
        if (task == null) {
            throw new TeamRepositoryException("No task '" + taskId + "' registered for component '" + componentId + "'");
        }
        Transaction transaction = current.get();
        if (transaction == null) {
            runTask(new Queued(task, params), true, false);
        } else {
            transaction.tasks.add(new Queued(task, params));
        }
    }

    /** A failing task is logged; it does not change the outcome of the ended transaction. */
    private static void runTask(Queued queued, boolean succeeded, boolean readOnly) {
        try {
            if (succeeded) {
                queued.task.transactionSucceeded(queued.params, readOnly);
            } else {
                queued.task.transactionFailed(queued.params);
            }
        } catch (RuntimeException e) {
            LOG.error("Task " + queued.task.getTaskId() + " failed after the transaction", e);
        }
    }
}
