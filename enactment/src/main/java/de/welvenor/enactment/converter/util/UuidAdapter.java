package de.welvenor.enactment.converter.util;

import java.util.UUID;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Binds {@link UUID} values in XML. Reads the canonical 8-4-4-4-12 form and the identity form of
 * {@link StagesUuidConverter}; writes the canonical form.
 */
public class UuidAdapter extends XmlAdapter<String, UUID> {

    private static final StagesUuidConverter CONVERTER = new StagesUuidConverter();

    @Override
    public UUID unmarshal(String value) {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        String id = value.trim();
        return id.startsWith(StagesUuidConverter.PREFIX) ? CONVERTER.convertFromStages(id) : UUID.fromString(id);
    }

    @Override
    public String marshal(UUID value) {
        return value == null ? null : value.toString();
    }
}
