/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package hoststub.repo;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.UUID;

/** Stored content: its bytes in memory, with content type and character encoding. */
public final class Content implements IContent {

    private final UUID contentId = UUID.generate();
    private final byte[] bytes;
    private final String contentType;
    private final String characterEncoding;

    public Content(byte[] bytes, String contentType, String characterEncoding) {
        this.bytes = bytes.clone();
        this.contentType = contentType;
        this.characterEncoding = characterEncoding;
    }

    public byte[] getBytes() {
        return bytes.clone();
    }

    public String getContentType() {
        return contentType;
    }

    public String getCharacterEncoding() {
        return characterEncoding;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Content && ((Content) other).contentId.equals(contentId);
    }

    @Override
    public int hashCode() {
        return contentId.hashCode();
    }

    @Override
    public String toString() {
        return "Content " + contentId + " (" + contentType + ", " + bytes.length + " bytes)";
    }
}
