package com.dranotia.clientui.database;

import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.schedule.ScheduledService;

import core.Element;
import core.MapElem;

import java.awt.event.ActionEvent;

/**
 * Database page of a scheduled service: synchronize stores the service's database (writerData),
 * and the run data of the schedule is the printer selection ({printerSelection = ...}).
 */
public class ScheduledDatabasePage extends DatabasePanelWithPS implements ScheduledService
{
    public Element getRunData()
    {
        return ((ScheduledService)_printerPanel).getRunData();
    }

    /**
     * The page is the wizard step "Database" (Core ScheduleWizard.&lt;name&gt;.steps): its own
     * completion events (9, 10) carry the step key in front, as the steps of other scheduled pages.
     */
    public boolean eventOccurred(Object source, Object data, int type)
    {
        // The prefix check keeps a message from being prefixed twice when it comes through here
        // again. For these two types, data must be a String or the cast fails.
        if (source == this && (type == 9 || type == 10) && !((String)data).startsWith("Database:"))
            return super.eventOccurred(source, "Database:" + data, type);
        return super.eventOccurred(source, data, type);
    }

    /**
     * A change of the database is also reported to the wizard step (refresh sends 9 or 10).
     */
    public void actionPerformed(ActionEvent e)
    {
        super.actionPerformed(e);
        // The refresh runs after the superclass has handled the action, so it reports the newly
        // chosen database.
        refresh(e);
    }

    public ScheduledDatabasePage(OutputConduit conduit, String service, String capability)
    {
        super(conduit, service, capability);
    }

    /**
     * existingData is the run data of the scheduled event being edited.
     */
    public ScheduledDatabasePage(OutputConduit conduit, String service, String capability,
                                 MapElem existingData)
    {
        // The existing data is attached after normal construction and then applied by calling
        // initialize on the panel, which reads it.
        this(conduit, service, capability);
        ((PrinterSelectionPanel)_printerPanel)._initialData = existingData;
        _printerPanel.initialize();
    }
}
