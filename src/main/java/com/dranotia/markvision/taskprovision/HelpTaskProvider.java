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
 * This TaskProvider doesn't actually provide a task--it just opens the
 * URL named by the task's target entry in the configuration.
 */
public class HelpTaskProvider implements TaskProvider{

/**
 * The target entry is a label key, not a URL; it is looked up in the Label resource before
 * launching. Always returns null because no component is created.
 */
public Component activateTask( OutputConduit conduit,
                              Task task, JFrame frame,
                              VisualProxy proxy) {
  ConfigResource target = ConfigResourceManager.getConfigResource("MarkVision");
  LabelResource lab = LabelResourceManager.getLabelResource("Label");
  
  new URLLauncher().launchURL(conduit,lab.getString(target.getValue("Tasks."+task.getId()+".target")),proxy);
  return null;
}

}
