package de.welvenor.rtc.workflowengine.model;

import de.welvenor.rtc.workflowengine.operations.common.constants.WorkflowOperationType;

public class ScriptJobData
	extends JobData
{

	final String script;

	public ScriptJobData( final String script, final long timeoutInMs )
	{
		// The type is fixed, so isScriptJob is always true for this class. The script is stored as
		// given, without decoding.
		super( WorkflowOperationType.SCRIPT_EXECUTION, timeoutInMs );
		this.script = script;
	}

	/**
	 * Getter for this job data's script content
	 * 
	 * @return Script content string
	 */
	public String getScript()
	{
		return this.script;
	}

}
