/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package hoststub.repo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.utils.HashCode;
import com.ibm.team.repository.service.IContentService;

/** Keeps content bytes in memory (inside the Content objects); temporary files go to one temp folder. */
public final class ContentService implements IContentService {

    private Path temporaryDirectory;

    @Override
    public void retrieveContent(IContent content, OutputStream out) throws TeamRepositoryException, IOException {
        if (!(content instanceof Content)) {
            throw new TeamRepositoryException("Unknown content: " + content);
        }
        out.write(((Content) content).getBytes());
        out.flush();
    }

    /**
     * The lineDelimiter and predecessor arguments are ignored in this stub: the bytes are kept
     * exactly as read, and only in memory inside the returned Content, unlike the host server,
     * which stores content in its repository database.
     */
    @Override
    public IContent storeContent3(String contentType, String characterEncoding, LineDelimiter lineDelimiter, InputStream in,
            long size, UUID predecessor, HashCode hash) throws TeamRepositoryException {
        byte[] bytes;
        try {
            bytes = in.readAllBytes();
        } catch (IOException e) {
            throw new TeamRepositoryException("Failed to read content: " + e.getMessage(), e);
        }
        if (size >= 0 && size != bytes.length) {
            throw new TeamRepositoryException("Content size " + bytes.length + " differs from the given size " + size);
        }
        if (hash != null) {
            try {
                if (!hash.equals(HashCode.createHashCode(new ByteArrayInputStream(bytes)))) {
                    throw new TeamRepositoryException("Content hash differs from the given hash");
                }
            } catch (IOException e) {
                throw new TeamRepositoryException(e.getMessage(), e);
            }
        }
        return new Content(bytes, contentType, characterEncoding);
    }

    @Override
    public synchronized String getTemporaryDirectoryPath() {
        if (temporaryDirectory == null || !Files.isDirectory(temporaryDirectory)) {
            try {
                temporaryDirectory = Files.createTempDirectory("host-content");
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return temporaryDirectory.toString();
    }
}
