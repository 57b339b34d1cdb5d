/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package hoststub.links;

import java.util.LinkedHashMap;
import java.util.Map;

import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.links.common.registry.ILinkTypeRegistry;

/**
 * The link types of the stand-in. A link is stored from a source item to a target; the item holding
 * the reference sees the other item on the target end when it is the source, and on the source end
 * when it is the target.
 */
public final class LinkTypeRegistry implements ILinkTypeRegistry {

    public static final String PARENT = "com.ibm.team.workitem.linktype.parentworkitem";
    public static final String RELATED = "com.ibm.team.workitem.linktype.relatedworkitem";
    public static final String BLOCKS = "com.ibm.team.workitem.linktype.blocksworkitem";
    public static final String DUPLICATE = "com.ibm.team.workitem.linktype.duplicateworkitem";
    public static final String COPIED = "com.ibm.team.workitem.linktype.copiedworkitem";
    public static final String TRACKS = "com.ibm.team.workitem.linktype.tracksworkitem";
    public static final String TRACKED_BY = "com.ibm.team.workitem.linktype.trackedworkitem";
    public static final String ATTACHMENT = "com.ibm.team.workitem.linktype.attachment";
    public static final String CHANGE_SET = "com.ibm.team.filesystem.workitems.change_set";

    public static final LinkTypeRegistry INSTANCE = new LinkTypeRegistry();

    private final Map<String, LinkType> types = new LinkedHashMap<>();

    private LinkTypeRegistry() {
        // parent link: source = parent, target = child
        register(LinkType.directed(PARENT, "parent", "children"));
        register(LinkType.symmetric(RELATED, "related"));
        // blocks link: source = blocking item, target = blocked item
        register(LinkType.directed(BLOCKS, "dependsOn", "blocks"));
        // duplicate link: source = the duplicate, target = the item it duplicates
        register(LinkType.directed(DUPLICATE, "duplicates", "duplicateOf"));
        // copied link: source = the original, target = its copy
        register(LinkType.directed(COPIED, "copiedFrom", "copies"));
        LinkType tracks = LinkType.oneSided(TRACKS, "tracks");
        LinkType trackedBy = LinkType.oneSided(TRACKED_BY, "trackedBy");
        tracks.pairWith(trackedBy);
        register(tracks);
        register(trackedBy);
        // attachment link: source = work item, target = attachment
        register(LinkType.directed(ATTACHMENT, "attachedTo", "attachment"));
        // change set link: source = change set, target = work item
        register(LinkType.directed(CHANGE_SET, "changeSet", "changeSetWorkItem"));
    }

    private void register(LinkType type) {
        types.put(type.getLinkTypeId(), type);
    }

    @Override
    public ILinkType getLinkType(String linkTypeId) {
        return linkTypeId == null ? null : types.get(linkTypeId);
    }

    /** The stand-in type of an id; null when unknown. */
    public LinkType type(String linkTypeId) {
        return linkTypeId == null ? null : types.get(linkTypeId);
    }
}
