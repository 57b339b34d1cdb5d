/*
 * Answers a POST with version information. The plugin version and build date come from the
 * Bundle-Version attribute of the first META-INF/MANIFEST.MF the class loader finds, and the
 * server version comes from the system service. The result is written back as an XML
 * RestInfoResponse. Known service exceptions map to specific status codes, and any other failure
 * becomes ALM_UNEXPECTED with the exception message.
 */
package de.welvenor.rtc.services.info.facade.impl;

import com.ibm.team.repository.service.TeamRawService;

import de.welvenor.enactment.message.Status;
import de.welvenor.enactment.message.info.RestInfoResponse;
import de.welvenor.rtc.common.api.facade.IApiService;
import de.welvenor.rtc.common.api.facade.ISystemService;
import de.welvenor.rtc.common.info.facade.IInfoService;
import de.welvenor.rtc.core.exception.InsufficientPermissionsException;
import de.welvenor.rtc.core.exception.NotFoundException;
import de.welvenor.rtc.core.exception.UnsupportedVersionException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class InfoService extends TeamRawService implements IInfoService
{

	/** this will get the version of the enactment-plugin and build the Rest Response. */
	private RestInfoResponse getInfo(HttpServletRequest request)
	{
		try
		{
			IApiService apiService = getService(IApiService.class);

			ISystemService systemService = apiService.getSystemService();

			// getResources may list several manifests, but only the first element is read; an
			// empty enumeration throws NoSuchElementException, which ends in the generic catch.
			Enumeration<URL> resources = getClass().getClassLoader().getResources("META-INF/MANIFEST.MF");
			RestInfoResponse infoResponse = new RestInfoResponse();
			Manifest manifest;
			try (InputStream manifestStream = resources.nextElement().openStream())
			{
				manifest = new Manifest(manifestStream);
			}
			Attributes attributes = manifest.getMainAttributes();
			String pluginVersionString = attributes.getValue("Bundle-Version");
			// The greedy match runs up to the last dot. For a Bundle-Version of the form a.b.c.q
			// it captures "a.b.c.", and the substring below drops the trailing dot to leave
			// "a.b.c".
			final Pattern versionPattern = Pattern.compile("[\\s\\S]+[\\.]");
			// Finds the first run of four non-dot characters followed by digits or parentheses;
			// that text is parsed below as a yyyyMMddHHmm build stamp.
			final Pattern datePattern = Pattern.compile("[^\\.]{4}[(\\d)]+");
			Matcher versionMatcher = versionPattern.matcher(pluginVersionString);
			Matcher dateMatcher = datePattern.matcher(pluginVersionString);

			if (versionMatcher.find())
			{
				String pluginVersion = versionMatcher.group(0);
				infoResponse.setPluginVersion(pluginVersion.substring(0, pluginVersion.lastIndexOf(".")));
			}

			if (dateMatcher.find())
			{
				String buildDateString = dateMatcher.group(0);
				DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm");
				// Text that does not parse throws ParseException, so the whole request ends as
				// ALM_UNEXPECTED rather than as a response without a build date.
				Date buildDate = dateFormat.parse(buildDateString);
				infoResponse.setBuildDate(buildDate);
			}

			infoResponse.setRtcVersion(systemService.getRtcVersion());

			return infoResponse;
		}
		catch (NotFoundException e)
		{
			return new RestInfoResponse(Status.ALM_PROJECT_NOT_FOUND);
		}
		catch (UnsupportedVersionException e)
		{
			return new RestInfoResponse(Status.ALM_UNSUPPORTED_MODEL);
		}
		catch (InsufficientPermissionsException e)
		{
			return new RestInfoResponse(Status.ALM_INSUFFICIENT_PERMISSIONS);
		}
		catch (Exception e)
		{
			// Also covers a missing Bundle-Version attribute, because the null string makes the
			// matcher throw.
			return new RestInfoResponse(Status.ALM_UNEXPECTED, e.getMessage());
		}
	}

	@Override
	public void perform_POST(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		RestInfoResponse restResponse = getInfo(request);

		try
		{
			response.setContentType("application/xml");
			RestInfoResponse.write(restResponse, response.getOutputStream(), false);
		}
		catch (Exception e)
		{
			// Write failures are only logged, so the caller may receive an empty or partial body.
			getLog().error("failed to send rest response", e);
		}
	}

}
