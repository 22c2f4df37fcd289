package com.dranotia.markvision;

import com.dranotia.clientui.MethodAdapter;
import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.ServerConduit;
import com.dranotia.markvision.taskprovision.Task;
import com.dranotia.util.ConfigResourceManager;

import core.ListElem;

import java.util.Enumeration;
import java.util.MissingResourceException;

import javax.swing.SwingUtilities;

/**
 * Background loader for toolbar tasks and the user's frequent-task list; it seeds defaults when
 * none are stored, and disables the toolbar if the server cannot be reached.
 */
class FrequentTasksLoader implements Runnable
{
  public void run()
  {
    // Listen for new tasks and updated tasks so FrequentTasks are updated.
    toolbar._enumerator.addListener( toolbar );

    // Initialize the task list.
    Enumeration allTasks = toolbar._enumerator.getTasks().elements();
    // Tasks are added before frequent tasks are known, so buttons appear only once the frequent
    // list arrives through event.
    while (allTasks.hasMoreElements())
    {
       toolbar.addTask( (Task) allTasks.nextElement() );
    }

    // The observer is registered before the first read, so a change stored between the two still
    // reaches the toolbar.
    try
    {
      // Look up the user's persistent data.
      toolbar._userData = conduit.callRule("GetPersistentData",
                                   new ListElem().add("user")).stringValue();

      // Retrieve the FrequentTasks.
      conduit.addObserver(toolbar._userData, "MarkVision.FrequentTasks", toolbar);
      try
      {
        toolbar.event(toolbar._userData, "MarkVision.FrequentTasks",
               conduit.callMethod(toolbar._userData,
                          "getData",
                          new ListElem().add("MarkVision").add("FrequentTasks")));
      }
      catch (MethodException me)
      {
        // Tasks not initialized, so use defaults.
        ListElem data = new ListElem();
        // With no stored data the defaults come from DefaultFrequentTasks keys; missing
        // configuration stores an empty list.
        try
        {
          Enumeration tasks = ConfigResourceManager.getConfigResource("MarkVision").getKeys("DefaultFrequentTasks");
          while (tasks.hasMoreElements())
          {
            data.add(tasks.nextElement());
          }
        }
        catch (MissingResourceException mre)
        {
          // No defaults configured.
        }

        // Store the defaults.
        ((ServerConduit)conduit).callMethod(toolbar._userData,
                                    "putData",
                                    new ListElem().add("MarkVision").add("FrequentTasks").add(data),
                                    new MethodAdapter());
      }
    }
    catch (OutputConduitException e)
    {
      // Disable the toolbar.
      SwingUtilities.invokeLater
         (
            new Runnable()
            {
               public void run()
               {
                  // Disabling is done on the event thread, since this loader runs off it.
                  toolbar.setEnabled(false);
               }
            }
         );
    }
  }


  /**
   * Constructs and initializes an instance.
   *
   * @param conduit the conduit used to interact with the Server.
   */
  FrequentTasksLoader(MarkVisionToolbar toolbar,
                      OutputConduit conduit)
  {
    this.conduit = conduit;
    this.toolbar = toolbar;
  }


  // Class variables
  private final OutputConduit conduit;
  final MarkVisionToolbar toolbar;
}
