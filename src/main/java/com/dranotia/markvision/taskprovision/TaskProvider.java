package com.dranotia.markvision.taskprovision;

import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.VisualProxy;

import java.awt.Component;

import javax.swing.JFrame;

/**
 * Opens a task (its window, dialog, page or link); returns the window opened, or null.
 */
public interface TaskProvider
{
  /**
   * An implementation may return an already open window for a task activated before.
   */
  public Component activateTask(OutputConduit conduit, Task task, JFrame frame, VisualProxy proxy);
}
