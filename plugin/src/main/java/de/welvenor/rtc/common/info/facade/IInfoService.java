package de.welvenor.rtc.common.info.facade;

import com.ibm.team.repository.common.transport.ITeamRestService;

/**
 * Facade to the info services, by which user can be informed about various pieces of workspace information.
 */
public interface IInfoService extends ITeamRestService {

}
