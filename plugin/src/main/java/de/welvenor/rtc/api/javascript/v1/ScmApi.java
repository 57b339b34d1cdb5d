/*
 * Answers two change-set questions, which file names and which work items belong to a change set,
 * by handing each call to the scm service fetched once at construction.
 */
package de.welvenor.rtc.api.javascript.v1;

import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.workitem.common.model.IWorkItem;

import de.welvenor.rtc.common.api.facade.IApiService;
import de.welvenor.rtc.common.api.facade.IScmService;

public class ScmApi {
	private final IScmService	scmService;

	/**
	 * Package-private, so only code in this package can create instances.
	 */
	ScmApi(IApiService apiService) {
		scmService = apiService.getScmService();
	}

	public String[] getFileNamesAssociatedWithChangeSet(IChangeSet changeSet) {
		return scmService.getFileNamesAssociatedWithChangeSet(changeSet);
	}

	public IWorkItem[] getWorkItemsAssociatedWithChangeSet(IChangeSet changeSet) {
		return scmService.getWorkItemsAssociatedWithChangeSet(changeSet);
	}
}
