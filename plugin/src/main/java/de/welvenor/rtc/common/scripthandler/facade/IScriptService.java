/*
 * Declares no methods of its own, only a distinct subtype of ITeamRestService.
 */
package de.welvenor.rtc.common.scripthandler.facade;

import com.ibm.team.repository.common.transport.ITeamRestService;

public interface IScriptService extends ITeamRestService {

}
