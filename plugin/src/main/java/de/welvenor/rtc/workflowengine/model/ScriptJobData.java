/*
 * Job data for running a list of scripts; the type is fixed to SCRIPT_EXECUTION, so isScriptJob is
 * true, and the list is kept as passed.
 */
package de.welvenor.rtc.workflowengine.model;

import de.welvenor.enactment.message.scripting.Script;
import de.welvenor.rtc.common.operations.WorkflowOperationType;

import java.util.List;

public class ScriptJobData extends JobData {

	final List<Script> scripts;

	public ScriptJobData(final List<Script> scripts, final long timeoutInMs) {
		super(WorkflowOperationType.SCRIPT_EXECUTION, timeoutInMs);
		this.scripts = scripts;
	}


	public List<Script> getScripts() {
		return scripts;
	}

}
