package de.welvenor.rtc.common.scriptreplacer.facade;

import com.ibm.team.repository.common.transport.ITeamRestService;

/**
 * REST service to manage script replacement hook registrations
 */
public interface IScriptReplacerService extends ITeamRestService {

}
