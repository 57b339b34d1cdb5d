/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package hoststub.links;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.workitem.common.model.IWorkItem;

import hoststub.Item;
import hoststub.ItemType;
import hoststub.Repository;
import hoststub.workitem.AttachmentImpl;
import hoststub.workitem.WorkItemItemTypes;

/**
 * The item URIs of the stand-in: {@code http://localhost:<host.port>/host/resource/<type>/<key>}.
 * Work items and attachments are keyed by their numeric id, every other item by its item id.
 */
public final class ItemLocations {

    public static final String WORK_ITEM = "WorkItem";
    public static final String ATTACHMENT = "Attachment";

    private static final String PREFIX = "/host/resource/";

    private ItemLocations() {
    }

    /** The URI of an item type name and key. */
    public static URI uri(String typeName, String key) {
        String port = System.getProperty("host.port", "8080");
        try {
            return new URI("http://localhost:" + port + PREFIX + encode(typeName) + "/" + encode(key));
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The URI of an item. */
    public static URI uriOf(IItemHandle item) {
        if (item instanceof IWorkItem) {
            return uri(WORK_ITEM, Integer.toString(((IWorkItem) item).getId()));
        }
        if (item instanceof AttachmentImpl) {
            return uri(ATTACHMENT, Integer.toString(((AttachmentImpl) item).getId()));
        }
        return uri(typeName(item.getItemType()), item.getItemId().getUuidValue());
    }

    /** {type name, key} of a URI of the stand-in; null for any other URI. */
    public static String[] parse(URI uri) {
        if (uri == null || !"http".equalsIgnoreCase(uri.getScheme()) || !"localhost".equalsIgnoreCase(uri.getHost())) {
            return null;
        }
        String path = uri.getRawPath();
        if (path == null || !path.startsWith(PREFIX)) {
            return null;
        }
        String[] parts = path.substring(PREFIX.length()).split("/");
        if (parts.length != 2 || parts[0].isEmpty() || parts[1].isEmpty()) {
            return null;
        }
        return new String[] {decode(parts[0]), decode(parts[1])};
    }

    /** The stored item a URI names; null when none is stored or the URI is not an item URI. */
    public static IItemHandle find(URI uri) {
        String[] parts = parse(uri);
        return parts == null ? null : find(parts[0], parts[1]);
    }

    /** The stored item of a type name and key; null when none is stored. */
    public static IItemHandle find(String typeName, String key) {
        if (WORK_ITEM.equals(typeName)) {
            Integer id = number(key);
            for (IWorkItem workItem : Repository.get().all(IWorkItem.class)) {
                if (id != null && workItem.getId() == id) {
                    return workItem;
                }
            }
            return null;
        }
        if (ATTACHMENT.equals(typeName)) {
            Integer id = number(key);
            for (AttachmentImpl attachment : Repository.get().all(AttachmentImpl.class)) {
                if (id != null && attachment.getId() == id) {
                    return attachment;
                }
            }
            return null;
        }
        for (Item item : Repository.get().all(Item.class)) {
            if (item.getItemId().getUuidValue().equals(key) && typeName.equals(typeName(item.getItemType()))) {
                return item;
            }
        }
        return null;
    }

    /**
     * The item type a type name stands for: work item and attachment by name; any other by the
     * stored items of that type name (null when no such item is stored).
     */
    public static IItemType itemType(String typeName, String key) {
        if (WORK_ITEM.equals(typeName)) {
            return IWorkItem.ITEM_TYPE;
        }
        if (ATTACHMENT.equals(typeName)) {
            return WorkItemItemTypes.ATTACHMENT;
        }
        IItemHandle stored = find(typeName, key);
        if (stored != null) {
            return stored.getItemType();
        }
        for (Item item : Repository.get().all(Item.class)) {
            if (typeName.equals(typeName(item.getItemType()))) {
                return item.getItemType();
            }
        }
        return null;
    }

    private static String typeName(IItemType type) {
        if (type instanceof ItemType) {
            return ((ItemType) type).getName();
        }
        return type == null ? "Item" : type.toString();
    }

    private static Integer number(String key) {
        try {
            return Integer.valueOf(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }
}
