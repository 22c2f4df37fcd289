/*
 * Edits one quadrant of the user's persisted HomeTask data, namely its heading and an ordered
 * choice of tasks. initialize reads the quadrant's title and saved task ids through the conduit,
 * then replays every known task through addTask, which files it on the right list when it was
 * saved and on the left list otherwise. TaskListener callbacks keep both lists current, and edits
 * to the heading or lists report change codes through eventOccurred. synchronize writes the
 * heading and the right list's task ids back into the quadrant and stores the whole HomeTask data
 * again. List and text changes made by the code itself run on the Swing thread with this panel's
 * listener detached, so they are not reported as user edits.
 */
package com.dranotia.markvision.tasks.home;

import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.SynchronizationListener;
import com.dranotia.clientui.SynchronizationMonitor;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.markvision.taskprovision.Task;
import com.dranotia.markvision.taskprovision.TaskEnumerator;
import com.dranotia.markvision.taskprovision.TaskListener;
import com.dranotia.util.ListPickPanel;
import com.dranotia.util.OrderedListPickPanel;
import com.dranotia.util.OrderedListPickPanelListener;

import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.StringElem;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class CustomizePanel extends MVPanel implements DocumentListener, OrderedListPickPanelListener, ActionListener, TaskListener
{
  /**
   * Holds the object id returned by the GetPersistentData rule; getData and putData are called on
   * it.
   */
  String _persistentData;
  /**
   * Selects which child of the HomeTask data this panel reads and writes.
   */
  int _quadrant;
  JTextField _heading = new JTextField(30);
  OrderedListPickPanel _taskList = new OrderedListPickPanel(VisualProxy._labels.getString("AvailableTasks"), VisualProxy._labels.getString("SelectedTasks"));
  /**
   * Holds the saved task ids in saved order; only initialize adds to it.
   */
  Vector _selectedTasks = new Vector(5, 5);
  TaskEnumerator _enumerator;
  String _title;

  /**
   * Reports change code 2, the same code sent for list edits.
   */
  public void actionPerformed(ActionEvent e)
  {
    eventOccurred(this, new String(), 2);
  }

  public void addTask(Task task)
  {
    if (task.isAccessible() && !task.getId().equals("HomeTask"))
    {
      SwingUtilities.invokeLater
              (
                      new Runnable()
                      {
                        public void run()
                        {
                          // The listener is detached so these programmatic changes do not reach
                          // itemAdded and report a user edit.
                          _taskList.removeListener(CustomizePanel.this);

                          // For a saved task, the whole right list is rebuilt from _selectedTasks
                          // so the saved order holds whatever order tasks arrive in. Ids the
                          // enumerator cannot resolve yet, or that resolve to inaccessible tasks,
                          // are skipped. Example: if saved [A,B] arrive as B then A, the right
                          // list becomes [B] and then [A,B].
                          if (_selectedTasks.contains(task.getId()))
                          {
                            Vector v = new Vector(_selectedTasks.size(), 1);

                            for (Enumeration e = _selectedTasks.elements(); e.hasMoreElements(); )
                            {
                              Task t = _enumerator.getTask((String) e.nextElement());
                              if (t != null && t.isAccessible())
                                v.addElement(t);
                            }

                            _taskList.setRightList(v);
                          }
                          else
                            _taskList.addItemToLeft(task);

                          _taskList.addListener(CustomizePanel.this);
                        }
                      }
              );
    }
  }

  public void changedUpdate(DocumentEvent e)
  {
    eventOccurred(this, new String(), 2);
    // Every heading change sends code 2, followed by 10 when the heading is non-empty or 9 when it
    // is empty.
    eventOccurred(this, new String(), (_heading.getText().length() > 0) ? 10
            : 9);
  }

  public String getTitle()
  {
    return VisualProxy._labels.getString("Customize") + " - " + _title;
  }

  public void initialize()
  {
    try
    {
      _persistentData = _conduit.callRule("GetPersistentData", new ListElem().add("user")).stringValue();

      // The HomeTask data is indexed by _quadrant; that child's "tasks" list holds task id strings
      // and its "title" holds the heading.
      final Element element = _conduit.callMethod(_persistentData, "getData", new ListElem().add("MarkVision").add("HomeTask")).getChild(_quadrant);
      ElementIterator iterator = element.getChild("tasks").iterator();

      while (iterator.hasNext())
        _selectedTasks.addElement(iterator.next().stringValue());

      // The heading is filled with its document listener removed so loading does not count as an
      // edit, and the panel is enabled only after that.
      SwingUtilities.invokeLater
              (
                      new Runnable()
                      {
                        public void run()
                        {
                          _heading.getDocument().removeDocumentListener(CustomizePanel.this);
                          _heading.setText(element.getChild("title").stringValue());
                          _heading.getDocument().addDocumentListener(CustomizePanel.this);

                          setEnabled(true);
                        }
                      }
              );

      // The listener is registered before the existing tasks are replayed, so tasks reported later
      // still reach addTask.
      _enumerator = TaskEnumerator.getInstance(_conduit);
      _enumerator.addListener(this);

      Enumeration e = _enumerator.getTasks().elements();

      while (e.hasMoreElements())
        addTask((Task) e.nextElement());
    }
    catch (OutputConduitException e)
    {
      // If a conduit call fails, the panel stays disabled.
      SwingUtilities.invokeLater
              (
                      new Runnable()
                      {
                        public void run()
                        {
                          setEnabled(false);
                        }
                      }
              );
    }
  }

  public void insertUpdate(DocumentEvent e)
  {
    changedUpdate(e);
  }

  public void itemAdded(ListPickPanel lpp, Object object)
  {
    eventOccurred(this, new String(), 2);
  }

  public void itemRemoved(ListPickPanel lpp, Object object)
  {
    eventOccurred(this, new String(), 2);
  }

  public void itemReordered(OrderedListPickPanel oplp, Object object)
  {
    eventOccurred(this, new String(), 2);
  }

  public void removeTask(final Task task)
  {
    if (task.isAccessible())
    {
      SwingUtilities.invokeLater
              (
                      new Runnable()
                      {
                        public void run()
                        {
                          // Each task is removed from both sides because it may be on either; the
                          // listener is detached as in addTask.
                          _taskList.removeListener(CustomizePanel.this);

                          _taskList.removeItemFromRight(task);
                          _taskList.removeItemFromLeft(task);

                          _taskList.addListener(CustomizePanel.this);
                        }
                      }
              );
    }
  }

  public void removeUpdate(DocumentEvent e)
  {
    changedUpdate(e);
  }

  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);

    _heading.setEnabled(enabled);
    _taskList.setEnabled(enabled);
  }

  public void shutDown()
  {
    super.shutDown();

    try
    {
      // _enumerator is still null if initialize failed or stopped before obtaining it, and the
      // NullPointerException is ignored then.
      _enumerator.removeListener(this);
    }
    catch (NullPointerException e)
    {
    }
  }

  public void synchronize(SynchronizationListener listener)
  {
    // Code 3 is sent before the write is queued.
    eventOccurred(this, new String(), 3);

    final SynchronizationMonitor monitor =
            new SynchronizationMonitor
                    (
                            this,
                            listener,
                            VisualProxy._labels.getString("ApplyingHomeTaskChanges") + ": " + _heading.getText(),
                            VisualProxy._labels.getString("FinishedApplyingHomeTaskChanges") + ": " + _heading.getText(),
                            VisualProxy._labels.getString("ErrorApplyingHomeTaskChanges") + ": " + _heading.getText());

    final OutputConduit conduit = _conduit;

    // incrementCalls before post and finalCall after bracket the single putData call the monitor
    // waits on.
    monitor.incrementCalls();
    _conduit.post
            (
                    new Runnable()
                    {
                      public void run()
                      {
                        try
                        {
                          // The full data is fetched again rather than reusing the loaded copy, so
                          // the other quadrants are written back as currently stored, and only
                          // this child's title and tasks are replaced.
                          Element data = conduit.callMethod(_persistentData, "getData", new ListElem().add("MarkVision").add("HomeTask"));
                          Element child = data.getChild(_quadrant);

                          child.setChild("title", new StringElem(_heading.getText()));

                          ListElem taskList = new ListElem();

                          // Task ids are stored in the right list's current order.
                          for (Enumeration e = _taskList.getRightListContents().elements(); e.hasMoreElements(); )
                            taskList.add(((Task) e.nextElement()).getId());

                          child.setChild("tasks", taskList);

                          conduit.callMethod(_persistentData, "putData", new ListElem().add("MarkVision").add("HomeTask").add(data), monitor);
                        }
                        catch (MethodException e)
                        {
                          // A failed getData or putData is reported through the monitor.
                          monitor.methodFailed(e);
                        }
                      }
                    }
            );
    monitor.finalCall();
  }

  public void updateTask(Task task)
  {
    if (task.isAccessible())
    {
      // Only a repaint is needed, because the renderer reads each task's label and enabled state
      // at paint time.
      _taskList.revalidate();
      _taskList.repaint();
    }
  }

  public CustomizePanel(OutputConduit conduit, Hashtable parameters)
  {
    super(conduit);

    // The parameters must map "Index" to an Integer.
    _quadrant = ((Integer) parameters.get("Index")).intValue();
    _title = (String) parameters.get("Title");

    setLayout(new BorderLayout());
    setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    // Shows tasks by their label in both pick lists
    DefaultListCellRenderer dlcr =
            new DefaultListCellRenderer()
            {
              // Displays each Task by its label.
              public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
              {
                if (value instanceof Task)
                {
                  Task task = (Task) value;

                  value = task.getLabel();
                  // Disabled tasks are never drawn as selected.
                  isSelected = isSelected && task.isEnabled();
                }

                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

                // When the list is disabled, every cell is drawn disabled.
                if (!list.isEnabled())
                  setEnabled(false);

                return this;
              }
            };

    _taskList.getLeftList().setCellRenderer(dlcr);
    _taskList.getRightList().setCellRenderer(dlcr);
    _heading.getAccessibleContext().setAccessibleName("HeadingTextField");
    // The heading stays disabled until initialize has loaded the saved title.
    _heading.setEnabled(false);
    _heading.getDocument().addDocumentListener(this);

    JPanel headingPanel = new JPanel();

    headingPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    headingPanel.add(new JLabel(VisualProxy._labels.getString("Heading")));
    headingPanel.add(_heading);

    add(headingPanel, BorderLayout.NORTH);

    _taskList.addListener(this);

    JPanel taskPanel = new JPanel();

    taskPanel.setLayout(new BorderLayout());
    taskPanel.add(_taskList, BorderLayout.CENTER);

    add(taskPanel, BorderLayout.CENTER);
  }
}
