/*
 * Builds a Swing toolbar with back and forward buttons over a history of opened tasks, an optional
 * remove button, one icon button per frequent task, and a panel holding the full task list.
 * Frequent task ids come from the user's persistent data at startup and from observer events.
 * FrequentTasksUpdate rebuilds the id list and re-places each task's button through updateTask.
 * eventOccurred records opened tasks in _taskHistory and _historyIndex, which the navigation
 * methods and removeTask also read and rewrite. Component changes are queued with
 * SwingUtilities.invokeLater, while the constructor's server calls run in a Runnable posted to the
 * conduit.
 */
package com.dranotia.markvision;

import com.dranotia.clientui.EventListener;
import com.dranotia.clientui.MVEventHandler;
import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MVEventSource;
import com.dranotia.clientui.MethodAdapter;
import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.RemoveObserverAdapter;
import com.dranotia.clientui.RuleException;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.clientui.messages.Throbber;
import com.dranotia.markvision.taskprovision.Task;
import com.dranotia.markvision.taskprovision.TaskEnumerator;
import com.dranotia.markvision.taskprovision.TaskListener;
import com.dranotia.markvision.taskprovision.TaskProvisionDeviceMissingException;
import com.dranotia.markvision.taskprovision.TaskProvisionException;
import com.dranotia.markvision.taskprovision.TaskProvisionInvalidInputException;
import com.dranotia.util.ConfigResource;
import com.dranotia.util.ConfigResourceManager;
import com.dranotia.util.ImageLoader;
import com.dranotia.util.LabelResource;
import com.dranotia.util.LabelResourceManager;
import com.dranotia.util.MVPButton;
import com.dranotia.util.OptionPaneManager;
import com.dranotia.util.PopupMenuManager;
import com.dranotia.util.PopupMenuProvider;
import com.dranotia.util.WrappedFlowLayout;

import core.Element;
import core.ListElem;
import java.awt.Component;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.MissingResourceException;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Component order is fixed: backward, forward and a separator take indexes 0 to 2, then an
 * optional remove button and separator, then task buttons, then the all-tasks panel.
 */
class MarkVisionToolbar extends JToolBar implements EventListener, MVEventSource, TaskListener, PopupMenuProvider
{
  /**
   * Used as both preferred and maximum size, so icon buttons do not stretch in the wrapping
   * layout.
   */
  static final Dimension PREFERRED_ICON_BUTTON_SIZE = new Dimension(27, 27);
  /**
   * Set by the static block; if one load fails, that icon and any later ones stay null.
   */
  static ImageIcon BACKWARD_ICON;
  static ImageIcon FORWARD_ICON;
  static ImageIcon REMOVE_ICON;
  static LabelResource _labels = LabelResourceManager.getLabelResource("Label");
  
  /**
   * Same value as the literal the constructor passes to PopupMenuManager.setProvider.
   */
  static final String POPUP_MENU_PROVIDER_KEY = "deviceFactory";
  
  OutputConduit _conduit = null;
  /**
   * Id of the user's persistent data object, set in the posted startup Runnable and used again by
   * shutDown.
   */
  String _userData;
  /**
   * Task id strings in display order; FrequentTasksUpdate replaces the contents and updateTask
   * orders buttons by position in this list.
   */
  LinkedList _frequentTasks = new LinkedList();
  /**
   * Task objects in visit order; entries after _historyIndex are the ones reachable with the
   * forward button.
   */
  LinkedList _taskHistory = new LinkedList();
  /**
   * Points at the current history entry, or -1 while the history is empty.
   */
  int _historyIndex = -1;
  MVPButton _backwardButton = null;
  MVPButton _forwardButton = null;
  
  MVPButton _removeButton = null;
  
  TaskEnumerator _enumerator;
  
  MVEventHandler _handler = new MVEventHandler();
  
  /**
   * Index of the first component after the fixed controls: 3 by default, raised to 5 when the
   * remove button and its separator are added.
   */
  int _taskOffset = 3;
  
  /**
   * Created once by AllTasksListSetup; null until the first frequent-task update has run.
   */
  VisualProxy _allTasksList = null;
  
  JPanel _allTasksPanel = null;
  
  /**
   * Delegates to updateTask, so a task gets a button only while its id is in _frequentTasks.
   */
  public void addTask(Task task)
  {
    updateTask(task);
  }
  
  /**
   * Observer callback for MarkVision.FrequentTasks, also called directly at startup with the
   * stored data; the element is handled later on the Swing thread.
   */
  public void event(String serial, String eventName, Element event) {
    SwingUtilities.invokeLater(new FrequentTasksUpdate(this, event));
  }
  
  public void addThrobber(Throbber throbber)
  {
    add(throbber);
    revalidate();
    repaint();
  }
  
  /**
   * When the handler accepts the event, open events from other sources extend the history.
   * Example: history [A,B,C] at index 0, opening D drops B and C, appends D and moves the index to
   * 1. Events the toolbar raises itself (source == this) leave the history alone. Reopening the
   * current task is ignored. Rejected events go to the all-tasks list.
   */
  public boolean eventOccurred(Object source, Object info, int event) {
    if (_handler.eventOccurred(source, info, event)) {
      if ((event == MVEventListener.EVENT_OPEN) && (source != this)) {
        if ((_historyIndex == -1) || (!((Task)_taskHistory.get(_historyIndex)).getId().equals(info)))
        {
          // Opening a new task discards every forward entry past the current one.
          while (_taskHistory.size() > _historyIndex + 1) {
            _taskHistory.remove(_historyIndex + 1);
          }
          
          // info must be a task id String known to the enumerator.
          _taskHistory.add(_enumerator.getTask((String)info));
          
          _historyIndex += 1;
          
          setPreviousTaskButton();
          
          // The new entry is always last, so nothing remains to go forward to.
          _forwardButton.setEnabled(false);
          _forwardButton.setToolTipText(_labels.getString("Forward"));
        }
      }
      else if ((event == MVEventListener.EVENT_SELECTION) && 
        (!((String)info).startsWith("rootFolder")) && (!((String)info).equals("NoFolder")) && (_removeButton != null))
      {
        if (((String)info).length() > 0) {
          _removeButton.setEnabled(true);
        } else {
          _removeButton.setEnabled(false);
        }
      }
      return true;
    }
    
    if (_allTasksList != null) _allTasksList.eventOccurred(source, info, event);
    return false;
  }
  
  /**
   * Adds one menu item per task button after the fixed controls, and clicking the item clicks the
   * button so the same launch path runs. Tasks whose configuration has a "provider" key are left
   * out: the lookup succeeds and no item is made.
   */
  public void getPopupMenu(String topComponentKey, JPopupMenu popup) {
    ConfigResource markvisionConfigResources = ConfigResourceManager.getConfigResource("MarkVision");
    for (int i = _taskOffset; i < getComponentCount(); i++) {
      if ((getComponent(i) instanceof MVPButton)) {
        final MVPButton button = (MVPButton)getComponent(i);
        Task task = (Task)button.getClientProperty("task");
        try
        {
          // The value is unused; the lookup only tests whether the key exists.
          markvisionConfigResources.getValue("Tasks." + task.getId() + ".provider");
        }
        catch (MissingResourceException exc) {
          // Only tasks without their own provider are offered in the menu
          JMenuItem item = new JMenuItem(task.getTitle(), button.getIcon());
          item.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent event) {
              button.doClick();
            } } );
          popup.add(item);
        }
      }
    }
  }
  
  public void registerForEvent(int event, MVEventListener listener) {
    _handler.registerForEvent(event, listener);
  }
  
  /**
   * Work is deferred to the Swing thread. Tasks that are not accessible are ignored.
   */
  public void removeTask(final Task task)
  {
    if (task.isAccessible()) {
      Runnable updateRunnable = new Runnable() {
        public void run() {
          try {
            // The catch covers a task that has no toolbar button.
            remove((MVPButton)task.get("toolButton"));
            revalidate();
            repaint();
          }
          catch (NullPointerException exc) {}
          
          // Drop the task from the history along with any entries that would now repeat their predecessor
          Task lastTask = null;
          // Example: history [A,X,A,B] at index 3, removing X leaves [A,B] with the index at 1,
          // still on B, because both dropped entries were at or before the index.
          int i = 0;
          while (i < _taskHistory.size()) {
            Task historyTask = (Task)_taskHistory.get(i);
            if ((historyTask.equals(task)) || (historyTask.equals(lastTask))) {
              _taskHistory.remove(historyTask);
              
              if (i <= _historyIndex) _historyIndex -= 1;
            }
            else {
              lastTask = historyTask;
              i++;
            }
          }
          setNextTaskButton();
          setPreviousTaskButton();
        }
      };
      SwingUtilities.invokeLater(updateRunnable);
    }
  }
  
  public void unregisterForEvent(int event, MVEventListener listener) {
    _handler.unregisterForEvent(event, listener);
  }
  
  /**
   * Runs on the Swing thread. A frequent task's button is created or re-placed; a task that is no
   * longer frequent loses its button.
   */
  public void updateTask(final Task task)
  {
    if (task.isAccessible()) {
      Runnable updateRunnable = new Runnable() {
        public void run() {
          if (_frequentTasks.contains(task.getId())) {
            MVPButton button;
            // The new button is stored under "toolButton" on the task, so later updates, removal
            // and the popup menu can find it.
            if (task.get("toolButton") == null) {
              button = new MVPButton(task.getIcon(), task.getId())
              {
                public boolean isFocusTraversable()
                {
                  return false;
                }
              };
              button.setToolTipText(task.getTitle());
              
              button.putClientProperty("task", task);
              
              button.setPreferredSize(MarkVisionToolbar.PREFERRED_ICON_BUTTON_SIZE);
              button.setMaximumSize(MarkVisionToolbar.PREFERRED_ICON_BUTTON_SIZE);
              
              // Launch failures are shown as dialogs; invalid-input errors are shown in the label
              // resources' current locale.
              button.addActionListener(new ActionListener()
              {
                public void actionPerformed(ActionEvent event) {
                  try {
                    task.launch();
                  }
                  catch (TaskProvisionException exc) {
                    OptionPaneManager displayer = new OptionPaneManager();
                    displayer.showMessageDialog(exc.getMessage(), exc.getTitle(), 0, exc.getSeverity());
                  }
                  catch (TaskProvisionInvalidInputException exc)
                  {
                    OptionPaneManager displayer = new OptionPaneManager();
                    
                    String langText = exc.getTitle(MarkVisionToolbar._labels.getCurrentLocale());
                    displayer.showMessageDialog(exc.getMessage(MarkVisionToolbar._labels.getCurrentLocale()), langText, 0, exc.getSeverity());
                  }
                  catch (TaskProvisionDeviceMissingException exc) {
                    OptionPaneManager displayer = new OptionPaneManager();
                    displayer.showMessageDialog(exc.getMessage(), exc.getTitle(), 0, exc.getSeverity());
                  }
                }
              });
              task.put("toolButton", button);
            } else {
              button = (MVPButton)task.get("toolButton");
              
              button.setToolTipText(task.getTitle());
              
              // Taken out before reinsertion so its position is worked out again from the current
              // list order.
              remove(button);
            }
            
            // Keep the task buttons in the order of the frequent task list, ahead of the all-tasks panel
            int index = _frequentTasks.indexOf(task.getId());
            int i = _taskOffset;
            while ((i < getComponentCount()) && (getComponent(i) != _allTasksPanel) && (((!(getComponent(i) instanceof MVPButton)) || (index >= _frequentTasks.indexOf(((Task)((MVPButton)getComponent(i)).getClientProperty("task")).getId()))))) {
              i++;
            }
            
            add(button, i);
            
            revalidate();
            repaint();
          }
          else if (task.get("toolButton") != null) {
            remove((MVPButton)task.get("toolButton"));
            revalidate();
            repaint();
            
            // Clearing the property means a later promotion builds a fresh button.
            task.remove("toolButton");
          }
        }
      };
      SwingUtilities.invokeLater(updateRunnable);
    }
  }
  
  /**
   * Moves one entry forward. Past the end, the get throws and the index is restored, so nothing
   * happens. The open event uses this toolbar as its source, so listeners are told but the history
   * is not rewritten.
   */
  protected void activateNextTask() {
    Task nextTask = null;
    try {
      _historyIndex += 1;
      nextTask = (Task)_taskHistory.get(_historyIndex);
    }
    catch (IndexOutOfBoundsException exc) {
      _historyIndex -= 1;
      return;
    }
    eventOccurred(this, nextTask.getId(), MVEventListener.EVENT_OPEN);
    
    _backwardButton.setEnabled(true);
    // After the move the previous entry always exists, so the back button can name it.
    _backwardButton.setToolTipText(_labels.getString("BackToolTip") + ": " + ((Task)_taskHistory.get(_historyIndex - 1)).getTitle());
    
    setNextTaskButton();
  }
  
  /**
   * Mirror of activateNextTask. At index 0 the get(-1) throws, and the index is restored.
   */
  protected void activatePreviousTask() {
    Task previousTask = null;
    try {
      _historyIndex -= 1;
      previousTask = (Task)_taskHistory.get(_historyIndex);
    }
    catch (IndexOutOfBoundsException exc) {
      _historyIndex += 1;
      return;
    }
    eventOccurred(this, previousTask.getId(), MVEventListener.EVENT_OPEN);
    
    setPreviousTaskButton();
    
    _forwardButton.setEnabled(true);
    _forwardButton.setToolTipText(_labels.getString("ForwardToolTip") + ": " + ((Task)_taskHistory.get(_historyIndex + 1)).getTitle());
  }
  
  /**
   * Detaches from the enumerator and the frequent-task observer; a NullPointerException, such as
   * when there is no conduit, is ignored.
   */
  protected void shutDown() {
    _enumerator.removeListener(this);
    try {
      _conduit.removeObserver(_userData, "MarkVision.FrequentTasks", this, new RemoveObserverAdapter());
    }
    catch (NullPointerException exc) {}
  }
  
  protected void onRemoveDevices()
  {
    // Raises EVENT_CUSTOM with info "RemoveDevices" through eventOccurred, so it reaches the
    // handler.
    eventOccurred(this, new String("RemoveDevices"), MVEventListener.EVENT_CUSTOM);
  }
  
  private void setNextTaskButton()
  {
    // Enabled only when at least one entry follows the current one. Example: size 3 and index 1
    // give 3 − 1 = 2 > 1, and the tooltip names entry 2.
    _forwardButton.setEnabled(_taskHistory.size() - _historyIndex > 1);
    _forwardButton.setToolTipText(_labels.getString("Forward") + (_taskHistory.size() - _historyIndex > 1 ? new StringBuilder().append(": ").append(((Task)_taskHistory.get(_historyIndex + 1)).getTitle()).toString() : ""));
  }
  
  private void setPreviousTaskButton()
  {
    // Enabled only when a current entry has one before it; the tooltip then names that entry.
    _backwardButton.setEnabled(_historyIndex > 0);
    _backwardButton.setToolTipText(_labels.getString("Backward") + (_historyIndex > 0 ? new StringBuilder().append(": ").append(((Task)_taskHistory.get(_historyIndex - 1)).getTitle()).toString() : ""));
  }
  
  /**
   * Fixed buttons are added before the remove check and task loading, so the component indexes
   * counted by _taskOffset hold.
   */
  protected MarkVisionToolbar(final OutputConduit conduit)
  {
    _conduit = conduit;
    
    WrappedFlowLayout layout = new WrappedFlowLayout(0, 0, 0);
    
    setLayout(layout);
    
    setFloatable(false);
    setBorderPainted(false);
    
    _enumerator = TaskEnumerator.getInstance(_conduit);
    
    PopupMenuManager.setProvider("deviceFactory", this);
    
    _backwardButton = new MVPButton(BACKWARD_ICON, "Backward")
    {
      public boolean isFocusTraversable()
      {
        return false;
      }
    };
    _backwardButton.setPreferredSize(PREFERRED_ICON_BUTTON_SIZE);
    _backwardButton.setMaximumSize(PREFERRED_ICON_BUTTON_SIZE);
    _backwardButton.setEnabled(false);
    _backwardButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt) {
        activatePreviousTask();
      }
    });
    // Alt+Left acts anywhere in the focused window, and fires on key release because the last
    // argument is true.
    getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.ALT_MASK, true), "goBackKey");
    
    getActionMap().put("goBackKey", new AbstractAction("goBackKey")
    {
      public void actionPerformed(ActionEvent evt) {
        activatePreviousTask();
      }
    });
    add(_backwardButton);
    
    _forwardButton = new MVPButton(FORWARD_ICON, "Forward")
    {
      public boolean isFocusTraversable()
      {
        return false;
      }
    };
    _forwardButton.setPreferredSize(PREFERRED_ICON_BUTTON_SIZE);
    _forwardButton.setMaximumSize(PREFERRED_ICON_BUTTON_SIZE);
    _forwardButton.setEnabled(false);
    _forwardButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt) {
        activateNextTask();
      }
    });
    getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.ALT_MASK, true), "goForwardKey");
    
    getActionMap().put("goForwardKey", new AbstractAction("goForwardKey")
    {
      public void actionPerformed(ActionEvent evt) {
        activateNextTask();
      }
    });
    add(_forwardButton);
    
    addSeparator();
    
    // The remove button needs the RemoveDevicesAdvanced privilege, held by the user or by the user's first group;
    // it is also shown when the current user rule fails
    boolean hasRemoveDrivers = false;
    try {
      // Checks the RemoveDevicesAdvanced privilege on the user first, then only on the first group
      // returned by getGroups. A RuleException from GetCurrentUser counts as granted, while an
      // OutputConduitException leaves the flag false.
      String usr = _conduit.callRule("GetCurrentUser").stringValue();
      try {
        _conduit.callMethod(usr, "getPrivilege", new ListElem().add("RemoveDevicesAdvanced"));
        hasRemoveDrivers = true;
      }
      catch (MethodException me) {
        Element groups_Actual = _conduit.callMethod(usr, "getGroups");
        if (groups_Actual.getNumChildren() > 0) {
          String grp = groups_Actual.getChild(0).stringValue();
          try {
            _conduit.callMethod(grp, "getPrivilege", new ListElem().add("RemoveDevicesAdvanced"));
            hasRemoveDrivers = true;
          }
          catch (MethodException groupExc) {
            hasRemoveDrivers = false;
          }
        }
        else
        {
          hasRemoveDrivers = false;
        }
      }
    }
    catch (RuleException re) {
      hasRemoveDrivers = true;
    }
    catch (OutputConduitException e1) {}
    if (hasRemoveDrivers) {
      _removeButton = new MVPButton(REMOVE_ICON, "Remove")
      {
        public boolean isFocusTraversable()
        {
          return false;
        }
      };
      _removeButton.setPreferredSize(PREFERRED_ICON_BUTTON_SIZE);
      _removeButton.setMaximumSize(PREFERRED_ICON_BUTTON_SIZE);
      _removeButton.setEnabled(false);
      _removeButton.setToolTipText(_labels.getString("RemoveSelectedBlurb"));
      _removeButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent evt) {
          onRemoveDevices();
        }
      });
      add(_removeButton);
      
      addSeparator();
      
      // Takes in the remove button and its separator, giving 5.
      _taskOffset += 2;
    }
    
    // Tasks added here get no button yet, since _frequentTasks is still empty. The stored
    // frequent-task list then arrives through event(), and the observer carries later changes.
    conduit.post(new Runnable()
    {
      public void run() {
        _enumerator.addListener(MarkVisionToolbar.this);
        for (Enumeration taskEnum = _enumerator.getTasks().elements(); taskEnum.hasMoreElements(); ) {
          Task task = (Task)taskEnum.nextElement();
          addTask(task);
        }
        try {
          _userData = conduit.callRule("GetPersistentData", new ListElem().add("user")).stringValue();
          
          conduit.addObserver(_userData, "MarkVision.FrequentTasks", MarkVisionToolbar.this);
          
          try {
            event(_userData, "MarkVision.FrequentTasks", conduit.callMethod(_userData, "getData", new ListElem().add("MarkVision").add("FrequentTasks")));
          }
          catch (MethodException exc) {
            // No stored frequent tasks yet: store the configured defaults
            ListElem tasks = new ListElem();
            try {
              ConfigResource configResources = ConfigResourceManager.getConfigResource("MarkVision");
              for (Enumeration keys = configResources.getKeys("DefaultFrequentTasks"); keys.hasMoreElements(); ) {
                tasks.add(keys.nextElement());
              }
            }
            catch (MissingResourceException exc2) {}
            
            conduit.callMethod(_userData, "putData", new ListElem().add("MarkVision").add("FrequentTasks").add(tasks), new MethodAdapter());
          }
        }
        catch (OutputConduitException exc)
        {
          // Any conduit failure during startup disables the whole toolbar, on the Swing thread.
          Runnable invokeRunnable = new Runnable()
          {
            public void run() {
              setEnabled(false);
            }
          };
          SwingUtilities.invokeLater(invokeRunnable);
        }
      }
    });
  }
  
  static
  {
    try
    {
      BACKWARD_ICON = new ImageIcon(ImageLoader.getImage("/graphics/backward.gif"));
      FORWARD_ICON = new ImageIcon(ImageLoader.getImage("/graphics/forward.gif"));
      REMOVE_ICON = new ImageIcon(ImageLoader.getImage("/graphics/removeseldev.gif"));
    }
    catch (IOException exc)
    {
      System.err.println("Error loading MarkVisionToolbar icons: " + exc.getMessage());
    }
  }

  /**
   * The event's children are the ids of the user's frequent tasks, in order. updateTask queues its
   * own work, so AllTasksListSetup runs first and the panel is already in place when the buttons
   * are positioned ahead of it.
   */
  static class FrequentTasksUpdate
    implements Runnable
  {
    final MarkVisionToolbar toolbar;
    private final Element event;

    public void run()
    {
      // The element holds the ids of the user's frequent tasks
      toolbar._frequentTasks.clear();
      for (int i = 0; i < event.getNumChildren(); i++) {
        toolbar._frequentTasks.add(event.getChild(i).stringValue());
      }

      for (Enumeration tasks = toolbar._enumerator.getTasks().elements(); tasks.hasMoreElements(); ) {
        toolbar.updateTask((Task)tasks.nextElement());
      }

      if (toolbar._allTasksList == null) {
        new AllTasksListSetup(this).run();
      }
    }

    FrequentTasksUpdate(MarkVisionToolbar toolbar, Element event)
    {
      this.toolbar = toolbar;
      this.event = event;
    }
  }

  /**
   * Links the list and the toolbar both ways for open events: opens chosen in the list enter the
   * toolbar's history, and the toolbar's handler passes opens on to the list.
   */
  static class AllTasksListSetup
    implements Runnable
  {
    private final MarkVisionToolbar toolbar;

    public void run()
    {
      toolbar._allTasksList = toolbar._conduit.requestVisualProxy("markvision.MarkVisionTaskList");
      toolbar._allTasksList.registerForEvent(MVEventListener.EVENT_OPEN, toolbar);
      toolbar.registerForEvent(MVEventListener.EVENT_OPEN, toolbar._allTasksList);

      toolbar._allTasksPanel = new JPanel();
      toolbar._allTasksPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 2));
      toolbar._allTasksPanel.add((Component)toolbar._allTasksList);

      toolbar.add(toolbar._allTasksPanel);

      toolbar.revalidate();
      toolbar.repaint();
    }

    AllTasksListSetup(FrequentTasksUpdate frequentTasksUpdate)
    {
      this.toolbar = frequentTasksUpdate.toolbar;
    }
  }
}
