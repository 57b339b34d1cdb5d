/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package hoststub.workitem;

import com.ibm.team.workitem.common.model.ILiteral;
import com.ibm.team.workitem.common.model.Identifier;

/** An enumeration literal. */
public final class LiteralImpl implements ILiteral {

    private final Identifier<ILiteral> identifier;
    private final String name;
    private final boolean archived;

    public LiteralImpl(String id, String name, boolean archived) {
        this.identifier = Identifier.create(ILiteral.class, id);
        this.name = name;
        this.archived = archived;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Identifier<ILiteral> getIdentifier2() {
        return identifier;
    }

    public boolean isArchived() {
        return archived;
    }

    @Override
    public String toString() {
        return name;
    }
}
