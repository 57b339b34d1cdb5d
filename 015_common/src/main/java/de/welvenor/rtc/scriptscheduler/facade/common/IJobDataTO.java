package de.welvenor.rtc.scriptscheduler.facade.common;

/**
 * JobDataTO is a container for any information a component needs to know
 * until a job can be executed, it is a representation of the job data that
 * should be run.
 */

public interface IJobDataTO {
	
}
