/*
 * Declares contributor lookups: administrators (from a handle) and members (from a resolved
 * process area) are returned as arrays, and a lookup by user id may return null.
 */
package de.welvenor.rtc.api.facade;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.common.IContributor;

import javax.annotation.CheckForNull;

public interface IContributorService {

	IContributor[] getAdministrators(IProcessAreaHandle projectArea);

	IContributor[] getMembers(IProcessArea projectArea);

	@CheckForNull
	IContributor findContributorByUserId(String userId);

}
