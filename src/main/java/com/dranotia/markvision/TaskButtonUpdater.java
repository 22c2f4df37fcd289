package com.dranotia.markvision;

import com.dranotia.clientui.MVEventListener;
import com.dranotia.markvision.taskprovision.Task;
import com.dranotia.util.MVPButton;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Adds, reorders or removes one task's toolbar button so buttons follow the order of the
 * frequent-task list.
 */
class TaskButtonUpdater implements Runnable
{
  // Key under which a task's toolbar button is stored.
  private static final String TOOL_BUTTON = "toolButton";

  public void run()
  {
    if ( toolbar._frequentTasks.contains(task.getId()) )
    {
			MVPButton taskButton;
  	  // The button is cached on the task under TOOL_BUTTON, so one task never gets two buttons.
  	  if (task.get(TOOL_BUTTON) == null)
			{
				taskButton = new MVPButton( task.getIcon(), task.getId() )
                     {
                        public boolean isFocusable()
                        {
                           return false;
                        }
                     };
				taskButton.setToolTipText(task.getTitle());
				// The client property lets the placement loop find each button's task and its
				// order.
				taskButton.putClientProperty("task", task);
				taskButton.setPreferredSize(MarkVisionToolbar.PREFERRED_ICON_BUTTON_SIZE);
				taskButton.setMaximumSize(MarkVisionToolbar.PREFERRED_ICON_BUTTON_SIZE);
				taskButton.addActionListener(new ActionListener() {
				  public void actionPerformed(ActionEvent e)
				  {
				    toolbar.eventOccurred(toolbar, task.getId(), MVEventListener.EVENT_OPEN);
				  }
				});

				// Associate the task and a button.
				task.put(TOOL_BUTTON, taskButton);
			}
			else
			{
			    taskButton = (MVPButton) task.get(TOOL_BUTTON);
			    taskButton.setToolTipText(task.getTitle());
                //Since the order in frequent tasks can be changed.
                //we have to remove the task from toolbar to keep the order.
			    toolbar.remove(taskButton);
			}

			// Figure out where to insert the button.
			int index = toolbar._frequentTasks.indexOf(task.getId());
			// Placement walks from the first task slot and stops before the all-tasks panel or
			// before the first task button with a later frequent index. For example, with ids [a,
			// b, c] and buttons a and c shown, b stops at c's slot.
			int position = toolbar._taskOffset;
			while ( position < toolbar.getComponentCount() &&
					  	  toolbar.getComponent(position) != toolbar._allTasksPanel &&
					  	(!(toolbar.getComponent(position) instanceof MVPButton) ||
							 	index >= toolbar._frequentTasks.indexOf(
				 							 	((Task) ((MVPButton) toolbar.getComponent(position)).
                            getClientProperty("task")).getId() ) ) )
			{
			  position++;
			}

			// Add, revalidate, and repaint.
			toolbar.add(taskButton, position);
			toolbar.revalidate();
			toolbar.repaint();
    }
    else if (task.get(TOOL_BUTTON) != null)
    {
			toolbar.remove((MVPButton) task.get(TOOL_BUTTON));
			toolbar.revalidate();
			toolbar.repaint();
			// The cache entry is cleared so a task that becomes frequent again gets a fresh
			// button.
			task.remove(TOOL_BUTTON);
    }
  }


  /**
   * Constructs and initializes an instance.
   *
   * @param task the task that a button may need to be generated for.
   */
  TaskButtonUpdater(MarkVisionToolbar toolbar,
                    Task task)
  {
    this.task     = task;
    this.toolbar  = toolbar;
  }


  // Class variables
  private final Task task;
  final MarkVisionToolbar toolbar;
}
