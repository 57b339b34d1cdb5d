package de.welvenor.enactment.converter.util;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

/**
 * Shared JAXB reading and writing of the library's XML classes (UTF-8, one context per class).
 */
public final class JaxbSupport {

    private static final Map<Class<?>, JAXBContext> CONTEXTS = new ConcurrentHashMap<>();

    private JaxbSupport() {
    }

    private static JAXBContext context(Class<?> type) throws JAXBException {
        JAXBContext context = CONTEXTS.get(type);
        if (context == null) {
            context = JAXBContext.newInstance(type);
            CONTEXTS.put(type, context);
        }
        return context;
    }

    /**
     * Reads one object of the given root class.
     *
     * @throws JAXBException when the XML is not well-formed or its root element is not the class's
     */
    public static <T> T read(Class<T> type, InputStream in) throws JAXBException {
        Object result = context(type).createUnmarshaller().unmarshal(in);
        if (!type.isInstance(result)) {
            throw new JAXBException("The XML root does not bind to " + type.getSimpleName());
        }
        return type.cast(result);
    }

    /**
     * Writes the object as an XML document in UTF-8.
     *
     * @param formatted true for indented output
     */
    public static void write(Object object, OutputStream out, boolean formatted) throws JAXBException {
        Marshaller marshaller = context(object.getClass()).createMarshaller();
        marshaller.setProperty(Marshaller.JAXB_ENCODING, StandardCharsets.UTF_8.name());
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, formatted);
        marshaller.marshal(object, out);
    }
}
