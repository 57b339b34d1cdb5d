/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package hoststub.process;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;

import hoststub.Repository;

/** The SCM service of the stand-in: versionable states from the in-memory repository. */
public class ScmService implements IScmService {

    @Override
    public IVersionable fetchState(IVersionableHandle state, String[] properties, IProgressMonitor monitor)
            throws TeamRepositoryException {
        Object stored = Repository.get().fetch(state);
        if (!(stored instanceof IVersionable)) {
            throw new TeamRepositoryException("Not a versionable: " + state.getItemId());
        }
        return (IVersionable) stored;
    }
}
