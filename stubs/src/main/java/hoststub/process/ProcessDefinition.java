/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package hoststub.process;

import com.ibm.team.process.common.IProcessDefinition;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItemType;

import hoststub.Item;

/** A process definition: its process id, name, process specification XML and (when imported) template zip. */
public class ProcessDefinition extends Item implements IProcessDefinition {

    private String processId;
    private String name;
    private String specification;
    private IContent template;

    @Override
    public IItemType getItemType() {
        return ProcessItemTypes.PROCESS_DEFINITION;
    }

    public String getProcessId() {
        return processId;
    }

    public void setProcessId(String processId) {
        this.processId = processId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The process specification XML a new project area of this process starts with; may be null. */
    public String getSpecification() {
        return specification;
    }

    public void setSpecification(String specification) {
        this.specification = specification;
    }

    public void setTemplate(IContent template) {
        this.template = template;
    }
}
