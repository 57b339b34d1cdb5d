package de.welvenor.rtc.common.api.facade;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.common.IContributor;

/**
 * This class represents the contributor service to get contributors.
 */
public interface IContributorService
{
  /**
   * Finds a contributor by user Id.
   * @param userId The Id of the contributor.
   * @return
   */
  public IContributor findContributorByUserId (String userId);

  /**
   * Gets all administrators from given process area handle.
   * @param processAreaHandle The process area.
   * @return
   */
  public IContributor[] getAdministrators (IProcessAreaHandle processAreaHandle);

  /**
   * Gets all members from given process area.
   * @param processArea The process area.
   * @return
   */
  public IContributor[] getMembers (IProcessArea processArea);
}
