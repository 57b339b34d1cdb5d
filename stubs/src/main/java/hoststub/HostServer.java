/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package hoststub;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

import com.ibm.team.repository.service.TeamRawService;

import hoststub.repo.Tasks;

/**
 * Starts the host with the plug-in loaded and serves every REST service on localhost at
 * /service/&lt;interface name&gt;, where a POST calls the service's perform_POST. Settings (System
 * properties): host.port [8080], host.seed [the sample seed on the classpath].
 */
public final class HostServer {

    private HostServer() {
    }

    public static void main(String[] args) throws Exception {
        Server server = start(Integer.getInteger("host.port", 8080));
        System.out.println("Host stand-in listening on http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/service/");
        server.join();
    }

    /** Starts the host and its HTTP server; port 0 takes a free port. */
    public static Server start(int port) throws Exception {
        String seed = System.getProperty("host.seed");
        try (InputStream in = seed == null || seed.isEmpty() ? HostServer.class.getResourceAsStream("seed.xml") : new FileInputStream(seed)) {
            Host.start(in);
        }
        Tasks.start();
        Server server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("localhost");
        connector.setPort(port);
        server.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(new ServletHolder(new AttachmentRoute()), "/host/attachment");
        context.addServlet(new ServletHolder(new RestServlet()), "/service/*");
        server.setHandler(context);
        server.start();
        return server;
    }

    private static final class RestServlet extends HttpServlet {

        private static final long serialVersionUID = 1L;

        @Override
        protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
            String path = request.getPathInfo();
            TeamRawService service = path == null ? null : Host.restService(path.substring(1));
            if (service == null) {
                response.sendError(HttpServletResponse.SC_NOT_FOUND, "No REST service " + path);
                return;
            }
            service.perform_POST(request.getRequestURI(), request, response);
        }
    }
}
