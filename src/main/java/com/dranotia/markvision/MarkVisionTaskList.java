package com.dranotia.markvision;

import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MVEventSource;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.markvision.taskprovision.Task;
import com.dranotia.markvision.taskprovision.TaskEnumerator;
import com.dranotia.markvision.taskprovision.TaskListener;
import com.dranotia.util.ConfigResource;
import com.dranotia.util.ConfigResourceManager;
import com.dranotia.util.MVPComboBox;
import com.dranotia.util.MVPLabel;
import com.dranotia.util.SortedComboBoxModel;
import com.dranotia.util.SortedListModel;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.MissingResourceException;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingUtilities;

/**
 * Drop-down listing every task, kept sorted by its model; it shares task selection through events
 * with id 1 and follows the task enumerator.
 */
public class MarkVisionTaskList extends MVPanel implements MVEventSource, TaskListener, ActionListener
{
   public void initialize()
   {
      // Add renderer, listeners, etc.
      _allTasksBox.setRenderer
         ( 
          	new DefaultListCellRenderer()
            {
               public Component getListCellRendererComponent( JList list,
                        																	 Object value,
                        																	 int index,
                        																	 boolean isSelected,
                        																	 boolean cellHasFocus )
               {
                  // The default renderer still does text and selection colours; only the icon is
                  // added here.
                  JLabel label = (JLabel) super.getListCellRendererComponent( list, 
                                                                         																	 value, 
                                                                         																	 index, 
                                                                         																	 isSelected, 
                                                                         																	 cellHasFocus );
                                                                              
                  // Draw icon based on value
                  if ( value != null )
                  {
                     label.setIcon(((Task) value).getIcon());
                  }
                  return label;
               }
            } );

      // Use a heavyweight popup.
      _allTasksBox.setLightWeightPopupEnabled(false);

      // Register for action events
      _allTasksBox.addActionListener(this);
      
      // Layout
      setLayout(new FlowLayout( FlowLayout.RIGHT, 5, 2));
      // The label is built with the combo box, so it is added first to sit to the box's left in
      // the right-aligned flow.
      add(new MVPLabel("AllTasks",_allTasksBox));
      add(_allTasksBox);

      // Add listener to task enumerator and add tasks.
      _enumerator.addListener( this );
      // The listener is registered before the initial tasks are read, so a task added meanwhile is
      // not lost; a duplicate add is harmless because updateTask skips tasks already in the model.
      Enumeration tasks = _enumerator.getTasks().elements();
      while (tasks.hasMoreElements())
      {
         addTask((Task) tasks.nextElement());
      }
   }

   /**
    *  A task needs to be added so update it.
	*/
	public void addTask( Task task )
	{
		updateTask( task );
	}

	/**
	 * Listen for events from home page and other sources
	 *
	 */
	public boolean eventOccurred(Object source, Object message, int id )
	{
	    // Selection set from outside is applied with this listener detached; otherwise
	    // setSelectedItem would fire actionPerformed and send the same event back out. Events this
	    // list sent itself fall through to the superclass.
	    if( !alreadyHandled(message,id) && source != this )
	    {
	        _allTasksBox.removeActionListener(this);
	        // The message must be a task id string; an unknown id gives null from getTask, which
	        // setSelectedItem receives as is.
	        _allTasksBox.setSelectedItem(_enumerator.getTask((String) message));
	        _allTasksBox.addActionListener(this);
	        return true;
	    }
	    return super.eventOccurred(source, message, id);
	}

   /**
    *  Remove the task.
    *  @param task The task to remove.
    */
   public void removeTask( final Task task )
   {
      if ( task.isAccessible() )
      {
         // Model changes run on the event thread because task callbacks may come from another
         // thread.
         SwingUtilities.invokeLater
            ( 
               new Runnable()
               {
                  public void run()
                  {
                     // This assumes an item is selected; an empty list would throw here.
                     if (_allTasksBox.getSelectedItem().equals(task))
                     {
                        // The selected task is going away, so switch to the home task.
                        _allTasksBox.setSelectedItem(_enumerator.getTask("HomeTask"));
                     }

                     SortedComboBoxModel model = ((SortedComboBoxModel ) _allTasksBox.getModel() );
                     // The selection moves to the home task before removal, so the list never
                     // keeps a removed task selected.
                     model.removeItem( task );
                  }
               } );
      }
   }
   
   /**
    *  Return the currently selected item
    */
   public Object getSelectedItem()
   {
	   return _allTasksBox.getSelectedItem();
   }

   /**
    * Return if the task list contains the task
    */
   public boolean contains(Task task)
   {
	   SortedComboBoxModel model = ((SortedComboBoxModel) _allTasksBox.getModel());
	   int indexOf = model.getIndexOf(task);
	   // The model reports -1 for a task it does not hold.
	   if (indexOf == -1)
	   {
	       return false;
	   }
	   else
	   {
	       return true;
	   }
   }
   
   /**
    *  Update the task.
    */
   public void updateTask( final Task task )
   {
      // Tasks that are not accessible are ignored outright: neither added nor refreshed.
      if ( task.isAccessible() )
      {
         SwingUtilities.invokeLater
            ( 
               new Runnable()
               {
                  public void run()
                  {
                     boolean accessible = true;
                     
                     // A task is in the list unless its inAllTasks
                     // setting is "false"; if the setting is
                     // missing, default is true.
                     try
                     {
                        // Only the exact value "false" hides a task; any other value, or no entry
                        // at all, keeps it listed.
                        if (_mv.getValue("Tasks." + task.getId() + ".inAllTasks").equals("false"))
                        {
                           accessible = false;
                        }
                     }
                     catch (MissingResourceException mre) {}
                     
                     // Check if the task is already in the list.
                     // If not, add it if it's accessible.
                     SortedListModel model = 
                        (SortedComboBoxModel ) _allTasksBox.getModel();
                     int index = model.getIndexOf( task );
                     // An existing task that is now configured out is not removed here; it is just
                     // left unchanged.
                     if ( index == -1 )
                     {
                        if ( accessible )
                        {
                           model.addItem( task );
                        }
                     }

                     // If already there and still accessible, report the change
                     // and if the task is selected, reselect it.
                     else if ( accessible )
                     {
                        // Reselecting the changed task refreshes the combo box's displayed item,
                        // whose renderer may show a new icon.
                        if ( task.equals( _allTasksBox.getSelectedItem() ) )
                        {
                           model.setItemChanged( task );
                           _allTasksBox.setSelectedItem(task);
                        }
                        else
                        {
                           model.setItemChanged( task );
                        }
                     }
                  }
               } );
      }
   }

   /**
    *  Shutdown this panel in an orderly manner.
    */
   public void shutDown()
   {
      // Only the enumerator listener is removed; the combo box listener stays.
      _enumerator.removeListener( this );
   }

   public void actionPerformed(ActionEvent e)
   {
	   // Assumes a task is selected; an empty selection makes the cast's result null and getId
	   // throws.
	   eventOccurred(this, new String(((Task) _allTasksBox.getSelectedItem()).getId()), MVEventListener.EVENT_OPEN );
   }
   
   /**
    *  Construct the task list.
    */
   public MarkVisionTaskList( OutputConduit conduit )
   {
      _conduit = conduit;
      // The enumerator is obtained per conduit, so every list on one conduit shares the same task
      // set.
      _enumerator = TaskEnumerator.getInstance( _conduit );
   }

   // State variables
   TaskEnumerator _enumerator;
   OutputConduit _conduit;

   static ConfigResource _mv = ConfigResourceManager.getConfigResource("MarkVision");

   // GUI components
   MVPComboBox _allTasksBox = new MVPComboBox( new SortedComboBoxModel() );

   boolean _listeningToList = false;
}
