/*
 * Process-wide singleton that lets a script run once per list of handles when change-set links are
 * removed, and skips the repeated calls that follow for the same list; other change types always
 * run. Counters live in a concurrent map keyed by list identity and operation type.
 */
package de.welvenor.rtc.workflowengine.util;

import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.scm.common.process.SaveClosedChangeSetOperationData;

import de.welvenor.rtc.common.operations.WorkflowOperationType;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ChangeSetScriptExecutions {

	private static final ChangeSetScriptExecutions INSTANCE = new ChangeSetScriptExecutions();

	public static ChangeSetScriptExecutions getInstance() {
		return INSTANCE;
	}

	private final Map<String, Integer> executions = new ConcurrentHashMap<>();

	private ChangeSetScriptExecutions() {
		super();
	}

	private String createExecutionId(final List<? extends IAuditableHandle> workItems, final WorkflowOperationType operationType) {
		// Keyed by the list object's identity, not its contents, so repeated calls must pass the
		// very same list instance.
		final String identityHash = Integer.toString(System.identityHashCode(workItems));
		return new StringBuilder(identityHash)
				.append(operationType)
				.toString();
	}

	public boolean shouldExecute(final List<? extends IAuditableHandle> workItems, final WorkflowOperationType operationType, final SaveClosedChangeSetOperationData.ChangeType changeType) {
		if (changeType != SaveClosedChangeSetOperationData.ChangeType.REMOVE_LINK) {
			return true;
		}

		final String executionId = createExecutionId(workItems, operationType);
		final Integer oldValue = executions.get(executionId);

		if (oldValue == null) {
			// With three handles the first call stores 2 and runs; the next two calls count down
			// to 1 and 0, skip, and remove the entry.
			final int callsToSkip = workItems.size() - 1;
			if (callsToSkip > 0) {
				executions.put(executionId, callsToSkip);
			}
			return true;
		}

		final int newValue = oldValue - 1;

		if (newValue <= 0) {
			executions.remove(executionId);
		} else {
			executions.put(executionId, newValue);
		}

		return false;
	}

}
