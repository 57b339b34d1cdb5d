package de.welvenor.rtc.common.stagesimport.facade;

import com.ibm.team.repository.common.transport.ITeamRestService;

/**
 * REST service to import a stages!/workflow unit
 */
public interface IStagesService extends ITeamRestService {

}
