/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package hoststub.repo;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IContributorService;

import hoststub.Repository;

/** The stored contributors, looked up by user id; also the repository's IContributorService. */
public final class Contributors implements IContributorService {

    /** The stored contributor with this user id, or null. */
    public static IContributor find(String userId) {
        if (userId == null) {
            return null;
        }
        for (Contributor contributor : Repository.get().all(Contributor.class)) {
            if (userId.equals(contributor.getUserId())) {
                return contributor;
            }
        }
        return null;
    }

    /** Stores a new contributor, or updates the one with this user id; returns the stored item. */
    public static IContributor create(String userId, String name, String emailAddress) throws TeamRepositoryException {
        IContributor existing = find(userId);
        Contributor copy = existing == null ? new Contributor() : (Contributor) existing.getWorkingCopy();
        copy.setUserId(userId);
        copy.setName(name == null ? userId : name);
        copy.setEmailAddress(emailAddress);
        return Repository.get().save(copy);
    }

    @Override
    public IContributorHandle fetchContributorByUserId(String userId) throws TeamRepositoryException {
        return find(userId);
    }
}
