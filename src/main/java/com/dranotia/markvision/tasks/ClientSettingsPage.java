package com.dranotia.markvision.tasks;

import com.dranotia.clientui.OutputConduit;

/**
 * The client settings task: the settings pages named in the MarkVision configuration's
 * "ClientSettings" section (panels of objects, each with its proxy and optional task).
 */
public class ClientSettingsPage extends AuxSettingsPage
{
    /**
     * Passes the configuration section name and the label keys for the applying, finished and
     * error messages.
     */
    public ClientSettingsPage(OutputConduit conduit)
    {
        super(conduit, "ClientSettings", "ApplyingClientSettingsChanges",
              "FinishedApplyingClientSettingsChanges", "ErrorApplyingClientSettingsChanges");
    }
}
