/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package hoststub.workitem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.ibm.team.workitem.common.model.IWorkItem;

/** The built-in work item attributes every project area has: id, attribute type, name, read-only. */
public final class BuiltInAttributes {

    public static final String ID = IWorkItem.ID_PROPERTY;
    public static final String PROJECT_AREA = IWorkItem.PROJECT_AREA_PROPERTY;
    public static final String TYPE = IWorkItem.TYPE_PROPERTY;
    public static final String TARGET = IWorkItem.TARGET_PROPERTY;
    public static final String SUMMARY = "summary";
    public static final String DESCRIPTION = "description";
    public static final String TAGS = "internalTags";
    public static final String STATE = "internalState";
    public static final String RESOLUTION = "internalResolution";
    public static final String CATEGORY = "category";
    public static final String OWNER = "owner";
    public static final String CREATOR = "creator";
    public static final String CREATION_DATE = "creationDate";
    public static final String MODIFIED = "modified";

    /** One built-in attribute definition. */
    public static final class Definition {
        public final String id;
        public final String type;
        public final String name;
        public final boolean readOnly;

        Definition(String id, String type, String name, boolean readOnly) {
            this.id = id;
            this.type = type;
            this.name = name;
            this.readOnly = readOnly;
        }
    }

    private static final Map<String, Definition> DEFINITIONS = new LinkedHashMap<>();

    static {
        // This stub defines only these fourteen attributes. The real server has further built-in
        // attributes, such as priority and severity, so findAttribute in this stub returns null
        // for their ids.
        define(ID, "integer", "Id", true);
        define(PROJECT_AREA, "projectArea", "Project Area", true);
        define(TYPE, "type", "Type", true);
        define(SUMMARY, "mediumHtml", "Summary", false);
        define(DESCRIPTION, "html", "Description", false);
        define(TAGS, "tags", "Tags", false);
        define(STATE, "state", "Status", true);
        define(RESOLUTION, "resolution", "Resolution", true);
        define(CATEGORY, "category", "Filed Against", false);
        define(TARGET, "iteration", "Planned For", false);
        define(OWNER, "contributor", "Owned By", false);
        define(CREATOR, "contributor", "Created By", true);
        define(CREATION_DATE, "timestamp", "Creation Date", true);
        define(MODIFIED, "timestamp", "Modified Date", true);
    }

    private BuiltInAttributes() {
    }

    private static void define(String id, String type, String name, boolean readOnly) {
        DEFINITIONS.put(id, new Definition(id, type, name, readOnly));
    }

    public static boolean isBuiltIn(String id) {
        return DEFINITIONS.containsKey(id);
    }

    public static Definition get(String id) {
        return DEFINITIONS.get(id);
    }

    public static List<Definition> all() {
        return Collections.unmodifiableList(new ArrayList<>(DEFINITIONS.values()));
    }
}
