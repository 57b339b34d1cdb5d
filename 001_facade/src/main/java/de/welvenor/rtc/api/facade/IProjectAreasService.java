/*
 * Declares project area access: resolving one or many handles, listing all areas or only their
 * handles, lookup by name, creation, saving, and reading or replacing the process specification of
 * a process area. The name lookup, getServerProcess and getProcessConfigurationData may return
 * null, while the other methods carry no such mark.
 */
package de.welvenor.rtc.api.facade;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessConfigurationData;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.service.IServerProcess;

import java.util.List;

import javax.annotation.CheckForNull;

public interface IProjectAreasService {

	IProjectArea getProjectAreaByHandle(final IProjectAreaHandle projectAreaHandle);

	List<IProjectArea> getProjectAreasByHandle(final List<IProjectAreaHandle> projectAreaHandles);

	List<IProjectArea> getProjectAreas();

	@CheckForNull
	IProjectArea getProjectAreaByName(final String name);

	@CheckForNull
	IServerProcess getServerProcess(final IProcessArea processArea);

	String getProcessSpecification(final IProcessArea processArea);

	@CheckForNull
	IProcessConfigurationData getProcessConfigurationData(IProcessArea processArea, String id);

	IProjectArea saveProjectArea(IProjectArea projectArea);

	IProjectArea createProjectArea(String name, String description);

	List<IProjectAreaHandle> getProjectAreaHandles();

	IProcessArea setProcessSpecification(IProcessArea processArea, String process);

}
