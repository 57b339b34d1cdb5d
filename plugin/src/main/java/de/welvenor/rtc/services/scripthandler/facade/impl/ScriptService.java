/*
 * Runs a batch of scripts posted as XML. The scripts are registered with the workflow engine as a
 * job and the job is executed. Its state is then read from the scheduler service, which shares the
 * same job id. A SUCCESS state returns an empty response; any other state, or a failure during
 * execution, returns ALM_UNEXPECTED carrying the job's log message, and the job is then removed
 * from the scheduler.
 */
package de.welvenor.rtc.services.scripthandler.facade.impl;

import com.ibm.team.repository.service.TeamRawService;

import de.welvenor.enactment.message.Status;
import de.welvenor.enactment.message.scripting.RestScriptingRequest;
import de.welvenor.enactment.message.scripting.RestScriptingResponse;
import de.welvenor.enactment.message.scripting.Script;
import de.welvenor.rtc.common.scripthandler.facade.IScriptService;
import de.welvenor.rtc.common.scriptscheduler.JobStateTO;
import de.welvenor.rtc.common.scriptscheduler.facade.IJobTO;
import de.welvenor.rtc.common.scriptscheduler.facade.ISchedulerService;
import de.welvenor.rtc.common.workflowengine.facade.IWorkflowEngineService;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.bind.JAXBException;

public class ScriptService extends TeamRawService implements IScriptService
{

	@Override
	public void perform_POST(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		RestScriptingResponse restResponse = performExecution(request);

		try
		{
			response.setContentType("application/xml");
			RestScriptingResponse.write(restResponse, response.getOutputStream(), false);
		}
		catch (Exception e)
		{
			getLog().error("failed to send rest response", e);
		}

	}

	private RestScriptingResponse performExecution(HttpServletRequest request)
	{
		RestScriptingRequest restScriptingRequest = null;

		try
		{
			restScriptingRequest = RestScriptingRequest.read(request.getInputStream());
		}
		catch (JAXBException | IOException e)
		{
			// A body that cannot be read or parsed yields ALM_UNEXPECTED with the exception
			// message, and no job is registered.
			return new RestScriptingResponse(Status.ALM_UNEXPECTED, e.getMessage());
		}

		List<Script> scripts = restScriptingRequest.getScripts();

		IWorkflowEngineService workflowEngineService = getService(IWorkflowEngineService.class);
		ISchedulerService schedulerService = getService(ISchedulerService.class);

		return runScripts(scripts, workflowEngineService, schedulerService);
	}

	private RestScriptingResponse runScripts(List<Script> scripts, IWorkflowEngineService workflowEngineService, ISchedulerService schedulerService)
	{
		RestScriptingResponse response = new RestScriptingResponse();
		// Registration sits outside the try, so if it throws there is no job id to clean up and
		// the exception leaves the method.
		int jobId = workflowEngineService.registerScript(scripts);

		try
		{
			workflowEngineService.executeScriptJob(jobId);
			IJobTO job = schedulerService.getJob(jobId);
			if (job == null)
			{
				// Thrown inside the try, so it is caught below, which asks the scheduler again; a
				// second null there is thrown out of the method after the finally block runs.
				throw new RuntimeException("Failed to get job from the scheduler.");
			}

			// The state is checked right after executeScriptJob returns; anything other than
			// SUCCESS is reported as a failure using the job's log.
			if (job.getState() == JobStateTO.SUCCESS)
			{
				return response;
			}
			else
			{
				response.setStatus(Status.ALM_UNEXPECTED);
				response.setMessage(job.getLogMessage());
			}
		}
		catch (Exception e)
		{
			IJobTO job = schedulerService.getJob(jobId);
			if (job == null)
			{
				throw new RuntimeException("Failed to get job from the scheduler.");
			}

			response.setStatus(Status.ALM_UNEXPECTED);
			response.setMessage(job.getLogMessage());
		}
		finally
		{
			// Runs on every path, including the early success return, so each registered job is
			// removed after its outcome has been read.
			schedulerService.removeJob(jobId);
		}

		return response;
	}

}
