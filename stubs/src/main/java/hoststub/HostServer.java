/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package hoststub;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.workitem.common.internal.model.impl.WorkItemImpl;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import hoststub.process.ChangeSet;
import hoststub.process.ProjectArea;
import hoststub.process.ScmOperations;
import hoststub.repo.Tasks;

/**
 * Starts the host with the plug-in loaded and serves every REST service on localhost at
 * /service/&lt;interface name&gt;, where a POST calls the service's perform_POST, and the host's own
 * SCM operations, which have no REST service of the plug-in, as plain POST routes:
 * /host/changeset?project=&amp;comment=&amp;file=...&amp;workItem=&lt;id&gt;... (saves a change set linked to the
 * work items; answers its id) and /host/deliver?project=&amp;changeSet=&lt;id&gt;... (delivers change sets).
 * A canceled operation answers 409 with the reason. Settings (System properties): host.port
 * [8080], host.seed [the sample seed on the classpath].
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
        // The stub serves plain HTTP on localhost and checks no login or permission before calling
        // a service, unlike a host whose services run for an authenticated user.
        connector.setHost("localhost");
        connector.setPort(port);
        server.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(new ServletHolder(new AttachmentRoute()), "/host/attachment");
        context.addServlet(new ServletHolder(new RestServlet()), "/service/*");
        context.addServlet(new ServletHolder(new ScmServlet()), "/host/*");
        server.setHandler(context);
        server.start();
        return server;
    }

    /**
     * Only POST is routed to the plug-in's REST services: TeamRawService also declares
     * perform_GET, perform_PUT and perform_DELETE, but this servlet never calls them, so other
     * methods get HttpServlet's default error response.
     */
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

    /** The host's SCM operations: /host/changeset and /host/deliver. */
    private static final class ScmServlet extends HttpServlet {

        private static final long serialVersionUID = 1L;

        @Override
        protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
            response.setContentType("text/plain");
            try {
                IProjectArea area = null;
                for (ProjectArea candidate : Repository.get().all(ProjectArea.class)) {
                    if (candidate.getName().equals(request.getParameter("project"))) {
                        area = candidate;
                    }
                }
                if (area == null) {
                    response.sendError(HttpServletResponse.SC_NOT_FOUND, "No project area " + request.getParameter("project"));
                } else if ("/changeset".equals(request.getPathInfo())) {
                    List<IWorkItemHandle> workItems = new ArrayList<>();
                    for (String id : values(request, "workItem")) {
                        workItems.add(find(WorkItemImpl.class, item -> String.valueOf(item.getId()).equals(id), id));
                    }
                    IChangeSet changeSet = ScmOperations.saveChangeSet(area, request.getParameter("comment"),
                            values(request, "file"), workItems);
                    response.getWriter().print(changeSet.getItemId().getUuidValue());
                } else if ("/deliver".equals(request.getPathInfo())) {
                    List<IChangeSetHandle> changeSets = new ArrayList<>();
                    for (String id : values(request, "changeSet")) {
                        changeSets.add(find(ChangeSet.class, item -> item.getItemId().getUuidValue().equals(id), id));
                    }
                    ScmOperations.deliver(area, changeSets);
                    response.getWriter().print("delivered " + changeSets.size());
                } else {
                    response.sendError(HttpServletResponse.SC_NOT_FOUND, "No host route " + request.getPathInfo());
                }
            } catch (IllegalArgumentException e) {
                response.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
            } catch (TeamRepositoryException e) {
                response.setStatus(HttpServletResponse.SC_CONFLICT);
                response.getWriter().print(e.getMessage());
            }
        }

        private static List<String> values(HttpServletRequest request, String name) {
            String[] values = request.getParameterValues(name);
            return values == null ? new ArrayList<>() : List.of(values);
        }

        private static <T> T find(Class<T> type, Predicate<T> test, String id) {
            for (T item : Repository.get().all(type)) {
                if (test.test(item)) {
                    return item;
                }
            }
            throw new IllegalArgumentException("No " + type.getSimpleName() + " " + id);
        }
    }
}
