/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package hoststub;

import java.io.IOException;
import java.util.Collections;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemReferences;
import com.ibm.team.workitem.common.model.WorkItemEndPoints;
import com.ibm.team.workitem.service.IWorkItemServer;

import hoststub.workitem.AttachmentImpl;
import hoststub.workitem.WorkItemItemTypes;

/**
 * The host's upload of an attachment, which has no REST service of the plug-in: POST
 * /host/attachment?workItem=&lt;id&gt;&amp;name=&lt;file name&gt; with the file as body. The content is
 * stored through the content service, the attachment gets the next attachment id, and the work item
 * is saved with a reference to it on the attachment end point. Answers the attachment id.
 */
final class AttachmentRoute extends HttpServlet {

    private static final long serialVersionUID = 1L;

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        response.setContentType("text/plain");
        try {
            IWorkItemServer server = Services.get(IWorkItemServer.class);
            IWorkItem workItem = server.findWorkItemById(Integer.parseInt(request.getParameter("workItem")),
                    IWorkItem.FULL_PROFILE, null);
            if (workItem == null) {
                response.sendError(HttpServletResponse.SC_NOT_FOUND, "No work item " + request.getParameter("workItem"));
                return;
            }
            IContent content = Services.get(IContentService.class).storeContent3(request.getContentType(),
                    request.getCharacterEncoding(), LineDelimiter.LINE_DELIMITER_NONE, request.getInputStream(), -1, null,
                    null);
            AttachmentImpl attachment = (AttachmentImpl) WorkItemItemTypes.ATTACHMENT.createItem();
            attachment.setId(nextId());
            attachment.setName(request.getParameter("name"));
            attachment.setContent(content);
            attachment = Repository.get().save(attachment);
            IWorkItem copy = (IWorkItem) workItem.getWorkingCopy();
            IWorkItemReferences references = server.resolveWorkItemReferences(copy, null);
            references.add(WorkItemEndPoints.ATTACHMENT, IReferenceFactory.INSTANCE.createReferenceToItem(attachment));
            server.saveWorkItem3(copy, references, null, Collections.emptySet());
            response.getWriter().print(attachment.getId());
        } catch (NumberFormatException e) {
            response.sendError(HttpServletResponse.SC_BAD_REQUEST, "No work item id: " + e.getMessage());
        } catch (TeamRepositoryException e) {
            response.setStatus(HttpServletResponse.SC_CONFLICT);
            response.getWriter().print(e.getMessage());
        }
    }

    private static synchronized int nextId() {
        int max = 0;
        for (AttachmentImpl attachment : Repository.get().all(AttachmentImpl.class)) {
            max = Math.max(max, attachment.getId());
        }
        return max + 1;
    }
}
