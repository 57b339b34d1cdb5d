/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package hoststub.workitem;

import java.util.ArrayList;
import java.util.List;

import com.ibm.team.workitem.common.model.IEnumeration;
import com.ibm.team.workitem.common.model.ILiteral;

/** An enumeration of a project area; its id is also its attribute type id. */
public final class EnumerationImpl implements IEnumeration<ILiteral> {

    private final String id;
    private final List<LiteralImpl> literals = new ArrayList<>();

    public EnumerationImpl(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void addLiteral(LiteralImpl literal) {
        literals.add(literal);
    }

    @Override
    public List<ILiteral> getEnumerationLiterals() {
        return getEnumerationLiterals(false);
    }

    @Override
    public List<ILiteral> getEnumerationLiterals(boolean includeArchived) {
        List<ILiteral> result = new ArrayList<>();
        for (LiteralImpl literal : literals) {
            if (includeArchived || !literal.isArchived()) {
                result.add(literal);
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return "Enumeration[" + id + "]";
    }
}
