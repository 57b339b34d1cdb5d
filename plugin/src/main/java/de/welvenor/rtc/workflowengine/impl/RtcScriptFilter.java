/*
 * Holds seven ready-made script filters, one per kind of workflow operation, for the enactment
 * executor. Each filter walks every WorkflowOperationType constant and keeps only those that match
 * its kind: follow-up or precondition combined with deliver, modify change set or save work item,
 * or for the last filter the script flag alone. It accepts a script as soon as
 * WorkflowEngineUtils.isScriptValidForOperation approves the script's code for one kept type. A
 * filter whose kind matches no constant rejects every script.
 */
package de.welvenor.rtc.workflowengine.impl;

import de.welvenor.enactment.executor.filter.Filter;
import de.welvenor.enactment.message.scripting.Script;
import de.welvenor.rtc.common.operations.WorkflowOperationType;
import de.welvenor.rtc.workflowengine.util.WorkflowEngineUtils;

/**
 * Constants declared in an interface are implicitly public static final, so each filter is one
 * shared, stateless instance.
 */
public interface RtcScriptFilter extends Filter<Script> {

    /**
     * Accepts a script whose code is valid for at least one operation type that is both a
     * follow-up and a deliver operation.
     */
    RtcScriptFilter ACCEPT_DELIVER_FOLLOWUP = new RtcScriptFilter() {
        @Override
        public boolean accept(Script element) {
            boolean accept = false;

            // values() is read on each call, so a type added to the enum is picked up here without
            // changing this filter.
            for (final WorkflowOperationType t : WorkflowOperationType.values()) {
                if (t.isFollowup() && t.isDeliver()) {
                    // Only the script's code is checked; getCode() is reached only for a type that
                    // passed the flag test, so if no type qualifies the script is never touched.
                    if (WorkflowEngineUtils.isScriptValidForOperation(t, element.getCode())) {
                        accept = true;
                        // One valid type is enough, so the remaining types are not checked.
                        break;
                    }
                }
            }

            return accept;
        }
    };

    /**
     * Same scan as above, restricted to types that are both precondition and deliver.
     */
    RtcScriptFilter ACCEPT_DELIVER_PRECONDITION = new RtcScriptFilter() {
        @Override
        public boolean accept(Script element) {
            boolean accept = false;

            for (final WorkflowOperationType t : WorkflowOperationType.values()) {
                if (t.isPrecondition() && t.isDeliver()) {
                    if (WorkflowEngineUtils.isScriptValidForOperation(t, element.getCode())) {
                        accept = true;
                        break;
                    }
                }
            }

            return accept;
        }
    };

    /**
     * Same scan, restricted to follow-up types that modify a change set.
     */
    RtcScriptFilter ACCEPT_MODIFY_CHANGE_SET_FOLLOWUP = new RtcScriptFilter() {
        @Override
        public boolean accept(Script element) {
            boolean accept = false;

            for (final WorkflowOperationType t : WorkflowOperationType.values()) {
                if (t.isFollowup() && t.isModifyChangeSet()) {
                    if (WorkflowEngineUtils.isScriptValidForOperation(t, element.getCode())) {
                        accept = true;
                        break;
                    }
                }
            }

            return accept;
        }
    };

    /**
     * Same scan, restricted to precondition types that modify a change set.
     */
    RtcScriptFilter ACCEPT_MODIFY_CHANGE_SET_PRECONDITION = new RtcScriptFilter() {
        @Override
        public boolean accept(Script element) {
            boolean accept = false;

            for (final WorkflowOperationType t : WorkflowOperationType.values()) {
                if (t.isPrecondition() && t.isModifyChangeSet()) {
                    if (WorkflowEngineUtils.isScriptValidForOperation(t, element.getCode())) {
                        accept = true;
                        break;
                    }
                }
            }

            return accept;
        }
    };

    /**
     * Same scan, restricted to follow-up types that save a work item.
     */
    RtcScriptFilter ACCEPT_SAVE_WORK_ITEM_FOLLOWUP = new RtcScriptFilter() {
        @Override
        public boolean accept(Script element) {
            boolean accept = false;

            for (final WorkflowOperationType t : WorkflowOperationType.values()) {
                if (t.isFollowup() && t.isSaveWorkItem()) {
                    if (WorkflowEngineUtils.isScriptValidForOperation(t, element.getCode())) {
                        accept = true;
                        break;
                    }
                }
            }

            return accept;
        }
    };

    /**
     * Same scan, restricted to precondition types that save a work item.
     */
    RtcScriptFilter ACCEPT_SAVE_WORK_ITEM_PRECONDITION = new RtcScriptFilter() {
        @Override
        public boolean accept(Script element) {
            boolean accept = false;

            for (final WorkflowOperationType t : WorkflowOperationType.values()) {
                if (t.isPrecondition() && t.isSaveWorkItem()) {
                    if (WorkflowEngineUtils.isScriptValidForOperation(t, element.getCode())) {
                        accept = true;
                        break;
                    }
                }
            }

            return accept;
        }
    };

    /**
     * Unlike the other filters, this one has no follow-up or precondition split and checks every
     * type flagged as a script.
     */
    RtcScriptFilter ACCEPT_SCRIPT_EXECUTION = new RtcScriptFilter() {
        @Override
        public boolean accept(Script element) {
            boolean accept = false;

            for (final WorkflowOperationType t : WorkflowOperationType.values()) {
                if (t.isScript()) {
                    if (WorkflowEngineUtils.isScriptValidForOperation(t, element.getCode())) {
                        accept = true;
                        break;
                    }
                }
            }

            return accept;
        }
    };
}
