/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package hoststub.process;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.advice.AdvisableOperation;

/** An operation the stand-in runs advisors and participants for. */
public class HostOperation extends AdvisableOperation {

    public HostOperation(IProcessArea area, Object operationData) {
        super(area, operationData);
    }
}
