/*
 * Declares a modelled REST service with four POST operations. Each takes the same parameter
 * wrapper holding a script text and an id, and each reports failure with ScriptServiceException.
 * Execute, log and status return a String, while abort returns a Boolean.
 */
package de.welvenor.rtc.scripthandler.facade.rest;

import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;

public interface IScriptService extends ITeamModelledRestService  {

	/**
	 * This one wrapper is the sole parameter of all four operations, so each call receives both
	 * fields; any field not assigned stays null.
	 */
	public static final class ScriptServiceParams implements IParameterWrapper  {

		public String script;
		public String id;
		public ScriptServiceParams() {};
	};

	/**
	 * POST service de.welvenor.rtc.scripthandler.facade.rest.IScriptService.execute/
	 */
	public String postExecute(ScriptServiceParams scriptServiceParams) throws ScriptServiceException;

	/**
	 * POST service de.welvenor.rtc.scripthandler.facade.rest.IScriptService.abort/
	 */
	public Boolean postAbort(ScriptServiceParams scriptServiceParams) throws ScriptServiceException;

	/**
	 * POST service de.welvenor.rtc.scripthandler.facade.rest.IScriptService.log/
	 */
	public String postLog(ScriptServiceParams scriptServiceParams) throws ScriptServiceException;

	/**
	 * POST service de.welvenor.rtc.scripthandler.facade.rest.IScriptService.status/
	 */
	public String postStatus(ScriptServiceParams scriptServiceParams) throws ScriptServiceException;
}
