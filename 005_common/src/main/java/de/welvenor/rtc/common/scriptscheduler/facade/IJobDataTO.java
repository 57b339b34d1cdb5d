package de.welvenor.rtc.common.scriptscheduler.facade;

/**
 * Marker interface <b>de.welvenor.rtc.common.scriptscheduler.facade.IJobDataTO</b> for objects to be used as job data
 */
public interface IJobDataTO {

}
