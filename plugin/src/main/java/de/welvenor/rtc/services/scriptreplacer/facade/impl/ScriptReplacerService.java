/*
 * Patches scripts in a project area's configuration. The project area name comes from the query
 * parameter, and the XML body is read as a RestScriptPatchingRequest. The config service performs
 * the replacement and returns how many replacements it made. That count, or a status code for a
 * known failure, is written back as an XML RestScriptPatchingResponse.
 */
package de.welvenor.rtc.services.scriptreplacer.facade.impl;

import com.ibm.team.repository.service.TeamRawService;

import de.welvenor.enactment.message.Status;
import de.welvenor.enactment.message.scripting.RestScriptPatchingRequest;
import de.welvenor.enactment.message.scripting.RestScriptPatchingResponse;
import de.welvenor.rtc.common.projectareaconfigurator.facade.IConfigService;
import de.welvenor.rtc.common.scriptreplacer.facade.IScriptReplacerService;
import de.welvenor.rtc.core.exception.InsufficientPermissionsException;
import de.welvenor.rtc.core.exception.NotFoundException;
import de.welvenor.rtc.core.exception.UnsupportedVersionException;

import java.io.IOException;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.bind.JAXBException;

public class ScriptReplacerService extends TeamRawService implements IScriptReplacerService
{

	@Override
	public void perform_POST(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		RestScriptPatchingResponse restResponse = performReplacement(request);

		try
		{
			response.setContentType("application/xml");
			RestScriptPatchingResponse.write(restResponse, response.getOutputStream(), false);
		}
		catch (Exception e)
		{
			// Write failures are only logged, so the client may receive an empty or partial body.
			getLog().error("failed to send rest response", e);
		}
	}

	private RestScriptPatchingResponse performReplacement(HttpServletRequest request)
	{
		try
		{
			String projectAreaName = request.getParameter("projectAreaName");
			ServletInputStream requestInputStream = request.getInputStream();
			RestScriptPatchingRequest patchingRequest = RestScriptPatchingRequest.read(requestInputStream);
			IConfigService configService = getService(IConfigService.class);
			int replacements = configService.replaceScript(projectAreaName, patchingRequest);
			RestScriptPatchingResponse patchingResponse = new RestScriptPatchingResponse();
			// The count is passed through unchanged from replaceScript.
			patchingResponse.setCount(replacements);
			return patchingResponse;
		}
		catch (NotFoundException e)
		{
			// The not-found, unsupported-version and permission cases each map to their own status
			// with no message. Only I/O and XML errors carry the exception message, and unchecked
			// exceptions are not caught here, so they leave perform_POST.
			return new RestScriptPatchingResponse(Status.ALM_PROJECT_NOT_FOUND);
		}
		catch (UnsupportedVersionException e)
		{
			return new RestScriptPatchingResponse(Status.ALM_UNSUPPORTED_MODEL);
		}
		catch (InsufficientPermissionsException e)
		{
			return new RestScriptPatchingResponse(Status.ALM_INSUFFICIENT_PERMISSIONS);
		}
		catch (IOException | JAXBException e)
		{
			return new RestScriptPatchingResponse(Status.ALM_UNEXPECTED, e.getMessage());
		}
	}

}
