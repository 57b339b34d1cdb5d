/*
 * Provides shared, stateless Script filters that check a script's code against groups of workflow
 * operation types. Each constant walks every WorkflowOperationType value and keeps only the types
 * that match its flags, such as followup together with deliver. It accepts as soon as
 * WorkflowEngineUtils reports the code valid for one of those types. WorkflowExecutorConfig picks
 * one of these constants for each job.
 */
package de.welvenor.rtc.workflowengine.impl;

import de.welvenor.enactment.executor.filter.Filter;
import de.welvenor.enactment.message.scripting.Script;
import de.welvenor.rtc.common.operations.WorkflowOperationType;
import de.welvenor.rtc.workflowengine.util.WorkflowEngineUtils;

public interface ScriptFilter extends Filter<Script> {

	/**
	 * Accepts all scripts valid for DeliverFollowup operations.
	 */
	final ScriptFilter ACCEPT_DELIVER_FOLLOWUP = new ScriptFilter() {

		@Override
		public boolean accept(Script element) {

			// Starts false, so a script is rejected when no type has both flags or its code is
			// valid for none of them.
			boolean accept = false;
			for (WorkflowOperationType type : WorkflowOperationType.values()) {

				// Both flags must hold, so a deliver precondition type is skipped here even if the
				// code is valid for it.
				if (type.isFollowup() && type.isDeliver()
					&& WorkflowEngineUtils.isScriptValidForOperation(type, element.getCode())) {
					accept = true;
					// One valid type is enough, so the remaining types are not checked.
					break;
				}
			}

			return accept;
		}
	};

	/**
	 * Accepts all scripts valid for DeliverPrecondition operations.
	 */
	final ScriptFilter ACCEPT_DELIVER_PRECONDITION = new ScriptFilter() {

		@Override
		public boolean accept(Script element) {

			boolean accept = false;
			for (WorkflowOperationType type : WorkflowOperationType.values()) {

				// Same scan as the deliver followup filter, but with the precondition flag in
				// place of the followup flag.
				if (type.isPrecondition() && type.isDeliver()
					&& WorkflowEngineUtils.isScriptValidForOperation(type, element.getCode())) {
					accept = true;
					break;
				}
			}

			return accept;
		}
	};

	/**
	 * Accepts all scripts valid for ModifyChangeSetFollowup operations.
	 */
	final ScriptFilter ACCEPT_MODIFY_CHANGE_SET_FOLLOWUP = new ScriptFilter() {

		@Override
		public boolean accept(Script element) {

			boolean accept = false;
			for (WorkflowOperationType type : WorkflowOperationType.values()) {

				// Same pattern again, with the change set modification flag in place of the
				// deliver flag.
				if (type.isFollowup() && type.isModifyChangeSet()
					&& WorkflowEngineUtils.isScriptValidForOperation(type, element.getCode())) {
					accept = true;
					break;
				}
			}

			return accept;
		}
	};

	/**
	 * Accepts all scripts valid for ModifyChangeSetPrecondition operations.
	 */
	final ScriptFilter ACCEPT_MODIFY_CHANGE_SET_PRECONDITION = new ScriptFilter() {

		@Override
		public boolean accept(Script element) {

			boolean accept = false;
			for (WorkflowOperationType type : WorkflowOperationType.values()) {

				if (type.isPrecondition() && type.isModifyChangeSet()
					&& WorkflowEngineUtils.isScriptValidForOperation(type, element.getCode())) {
					accept = true;
					break;
				}
			}

			return accept;
		}
	};

	/**
	 * Accepts all scripts valid for SaveWorkItemFollowup operations.
	 */
	final ScriptFilter ACCEPT_SAVE_WORK_ITEM_FOLLOWUP = new ScriptFilter() {

		@Override
		public boolean accept(Script element) {

			boolean accept = false;
			for (WorkflowOperationType type : WorkflowOperationType.values()) {

				if (type.isFollowup() && type.isSaveWorkItem()
					&& WorkflowEngineUtils.isScriptValidForOperation(type, element.getCode())) {
					accept = true;
					break;
				}
			}

			return accept;
		}
	};

	/**
	 * Accepts all scripts valid for SaveWorkItemPrecondition operations.
	 */
	final ScriptFilter ACCEPT_SAVE_WORK_ITEM_PRECONDITION = new ScriptFilter() {

		@Override
		public boolean accept(Script element) {

			boolean accept = false;
			for (WorkflowOperationType type : WorkflowOperationType.values()) {

				if (type.isPrecondition() && type.isSaveWorkItem()
					&& WorkflowEngineUtils.isScriptValidForOperation(type, element.getCode())) {
					accept = true;
					break;
				}
			}

			return accept;
		}
	};

	/**
	 * Accepts all scripts valid for script execution operations.
	 */
	final ScriptFilter ACCEPT_SCRIPT_EXECUTION = new ScriptFilter() {

		@Override
		public boolean accept(final Script element) {

			boolean accept = false;
			for (final WorkflowOperationType type : WorkflowOperationType.values()) {

				// Only one flag is checked here: any script-type operation for which the code is
				// valid leads to acceptance.
				if (type.isScript() && WorkflowEngineUtils.isScriptValidForOperation(type, element.getCode())) {
					accept = true;
					break;
				}
			}

			return accept;
		}
	};

}
