/*
 * Collects, for one change set, the names of the files its changes leave behind and the work items
 * linked to it. Both methods get platform services through getService from the base class, catch
 * TeamRepositoryException by printing its stack trace, and return arrays that are empty rather
 * than null when nothing is found.
 */
package de.welvenor.rtc.services.api.facade.impl;

import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.links.ChangeSetLinks;
import com.ibm.team.scm.common.providers.ProviderFactory;
import com.ibm.team.scm.service.internal.AbstractScmService;
import com.ibm.team.scm.service.internal.utils.ServerProviderFactory;
import com.ibm.team.workitem.common.internal.model.impl.WorkItemImpl;
import com.ibm.team.workitem.common.model.IWorkItem;

import de.welvenor.rtc.common.api.facade.IScmService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Default implementation for {@link IScmService}.
 */
public class ScmService extends AbstractScmService implements IScmService {
	
	/**
	 * Reads each change's after-state, skips changes whose after-state is null, and keeps the name
	 * only when the fetched versionable is an IFileItem; a failed fetch skips just that change and
	 * the loop goes on.
	 */
	public String[] getFileNamesAssociatedWithChangeSet(IChangeSet changeSet) {

		com.ibm.team.scm.common.IScmService  internalScmService = getService(com.ibm.team.scm.common.IScmService.class);
		List<?> changes = changeSet.changes();

		List<String> fileNames = new ArrayList<String>();

		for(Object change : changes){
			IChange aChange = (IChange) change;

			IVersionableHandle versionableHandle = aChange.afterState();
			if (versionableHandle == null) {
				continue;
			}
			try {
				IVersionable versionable = internalScmService.fetchState(versionableHandle, null, null);
				if(versionable instanceof IFileItem){
					IFileItem fileItem = (IFileItem) versionable;
					fileNames.add(fileItem.getName());
				}
			} catch (TeamRepositoryException e) {
				e.printStackTrace();
			}

		}

		// Example: changes with a null after-state, a non-file versionable and a file named
		// "a.txt" give the array ["a.txt"].
		return fileNames.toArray(new String[fileNames.size()]);
	}

	/**
	 * Resolves the change set's links of the given link type through a ServerProviderFactory built
	 * on this service, keeping only resolved auditables that are WorkItemImpl instances; if
	 * resolveLinks throws, the returned array is empty.
	 */
	public IWorkItem[] getWorkItemsAssociatedWithChangeSet(IChangeSet changeSet){
		IRepositoryItemService repositoryItemService   = getService(IRepositoryItemService.class);

		List<IWorkItem> workItems = new ArrayList<IWorkItem>();

		try {

			ProviderFactory providerFactory = new ServerProviderFactory(this,repositoryItemService);
			IChangeSetHandle changeSetHandle = (IChangeSetHandle) changeSet.getItemHandle();
			List<IChangeSetHandle> changeSetHandles = Collections.singletonList(changeSetHandle);

			Map<IChangeSet, List<IAuditable>> resolvedLinks = ChangeSetLinks.resolveLinks(providerFactory, changeSetHandles, "com.ibm.team.filesystem.workitems.change_set", null);
			if (!resolvedLinks.isEmpty()) {
				for(Map.Entry<IChangeSet, List<IAuditable>> entry : resolvedLinks.entrySet()){
					for(IAuditable possibleWorkItem : entry.getValue()){
						if(possibleWorkItem instanceof WorkItemImpl){
							workItems.add((IWorkItem)possibleWorkItem);
						}
					}
				}
			} 

		} catch (TeamRepositoryException e) {
			e.printStackTrace();
		}

		return workItems.toArray(new IWorkItem[workItems.size()]);
	}

}
