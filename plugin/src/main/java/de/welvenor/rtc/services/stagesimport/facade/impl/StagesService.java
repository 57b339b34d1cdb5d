/*
 * Handles a POST that carries a workflow XML body, a project parameter and a version parameter.
 * The values go to the config service's updateWorkflow, and the outcome is written back as an XML
 * RestExportResponse. performPublish turns every exception into a status in the response body. As
 * a result, only a failure while writing the response itself is merely logged.
 */
package de.welvenor.rtc.services.stagesimport.facade.impl;

import com.ibm.team.repository.service.TeamRawService;

import de.welvenor.enactment.message.Status;
import de.welvenor.enactment.message.workflow.RestExportResponse;
import de.welvenor.rtc.common.projectareaconfigurator.facade.IConfigService;
import de.welvenor.rtc.common.stagesimport.facade.IStagesService;
import de.welvenor.rtc.core.exception.InsufficientPermissionsException;
import de.welvenor.rtc.core.exception.NotFoundException;
import de.welvenor.rtc.core.exception.UnsupportedVersionException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;

public class StagesService extends TeamRawService implements IStagesService {
	
	@Override
	public void perform_POST(String uri, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		RestExportResponse restResponse = performPublish(request);
		try {
			response.setContentType("application/xml");
			// If writing fails, the error is only logged and no HTTP error status is sent.
			RestExportResponse.write(restResponse, response.getOutputStream(), false);
		} catch (Exception e) {
			getLog().error("failed to send rest response", e);
		}
	}

	private RestExportResponse performPublish(HttpServletRequest request) {
		try {
			String project = request.getParameter("project");
			String versionString = request.getParameter("version");
			// A missing or non-numeric version throws NumberFormatException, which the final catch
			// reports as ALM_UNEXPECTED.
			int version = Integer.parseInt(versionString);
			// The whole request body is read into memory as UTF-8 text.
			String workflowXml = IOUtils.toString(request.getInputStream(), StandardCharsets.UTF_8.name());

			IConfigService configService = getService(IConfigService.class);
			configService.updateWorkflow(project, workflowXml, version);
			// Returned only when updateWorkflow finishes without throwing.
			return new RestExportResponse();
		} catch (NotFoundException e) {
			return new RestExportResponse(Status.ALM_PROJECT_NOT_FOUND, e.getMessage());
		} catch (UnsupportedVersionException e) {
			return new RestExportResponse(Status.ALM_UNSUPPORTED_MODEL, e.getMessage());
		} catch (InsufficientPermissionsException e) {
			return new RestExportResponse(Status.ALM_INSUFFICIENT_PERMISSIONS, e.getMessage());
		} catch (Exception e) {
			return new RestExportResponse(Status.ALM_UNEXPECTED, e.getMessage());
		}
	}
}
