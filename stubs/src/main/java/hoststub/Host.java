/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package hoststub;

import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.ibm.team.process.common.advice.runtime.IOperationAdvisor;
import com.ibm.team.process.common.advice.runtime.IOperationParticipant;
import com.ibm.team.repository.service.TeamRawService;

import hoststub.links.LinkServices;
import hoststub.process.Operations;
import hoststub.process.ProcessServices;
import hoststub.repo.RepoServices;
import hoststub.repo.Tasks;
import hoststub.workitem.WorkItemServices;

/**
 * The host's start: a fresh in-memory repository built from a seed file, the host's services, and
 * the plug-in loaded from the plugin.xml on the classpath (services, REST services, operation
 * advisors and participants, tasks).
 */
public final class Host {

    private static final Map<String, TeamRawService> REST_SERVICES = new LinkedHashMap<>();

    private Host() {
    }

    public static synchronized void start(InputStream seed) throws Exception {
        Repository.get().clear();
        RepoServices.registerAll();
        ProcessServices.registerAll();
        WorkItemServices.registerAll();
        LinkServices.registerAll();
        Element root = parse(seed);
        RepoServices.seed(root);
        ProcessServices.seed(root);
        WorkItemServices.seed(root);
        loadPlugin();
    }

    /** The REST service registered under the interface name, or null. */
    public static synchronized TeamRawService restService(String interfaceName) {
        return REST_SERVICES.get(interfaceName);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static void loadPlugin() throws Exception {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        Element plugin;
        try (InputStream in = loader.getResourceAsStream("plugin.xml")) {
            plugin = parse(in);
        }
        REST_SERVICES.clear();
        Map<String, Object> instances = new HashMap<>();
        NodeList components = plugin.getElementsByTagName("component");
        for (int c = 0; c < components.getLength(); c++) {
            Element component = (Element) components.item(c);
            String componentId = component.getAttribute("id");
            NodeList entries = component.getElementsByTagName("*");
            for (int i = 0; i < entries.getLength(); i++) {
                Element entry = (Element) entries.item(i);
                String className = entry.getAttribute("class");
                Object instance = instances.get(className);
                if (instance == null) {
                    instance = loader.loadClass(className).getDeclaredConstructor().newInstance();
                    instances.put(className, instance);
                }
                // This stub reads only the six element names handled below; any other element
                // inside a component makes the start fail with IllegalArgumentException, and since
                // getElementsByTagName("*") returns every descendant, this includes elements
                // nested inside an entry.
                switch (entry.getTagName()) {
                case "restService":
                    REST_SERVICES.put(entry.getAttribute("interface"), (TeamRawService) instance);
                    // fall through: a REST service is a service too
                case "service":
                    Services.register((Class) loader.loadClass(entry.getAttribute("interface")), instance);
                    break;
                case "operationAdvisor":
                    Operations.registerAdvisor(entry.getAttribute("id"), (IOperationAdvisor) instance);
                    break;
                case "operationParticipant":
                    Operations.registerParticipant(entry.getAttribute("id"), (IOperationParticipant) instance);
                    break;
                case "asynchronousTask":
                    Tasks.register(componentId, instance, 0);
                    break;
                case "autoScheduledTask":
                    Tasks.register(componentId, instance, Long.parseLong(entry.getAttribute("fixedDelay")));
                    break;
                default:
                    throw new IllegalArgumentException("Unknown plugin.xml entry " + entry.getTagName());
                }
            }
        }
    }

    private static Element parse(InputStream in) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
    }
}
