/*
 * Declares converting between a pair of dates and an integer duration, in both directions.
 */
package cn.fenrovex.agp.service.core;

import java.util.Date;

public interface ICalendarServiceCore {
    int calculateDuration(Date startDate, Date endDate) throws Exception;
    Date addDurationToTime(Date startDate, int duration) throws Exception;
}
