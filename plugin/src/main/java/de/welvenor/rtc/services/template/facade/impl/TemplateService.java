/*
 * Imports a process template from a multipart upload. The first uploaded part is copied to a
 * temporary zip, and its entries are checked to stay inside a fresh temporary directory. The zip
 * is then unzipped there so the template's name and process id can be read. Next, the zip bytes
 * are stored as repository content, and the process service is asked to save them as a process
 * definition import. perform_POST writes the resulting RestConfigurationResponse as XML. The
 * temporary zip and directory are deleted in the finally block whether the import succeeds or
 * fails.
 */
package de.welvenor.rtc.services.template.facade.impl;

import com.ibm.team.process.common.advice.IItemsResponse;
import com.ibm.team.process.internal.common.service.IProcessService;
import com.ibm.team.process.internal.common.util.ProcessDefinitionUtil;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.utils.HashCode;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.TeamRawService;

import de.welvenor.enactment.message.Status;
import de.welvenor.enactment.message.configuration.RestConfigurationResponse;
import de.welvenor.rtc.common.template.facade.ITemplateService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class TemplateService extends TeamRawService implements ITemplateService {

	/**
	 * Resolves each entry name against the destination to a canonical path and throws if any lands
	 * outside it. It runs before unzip, so no file is extracted when even one entry is rejected.
	 * Example: with destination /tmp/x/template, entry "../a.txt" resolves to /tmp/x/a.txt, which
	 * does not start with "/tmp/x/template/" and is rejected.
	 */
	private static void checkZipEntries(File zip, File destination) throws IOException {
		String basePath = destination.getCanonicalPath();
		// The trailing separator keeps a sibling such as /tmp/x/template2 from passing the prefix
		// test.
		String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		try (ZipFile zipFile = new ZipFile(zip)) {
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				String entryPath = new File(destination, entry.getName()).getCanonicalPath();
				// The equality check allows an entry that resolves to the destination directory
				// itself.
				if (!entryPath.equals(basePath) && !entryPath.startsWith(basePrefix)) {
					throw new IOException("Zip entry outside of target directory: " + entry.getName());
				}
			}
		}
	}

	public RestConfigurationResponse importTemplate(HttpServletRequest request) throws TeamRepositoryException, FileUploadException, IOException {
		RestConfigurationResponse configurationResponse = new RestConfigurationResponse();
		IProcessService processService = getService(IProcessService.class);
		IContentService contentService = getService(IContentService.class);

		DiskFileItemFactory factory = new DiskFileItemFactory();
		ServletFileUpload upload = new ServletFileUpload(factory);
		List<FileItem> items = upload.parseRequest(request);
		// Only the first uploaded part is used. An empty upload throws IndexOutOfBoundsException
		// here, outside the try, and perform_POST reports it as a server error.
		FileItem fileItem = items.get(0);
		File templateZip = File.createTempFile("template", ".zip");
		// A random UUID gives each import its own directory, so concurrent imports do not extract
		// into the same place.
		File importDirectory = new File(contentService.getTemporaryDirectoryPath(), "template-" + UUID.randomUUID());
		// Opened before the try, so it is closed in finally even when copying or importing fails.
		OutputStream out = new FileOutputStream(templateZip);
		try {
			// Writes the contents of an input stream to an output stream using a (4K) buffer
			try (InputStream in = fileItem.getInputStream()) {
				IOUtils.copy(in, out);
			}
			File destination = new File(importDirectory,"template");	
			boolean destinationCreated = destination.mkdirs();
			// If the directory neither was created nor exists, the import is skipped, and the
			// response is returned without any status or message set here.
			if (destinationCreated || destination.exists()) {
				// Unzip upload template
				checkZipEntries(templateZip, destination);
				ProcessDefinitionUtil.unzip(templateZip, destination, null ,null);
				// Both values are read from text files inside the extracted template; the zip's
				// own contents decide the name and id.
				String name = ProcessDefinitionUtil.createStringFromFile(destination,"/template/name.txt");
				String id = ProcessDefinitionUtil.createStringFromFile(destination,"/template/processId.txt");
				long fileSize = templateZip.length();
				byte[] templateByteArray;
				try (InputStream fileStream = new FileInputStream(templateZip)) {
					templateByteArray = IOUtils.toByteArray(fileStream);
				}
				// The hash is computed from the in-memory bytes. A second ByteArrayInputStream
				// feeds storeContent3 because this first one is consumed.
				HashCode fileStreamHash = HashCode.createHashCode(new ByteArrayInputStream(templateByteArray));

				IContent zipFileContent = contentService.storeContent3("application/unknown", "UTF-8",
						LineDelimiter.LINE_DELIMITER_NONE, new ByteArrayInputStream(templateByteArray), fileSize, null,
						fileStreamHash);
				IItemsResponse importResponse = processService.saveProcessDefinitionImportWithParticipants(zipFileContent, id, name, false, "JTS-Sentinel-Id");
				// Success is judged only by whether the save response holds a first client item.
				if(importResponse.getFirstClientItem()!=null){
					configurationResponse.setStatus(Status.OK);
					configurationResponse.setMessage(name + " Import Successful");
				}
				else{
					configurationResponse.setStatus(Status.PROCESSOR_UNEXPECTED);
					configurationResponse.setMessage(name +" Import Failed");
				}
			}
		} catch (IOException e) {
			throw new IOException("Unable to create Template file: " + e.getMessage(), e);
		} catch (SecurityException e) {
			// The SecurityException cause is not attached to this RuntimeException.
			throw new RuntimeException("Unable to create directory");
		} catch (Exception e) {
			throw new RuntimeException("Unable to create Zip template", e);
		} finally {
			IOUtils.closeQuietly(out); // Close the Output stream to release any system resources
			FileUtils.deleteQuietly(importDirectory);
			FileUtils.deleteQuietly(templateZip);
		}
		return configurationResponse;
	}

	@Override
	public void perform_POST(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		try {
			RestConfigurationResponse restResponse = importTemplate(request);
			response.setContentType("application/xml");
			RestConfigurationResponse.write(restResponse, response.getOutputStream(), false);
		} catch (TeamRepositoryException | FileUploadException e) {
			throw new RuntimeException("Unable to import Template", e);
		} catch (Exception e) {
			getLog().error("failed to send rest response", e);
			// A 500 status is sent only while nothing has been committed to the response yet.
			if (!response.isCommitted()) {
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Unable to import Template");
			}
		}
	}
}
