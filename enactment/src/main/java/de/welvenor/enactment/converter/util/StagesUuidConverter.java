package de.welvenor.enactment.converter.util;

import java.nio.ByteBuffer;
import java.util.Base64;
import java.util.UUID;

/**
 * Converts ids in the process tool's identity form to {@link UUID}s.
 * <p>
 * The identity form is {@code "_"} followed by the 16 bytes of the UUID (most significant half
 * first, big-endian) in URL-safe Base64 without padding, i.e. 22 characters, for example
 * {@code "_AAAAAAAAAAAAAAAAAAAAAQ"} for {@code 00000000-0000-0000-0000-000000000001}. The form is
 * reversible, and the workflow model accepts it for its element ids as well, so a work item that
 * carries an element id in this form maps to the same UUID as the model element.
 */
public class StagesUuidConverter {

    /** Prefix of the identity form. */
    public static final String PREFIX = "_";

    /**
     * @param id an id of the form {@code "_" + 22 URL-safe Base64 characters}
     * @return the UUID of that id
     * @throws IllegalArgumentException when the id is not of that form
     */
    public UUID convertFromStages(String id) {
        if (id == null || !id.startsWith(PREFIX) || id.length() != PREFIX.length() + 22) {
            throw new IllegalArgumentException("Not an identity of the form \"_\" + 22 Base64 characters: " + id);
        }
        ByteBuffer bytes = ByteBuffer.wrap(Base64.getUrlDecoder().decode(id.substring(PREFIX.length())));
        return new UUID(bytes.getLong(), bytes.getLong());
    }
}
