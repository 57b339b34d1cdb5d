/*
 * Handles a POST that runs an activator workflow. perform_POST parses the XML body and the project
 * query parameter, then passes the activator id, element id, user name and title to the workflow
 * engine service. The resulting RestActivationResponse is streamed back as XML. Failures while
 * reading the body or running the workflow become an ALM_UNEXPECTED response instead of being
 * thrown, and a successful run that returned no summary gets a default SUCCESS summary.
 */
package de.welvenor.rtc.services.execution.facade.impl;

import com.ibm.team.repository.service.TeamRawService;

import de.welvenor.enactment.message.Status;
import de.welvenor.enactment.message.activation.ActivationResultDetail;
import de.welvenor.enactment.message.activation.ActivationStatus;
import de.welvenor.enactment.message.activation.RestActivationRequest;
import de.welvenor.enactment.message.activation.RestActivationResponse;
import de.welvenor.rtc.common.execution.facade.IExecuteActivatorService;
import de.welvenor.rtc.common.workflowengine.facade.IWorkflowEngineService;

import java.io.IOException;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExecuteActivatorService extends TeamRawService implements IExecuteActivatorService
{

	private final static Logger LOGGER = LoggerFactory.getLogger(ExecuteActivatorService.class);

	@Override
	public void perform_POST(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException
	{

		// The response is fully built before the content type is set; errors while writing it are
		// only logged, so the client may receive an empty or partial body.
		RestActivationResponse restResponse = performExecution(request);

		try
		{
			response.setContentType("application/xml");
			RestActivationResponse.write(restResponse, response.getOutputStream(), false);
		}
		catch (Exception e)
		{
			LOGGER.error("Failed to write RestActivationResponse", e);
		}
	}

	private RestActivationResponse performExecution(HttpServletRequest request)
	{
		String project = request.getParameter("project");

		RestActivationRequest activationRequest = null;
		try
		{
			activationRequest = RestActivationRequest.read(request.getInputStream());
		}
		catch (JAXBException | IOException e)
		{
			LOGGER.error("Could not read RestActivationRequest. ", e);
			// A body that cannot be read or parsed never reaches the workflow engine, and the
			// exception message goes back to the caller.
			return new RestActivationResponse(Status.ALM_UNEXPECTED, e.getMessage());
		}

		return executeActivator(project, activationRequest);
	}

	private RestActivationResponse executeActivator(String project, RestActivationRequest activationRequest)
	{
		IWorkflowEngineService workflowEngineService = getService(IWorkflowEngineService.class);

		UUID activatorId = activationRequest.activatorId;
		UUID elementId = activationRequest.elementId;
		String username = activationRequest.username;
		String title = activationRequest.title;

		// Created up front so the catch block has an object to mark as failed, since a throwing
		// call leaves result unassigned.
		RestActivationResponse result = new RestActivationResponse();
		boolean failed = false;
		try
		{
			result = workflowEngineService.executeActivatorWorkflow(project, activatorId, username, elementId, title);
		}
		catch (Exception e)
		{
			LOGGER.error(new StringBuilder().append("Failed to execute activator workflow with title ").append(title).append(" for user ")
					.append(username).toString(), e);

			failed = true;
			result.setStatus(Status.ALM_UNEXPECTED);
			result.setMessage(e.getMessage());
		}

		// The default summary is added only when the engine returned normally; a failed run keeps
		// its ALM_UNEXPECTED status and message and gets no summary.
		if (!failed && result.getSummary() == null)
		{
			ActivationResultDetail summary = new ActivationResultDetail();
			summary.setStatus(ActivationStatus.SUCCESS);
			summary.setMessageKey("process.enactment.activator.execution.response.no_result");
			result.setSummary(summary);
		}

		return result;
	}
}
