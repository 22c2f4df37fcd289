/*
 * Keeps the toolbar's frequent-task buttons in step with a new list of task IDs. It first gathers
 * the tasks named by the old ID list. It then replaces that list with the IDs in the given element
 * and adds any newly named task not already gathered. Each gathered task goes to
 * toolbar.updateTask once, so tasks that left the list and tasks that joined it are both
 * refreshed. On Mac OS it also creates the all-tasks list panel once, on the event thread.
 */
package com.dranotia.markvision;

import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MVEventSource;
import com.dranotia.markvision.taskprovision.Task;

import core.Element;
import core.ElementIterator;

import java.awt.Component;
import java.awt.FlowLayout;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

class FrequentTasksUpdater implements Runnable
{
  public void run()
  {
    // Generate a list of the affected tasks.
    LinkedList affectedTasks = new LinkedList();

    // Put the old frequent tasks in the list.
    Iterator iter = toolbar._frequentTasks.iterator();
    while (iter.hasNext())
    {
       String taskId = (String) iter.next();
       // IDs the enumerator no longer knows have no task to refresh, so they are skipped.
       Task task = toolbar._enumerator.getTask(taskId);
       if ( task != null )
       {
          affectedTasks.add(task);
       }
    }

    // Record the new frequent tasks, adding them to the affected
    // tasks list if not already there.
    toolbar._frequentTasks.clear();
    // The element's order becomes the list's order. An ID is recorded even when no task matches
    // it, but only matched tasks join the update list. The contains check stops a task that stays
    // frequent from being updated twice.
    for (ElementIterator i = element.iterator(); i.hasNext(); )
    {
      String taskId = i.next().stringValue();
      toolbar._frequentTasks.add(taskId);
      Task task = toolbar._enumerator.getTask(taskId);
      if ( task != null && !affectedTasks.contains(task) )
      {
        affectedTasks.add(task);
      }
    }

    // Update the necessary tasks
    Iterator it = affectedTasks.iterator();
    while (it.hasNext())
    {
       toolbar.updateTask( (Task) it.next() );
    }

    // Runs only on Mac OS and only while the list is absent, so later runs see the field set and
    // skip this.
    if ((System.getProperty("os.name").startsWith("Mac OS")) && (toolbar._allTasksList == null))
    {
	    SwingUtilities.invokeLater
               (
                  new Runnable()
                  {
                     public void run()
                     {
                        // Registering both ways lets an open event from either the list or the
                        // toolbar reach the other.
                        toolbar._allTasksList =
                           toolbar._conduit.requestVisualProxy("markvision.MarkVisionTaskList");
                        ((MVEventSource)toolbar._allTasksList).registerForEvent(MVEventListener.EVENT_OPEN, toolbar);
                        toolbar.registerForEvent(MVEventListener.EVENT_OPEN, toolbar._allTasksList);
                        
                        toolbar._allTasksPanel = new JPanel();
                        toolbar._allTasksPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 2));
                        toolbar._allTasksPanel.add((Component) toolbar._allTasksList);
                        // The panel is appended at the end of the toolbar, and revalidate and
                        // repaint make it show.
                        toolbar.add(toolbar._allTasksPanel);
                        
                        toolbar.revalidate();
                        toolbar.repaint();
                     }
                  }
               );
    }
  }


  /**
   * Constructs and initializes an instance.
   *
   * @param element the Element that contains the UIDs of the frequent tasks.
   */
  FrequentTasksUpdater(MarkVisionToolbar toolbar,
                       Element element)
  {
    this.element  = element;
    this.toolbar  = toolbar;
  }

  // Class variables
  private final Element element;
  final MarkVisionToolbar toolbar;
}
