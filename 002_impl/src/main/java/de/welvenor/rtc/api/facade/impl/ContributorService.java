/*
 * Looks up contributors by user id and lists the administrators and members of process areas,
 * delegating to the repository contributor service and the process server service. Contributor
 * handles are resolved with a full profile through the shared resolver, and each
 * TeamRepositoryException is rethrown as an ApiServiceException.
 */
package de.welvenor.rtc.api.facade.impl;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.ItemProfile;

import de.welvenor.rtc.api.facade.ApiServiceException;
import de.welvenor.rtc.api.facade.IApiService;
import de.welvenor.rtc.api.facade.IContributorService;
import de.welvenor.rtc.api.facade.IResolverService;

public class ContributorService implements IContributorService {

  /**
   * The repository's own contributor service, written fully qualified because the facade interface
   * this class implements has the same simple name.
   */
  final com.ibm.team.repository.common.service.IContributorService contributorService;
  private final IProcessServerService processServerService;
  private final IResolverService resolverService;

  ContributorService(IApiService apiService) {

    this.contributorService = apiService.getRtcService(com.ibm.team.repository.common.service.IContributorService.class);
    this.processServerService = apiService.getRtcService(IProcessServerService.class);
    this.resolverService = apiService.getResolverService();
  }

  @Override
  public IContributor findContributorByUserId(String userId) {

    try {
      IContributorHandle contributorHandle = contributorService.fetchContributorByUserId(userId);
      // An unknown user id yields a null handle, reported as null rather than as an error.
      if (contributorHandle == null) {
        return null;
      }

      // A full profile for the contributor item type loads all of its attributes.
      return this.resolverService.resolveAuditableHandle(contributorHandle, ItemProfile.createFullProfile(IContributor.ITEM_TYPE));
    } catch (TeamRepositoryException e) {
      throw new ApiServiceException(String.format("Failed to find contributor '%s'!", userId), e);
    }
  }

  @Override
  public IContributor[] getAdministrators(IProcessAreaHandle processAreaHandle) {

    try {
      // Returns the array exactly as the process server service builds it.
      return this.processServerService.findAdministratorsFor(processAreaHandle);
    } catch (TeamRepositoryException e) {
      throw new ApiServiceException("Failed to fetch administrators of process area.", e);
    }
  }

  @Override
  public IContributor[] getMembers(IProcessArea processArea) {

    try {
      return this.processServerService.fetchMembersSortedByUserName(processArea, 512);
    } catch (TeamRepositoryException e) {
      throw new ApiServiceException("Failed to fetch members for process area!", e);
    }
  }
}
