package com.dranotia.clientui.schedule;

import core.Element;

/**
 * A page of a scheduled service: its run data is what the service gets as parameters when the
 * schedule runs it (ScheduleWizard sends it with serviceManager.ScheduleService).
 */
public interface ScheduledService
{
    /**
     * The shown implementation builds a new map on each call.
     */
    Element getRunData();
}
