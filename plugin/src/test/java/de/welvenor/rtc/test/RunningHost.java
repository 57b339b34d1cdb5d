package de.welvenor.rtc.test;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The plug-in as its users reach it: the host stand-in started once per test run and served over
 * HTTP on localhost, with the plug-in loaded from its plugin.xml. Like the host, it loads the
 * plug-in through a class loader of its own (the class path without the test runner's jars), so
 * the plug-in finds its own manifest first. Tests talk to it by HTTP and scripts only.
 */
public final class RunningHost {

	public static final String SCRIPT_SERVICE = "de.welvenor.rtc.common.scripthandler.facade.IScriptService";

	private static ClassLoader loader;

	private static int port;

	private static final HttpClient CLIENT = HttpClient.newHttpClient();

	private RunningHost() {
	}

	/** Starts the host once; later calls return at once. */
	public static synchronized void start() throws Exception {
		if (loader != null) {
			return;
		}
		List<URL> urls = new ArrayList<>();
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			if (!entry.contains("surefire")) {
				urls.add(new File(entry).toURI().toURL());
			}
		}
		ClassLoader hostLoader = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader());
		Thread thread = Thread.currentThread();
		ClassLoader previous = thread.getContextClassLoader();
		thread.setContextClassLoader(hostLoader);
		try {
			Object server = hostLoader.loadClass("hoststub.HostServer").getMethod("start", int.class).invoke(null, 0);
			Object connector = ((Object[]) server.getClass().getMethod("getConnectors").invoke(server))[0];
			port = (Integer) connector.getClass().getMethod("getLocalPort").invoke(connector);
		} finally {
			thread.setContextClassLoader(previous);
		}
		loader = hostLoader;
	}

	/** A fresh repository from the sample seed, with the plug-in loaded anew. */
	public static synchronized void reset() throws Exception {
		start();
		Thread thread = Thread.currentThread();
		ClassLoader previous = thread.getContextClassLoader();
		thread.setContextClassLoader(loader);
		try {
			Class<?> host = loader.loadClass("hoststub.Host");
			host.getMethod("start", java.io.InputStream.class).invoke(null,
					loader.loadClass("hoststub.HostServer").getResourceAsStream("seed.xml"));
		} finally {
			thread.setContextClassLoader(previous);
		}
	}

	/** POSTs the body to /service/&lt;interfaceName&gt;[?query] and answers the response body. */
	public static String post(String interfaceName, String query, String contentType, byte[] body) throws Exception {
		start();
		String uri = "http://localhost:" + port + "/service/" + interfaceName + (query == null ? "" : "?" + query);
		HttpRequest request = HttpRequest.newBuilder(URI.create(uri)).header("Content-Type", contentType)
				.POST(HttpRequest.BodyPublishers.ofByteArray(body)).build();
		return CLIENT.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8)).body();
	}

	/** POSTs to one of the host's own routes, /host/&lt;route&gt;?query, and answers the response body. */
	public static String postHost(String route, String query) throws Exception {
		start();
		HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/host/" + route + "?" + query))
				.POST(HttpRequest.BodyPublishers.noBody()).build();
		return CLIENT.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8)).body();
	}

	/** Runs one script through the scripting REST service and answers its response XML. */
	public static String runScript(String code) throws Exception {
		String request = "<restScriptingRequest><script><name>test</name><type>SCRIPT</type><code><![CDATA[" + code
				+ "]]></code></script></restScriptingRequest>";
		return post(SCRIPT_SERVICE, null, "application/xml", request.getBytes(StandardCharsets.UTF_8));
	}

	/** Asserts that a response XML has status OK, showing its message otherwise. */
	public static void assertOk(String response) {
		if (!response.contains("<status>OK</status>")) {
			throw new AssertionError("Expected status OK: " + response);
		}
	}
}
