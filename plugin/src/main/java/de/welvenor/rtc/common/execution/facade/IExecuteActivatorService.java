package de.welvenor.rtc.common.execution.facade;

import com.ibm.team.repository.common.transport.ITeamRestService;

/**
 * Facade to the execution services, that should be run by a schedule.
 */
public interface IExecuteActivatorService extends ITeamRestService {

}
