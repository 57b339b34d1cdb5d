/*
 * Looks up contributors and process-area membership through the RTC contributor and process server
 * services, converting each TeamRepositoryException into ApiServiceException.
 * findContributorByUserId first fetches a handle by user id and then resolves it with a full
 * contributor profile through the resolver service. The other two methods return the arrays from
 * the process server service unchanged.
 */
package de.welvenor.rtc.services.api.facade.impl;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.ItemProfile;

import de.welvenor.rtc.common.api.ApiServiceException;
import de.welvenor.rtc.common.api.facade.IApiService;
import de.welvenor.rtc.common.api.facade.IContributorService;
import de.welvenor.rtc.common.api.facade.IResolverService;

public class ContributorService implements IContributorService {

	/**
	 * The fully qualified type is needed because this class implements a facade interface with the
	 * same simple name.
	 */
	final com.ibm.team.repository.common.service.IContributorService contributorService;
	private final IProcessServerService processServerService;
	private final IResolverService resolverService;

	ContributorService(final IApiService apiService) {
		contributorService = apiService.getRtcService(com.ibm.team.repository.common.service.IContributorService.class);
		processServerService = apiService.getRtcService(IProcessServerService.class);
		resolverService = apiService.getResolverService();
	}

	@Override
	public IContributor findContributorByUserId(final String userId) {
		try {
			final IContributorHandle contributorHandle = contributorService.fetchContributorByUserId(userId);
			// An unknown user id gives null rather than an exception.
			if (contributorHandle == null) { return null; }
			// The full profile is built for the contributor item type, so the returned contributor
			// has all its properties loaded.
			return (IContributor) resolverService.resolveAuditableHandle(contributorHandle, ItemProfile.createFullProfile(IContributor.ITEM_TYPE));
		} catch (final TeamRepositoryException e) {
			throw new ApiServiceException(String.format("Failed to find contributor '%s'!", userId), e);
		}
	}

	@Override
	public IContributor[] getAdministrators(final IProcessAreaHandle processAreaHandle) {
		try {
			return processServerService.findAdministratorsFor(processAreaHandle);
		} catch (final TeamRepositoryException e) {
			throw new ApiServiceException("Failed to fetch administrators of process area.", e);
		}
	}

	@Override
	public IContributor[] getMembers(final IProcessArea processArea) {
		try {
			// The constant second argument is passed to the process server service as it is.
			return processServerService.fetchMembersSortedByUserName(processArea, 0x200);
		} catch (final TeamRepositoryException e) {
			throw new ApiServiceException("Failed to fetch members for process area!", e);
		}
	}

}
