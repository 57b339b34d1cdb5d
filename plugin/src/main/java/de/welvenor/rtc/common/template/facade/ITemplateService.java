package de.welvenor.rtc.common.template.facade;

import com.ibm.team.repository.common.transport.ITeamRestService;

/**
 * REST service to customize templates/output for this workflow RTC extension
 */
public interface ITemplateService extends ITeamRestService {}
