/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package hoststub.process;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.TeamOperationCanceledException;
import com.ibm.team.process.common.advice.runtime.IOperationAdvisor;
import com.ibm.team.process.common.advice.runtime.IOperationParticipant;
import com.ibm.team.process.internal.common.model.settings.ProcessConfigurationElement;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.ITransactionService;

import hoststub.Services;

/** Runs host operations with the advisors and participants their process specification enables. */
public final class Operations {

    private static final Log LOG = LogFactory.getLog(Operations.class);

    private static final Map<String, IOperationAdvisor> ADVISORS = new ConcurrentHashMap<>();
    private static final Map<String, IOperationParticipant> PARTICIPANTS = new ConcurrentHashMap<>();

    /** The work of an operation. */
    public interface Action {
        void run() throws TeamRepositoryException;
    }

    private Operations() {
    }

    public static void registerAdvisor(String id, IOperationAdvisor advisor) {
        ADVISORS.put(id, advisor);
    }

    public static void registerParticipant(String id, IOperationParticipant participant) {
        PARTICIPANTS.put(id, participant);
    }

    /**
     * Runs a host operation inside one transaction (ITransactionService.runInTransaction): the
     * advisors (preconditions) that the process specification of op.getProcessArea()'s project area
     * enables for operationId, then action, then the participants (follow-up actions). An advisor's
     * problem info cancels: throws TeamOperationCanceledException whose message holds the problem's
     * summary and description. Enabled = an element &lt;precondition id="X"/&gt; / &lt;followup-action id="X"/&gt;
     * inside team-configuration/behavior/role/operation[@id=operationId] (any role), with X registered.
     */
    public static void run(String operationId, AdvisableOperation op, Action action) throws TeamRepositoryException {
        Services.get(ITransactionService.class).runInTransaction(false, () -> {
            runInside(operationId, op, action);
            return null;
        });
    }

    private static void runInside(String operationId, AdvisableOperation op, Action action) throws TeamRepositoryException {
        Document specification = ProcessSpecs.readDocument(op.getProcessArea());
        Map<String, Element> preconditions = enabled(specification, operationId, "precondition");
        Map<String, Element> followups = enabled(specification, operationId, "followup-action");

        Info.AdvisorCollector advisorInfos = new Info.AdvisorCollector();
        for (Map.Entry<String, Element> entry : preconditions.entrySet()) {
            IOperationAdvisor advisor = ADVISORS.get(entry.getKey());
            if (advisor != null) {
                advisor.run(op, new ProcessConfigurationElement(entry.getValue()), advisorInfos, new NullProgressMonitor());
            }
        }
        if (!advisorInfos.getInfos().isEmpty()) {
            List<String> problems = new ArrayList<>();
            for (Info info : advisorInfos.getInfos()) {
                problems.add(info.toString());
            }
            throw new TeamOperationCanceledException("Operation " + operationId + " canceled: " + String.join("; ", problems));
        }

        action.run();

        Info.ParticipantCollector participantInfos = new Info.ParticipantCollector();
        for (Map.Entry<String, Element> entry : followups.entrySet()) {
            IOperationParticipant participant = PARTICIPANTS.get(entry.getKey());
            if (participant != null) {
                participant.run(op, new ProcessConfigurationElement(entry.getValue()), participantInfos, new NullProgressMonitor());
            }
        }
        for (Info info : participantInfos.getInfos()) {
            LOG.warn("Follow-up action of " + operationId + " reported: " + info, info.getException());
        }
    }

    /**
     * The elements named kind (precondition or followup-action) with an id inside
     * team-configuration/behavior/role/operation[@id=operationId] of any role, by id (first wins).
     */
    private static Map<String, Element> enabled(Document specification, String operationId, String kind) {
        Map<String, Element> result = new LinkedHashMap<>();
        if (specification == null) {
            return result;
        }
        Element root = specification.getDocumentElement();
        for (Element teamConfiguration : ProcessSpecs.children(root, "team-configuration")) {
            for (Element behavior : ProcessSpecs.children(teamConfiguration, "behavior")) {
                for (Element role : ProcessSpecs.children(behavior, "role")) {
                    for (Element operation : ProcessSpecs.children(role, "operation")) {
                        if (!operationId.equals(operation.getAttribute("id"))) {
                            continue;
                        }
                        for (Element element : ProcessSpecs.descendants(operation, kind)) {
                            String id = element.getAttribute("id");
                            if (!id.isEmpty()) {
                                result.putIfAbsent(id, element);
                            }
                        }
                    }
                }
            }
        }
        return result;
    }
}
