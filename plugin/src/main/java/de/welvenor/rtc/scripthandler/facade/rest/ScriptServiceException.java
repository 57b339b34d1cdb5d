/*
 * Defines the checked exception that the script REST operations declare: a TeamRepositoryException
 * subtype whose constructors take a default message, a custom message, a cause, or both.
 */
package de.welvenor.rtc.scripthandler.facade.rest;

import com.ibm.team.repository.common.TeamRepositoryException;

public class ScriptServiceException extends TeamRepositoryException {

	private static final long serialVersionUID = 1L;
	
	public ScriptServiceException()
	{
		super("Script service failure.");
	}

	public ScriptServiceException(String msg)
	{
		super(msg);
	}

	public ScriptServiceException(String msg, Throwable t)
	{
		super(msg, t);
	}

	public ScriptServiceException(Throwable t)
	{
		super(t);
	}
}
