package com.dranotia.markvision.taskprovision;

import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.ConfigResource;
import com.dranotia.util.ConfigResourceManager;
import com.dranotia.util.LabelResource;
import com.dranotia.util.LabelResourceManager;

import java.awt.Component;

import javax.swing.JFrame;

/**
 * Launches a URL in the default browser.  The properties of the task are expected to be located in
 * the ConfigResourceManager under the name MarkVision.
 *
 * @see         Task
 */
public class HelpTaskProvider implements TaskProvider
{
    private Task _task;
    
    /**
     * Always returns null because the task opens in a browser rather than in a component.
     */
    public Component activateTask(OutputConduit conduit, Task task, JFrame frame, VisualProxy proxy)
    {
        _task = task;
        
        URLLauncher ul = new URLLauncher();
        ConfigResource configRes = ConfigResourceManager.getConfigResource("MarkVision");
        LabelResource labelRes = LabelResourceManager.getLabelResource("Label");
        // The configured target is a label key, and the URL is read from the label resource under
        // that key.
        String url = labelRes.getString(configRes.getValue("Tasks." + task.getId() + ".target"));
        ul.launchURL(conduit, url, proxy);
        
        return null;
    }
    
    public Task getTask()
    {
        return _task;
    }
}
