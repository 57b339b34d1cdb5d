/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package hoststub.process;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.w3c.dom.Document;

import com.ibm.team.process.common.advice.IItemsResponse;
import com.ibm.team.process.internal.common.service.IProcessService;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IContentService;

import hoststub.Repository;
import hoststub.Services;

/** Imports process templates as process definitions. */
public class ProcessService implements IProcessService {

    /**
     * Stores (or replaces) the process definition with this process id: its name, the template zip and,
     * as process specification, the first XML entry of the zip whose root element is
     * process-specification. The flag and sentinel id are not used by the stand-in.
     */
    @Override
    public IItemsResponse saveProcessDefinitionImportWithParticipants(IContent zip, String processId, String name,
            boolean flag, String sentinelId) throws TeamRepositoryException {
        if (processId == null || processId.trim().isEmpty()) {
            throw new TeamRepositoryException("A process template needs a process id");
        }
        byte[] bytes;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Services.get(IContentService.class).retrieveContent(zip, out);
            bytes = out.toByteArray();
        } catch (IOException e) {
            throw new TeamRepositoryException("Failed to read the process template", e);
        }
        String specification = findSpecification(bytes);
        synchronized (Repository.get()) {
            ProcessDefinition existing = (ProcessDefinition) new ProcessServerService().findProcessDefinition(processId, null, null);
            ProcessDefinition definition = existing != null
                    ? (ProcessDefinition) existing.getWorkingCopy()
                    : (ProcessDefinition) ProcessItemTypes.PROCESS_DEFINITION.createItem();
            definition.setProcessId(processId);
            definition.setName(name);
            definition.setTemplate(zip);
            if (specification != null) {
                definition.setSpecification(specification);
            }
            return new ItemsResponse(new IItem[] { Repository.get().save(definition) });
        }
    }

    private static String findSpecification(byte[] zip) throws TeamRepositoryException {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                if (entry.isDirectory() || !entry.getName().toLowerCase().endsWith(".xml")) {
                    continue;
                }
                String xml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                try {
                    Document document = ProcessSpecs.parse(xml);
                    if ("process-specification".equals(ProcessSpecs.localName(document.getDocumentElement()))) {
                        return xml;
                    }
                } catch (TeamRepositoryException e) {
                    // not XML we know: skip the entry
                }
            }
            return null;
        } catch (IOException e) {
            throw new TeamRepositoryException("The process template is not a zip file", e);
        }
    }
}
