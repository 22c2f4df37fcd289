/*
 * Edits one stored custom view: a named layout of task components placed on a scrollable canvas,
 * plus whether the view appears in the user's frequent-task list. initialize resolves the global
 * and user persistent-data objects through the conduit, observes them, and feeds their current
 * contents to event, which rebuilds the name field, the canvas and the checkbox on the Swing
 * thread. Edits to the name, moves or resizes of components and checkbox clicks all go through
 * actionPerformed, which enables Undo and, when the view is valid, Apply. Apply runs synchronize,
 * which posts work to the conduit that allocates a storage key for a new view; onSynchronize then
 * writes the view and the frequent list back, and Undo reloads through refresh.
 */
package com.dranotia.markvision.tasks.customview;

import com.dranotia.clientui.AddObserverException;
import com.dranotia.clientui.EventListener;
import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.RemoveObserverAdapter;
import com.dranotia.clientui.RuleException;
import com.dranotia.clientui.SynchronizationListener;
import com.dranotia.clientui.SynchronizationMonitor;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.markvision.taskprovision.Task;
import com.dranotia.markvision.taskprovision.TaskEnumerator;
import com.dranotia.markvision.taskprovision.TaskListener;
import com.dranotia.util.ConfigResource;
import com.dranotia.util.ConfigResourceManager;
import com.dranotia.util.ImageLoader;
import com.dranotia.util.ScrollablePanel;
import com.dranotia.util.SortedListModel;

import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.MapElem;
import core.NullElem;
import core.StringElem;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class CustomViewPanel extends MVPanel implements
EventListener, ComponentListener, DocumentListener, ActionListener, TaskListener {
  /**
   * Loaded once by the static block below; if loading fails they stay null and the buttons are
   * built with no icon.
   */
  static ImageIcon _newIcon = null;
  static ImageIcon _deleteIcon = null;
  static ImageIcon _deleteAllIcon = null;

  static ConfigResource _res = ConfigResourceManager.getConfigResource("MarkVision");

  static Dimension ICONBUTTON_SIZE = new Dimension(28, 25);

  static {
    try {
      _newIcon = new ImageIcon(ImageLoader.getImage("/graphics/newcustomview.gif"));
      _deleteIcon = new ImageIcon(ImageLoader.getImage("/graphics/deletecustomview.gif"));
      _deleteAllIcon = new ImageIcon(ImageLoader.getImage("/graphics/deleteallcustomview.gif"));
    } catch (IOException e) {
      System.err.println("Error loading CustomViewPanel images: " + e.getMessage());
    }
  }

  /**
   * Object ids returned by the GetPersistentData rule for "global" and "user"; they are null until
   * initialize first runs, and the catches in shutDown cover that case.
   */
  String _globalData;
  String _userData;
  /**
   * Either "NewView" or the key suffix under "MarkVision.CustomViews."; for a copy it names the
   * source view until synchronize replaces it with a fresh key.
   */
  String _view;

  JTextField _name = new JTextField(12);
  JList _tasks = new JList(new SortedListModel());
  JPopupMenu _menu = new JPopupMenu();
  /**
   * Maps each listed task title to its task id; a later task with the same title overwrites the id
   * for that title.
   */
  Hashtable _taskNames = new Hashtable(20);
  ScrollablePanel _panel = new ScrollablePanel(false, false);
  JScrollPane _scrollPane = new JScrollPane(_panel);
  /**
   * Count of selected view components, kept by the mouse handlers and reset to 0 whenever the
   * canvas is rebuilt or cleared.
   */
  int _selected = 0;

  JButton _newButton;
  JButton _deleteButton;
  JButton _deleteAllButton;
  JButton _undoButton;
  JButton _applyButton;

  /**
   * Cascade offset for newly added components, stepping 10, 20, ... 90 and then wrapping to 10.
   */
  int _offset = 10;
  MouseAdapter _adapter;
  MouseAdapter _componentAdapter;
  JCheckBox _setOnFrequent;

  TaskEnumerator _enumerator = null;
  /**
   * Cached copy of the user's FrequentTasks list of view keys, refreshed by event and rewritten in
   * full by onSynchronize.
   */
  Vector         _frequentTasks = new Vector(10, 2);
  /**
   * True for "NewView" and "CopyOf..." modes until synchronize has allocated a key for the view.
   */
  boolean        _newView;

  /**
   * Common change handler for the checkbox, name edits and component moves; a view can be applied
   * only when it has a non-blank name and at least one component, and 2 or 3 is reported to
   * listeners accordingly.
   */
  public void actionPerformed(ActionEvent e) {
    boolean enabled = (_name.getText().trim().length() > 0) && (_panel.getComponentCount() > 0);
    _applyButton.setEnabled(enabled);
    _undoButton.setEnabled(true);

    eventOccurred(this, new String(), (enabled ? 2 : 3));
  }

  /**
   * Only accessible tasks that have "Tasks.<id>.customview" keys in the MarkVision config are
   * offered; getKeys throws MissingResourceException for the others, which skips them.
   */
  public void addTask(Task task) {
    if (task.isAccessible()) {
      try {
        _res.getKeys(new StringBuffer().append("Tasks.").append(task.getId()).append(".customview").toString());

        final String display = task.getTitle();
        _taskNames.put(display, task.getId());

        // The list model is changed on the Swing thread because addTask is also called from the
        // task enumerator's notifications.
        SwingUtilities.invokeLater(new Runnable() {
              public void run() {
                ((SortedListModel)_tasks.getModel()).addItem(display);
              }
            });
      } catch (MissingResourceException e) {
      }
    }
  }

  public void changedUpdate(DocumentEvent e) {
    actionPerformed(null);
  }

  public void componentHidden(ComponentEvent e) {
  }

  /**
   * Dragging or resizing a component on the canvas counts as an edit; componentResized forwards
   * here too.
   */
  public void componentMoved(ComponentEvent e) {
    actionPerformed(null);
  }

  public void componentResized(ComponentEvent e) {
    componentMoved(e);
  }

  public void componentShown(ComponentEvent e) {
  }

  /**
   * Handles data for both observed objects: the user data yields the frequent-task list, a
   * non-null view element rebuilds the editor, and a NullElem means the view was removed, which
   * closes the panel.
   */
  public void event(String observed, String urn, final Element data) {
    if (observed.equals(_userData)) {
      _frequentTasks.removeAllElements();
      ElementIterator it = data.iterator();

      while (it.hasNext()) {
        _frequentTasks.addElement(it.next().stringValue());
      }

      // The panel's action listener is detached around setSelected so loading the stored state is
      // kept apart from user clicks on the checkbox.
      SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              _setOnFrequent.removeActionListener(CustomViewPanel.this);
              _setOnFrequent.setSelected(_frequentTasks.contains(_view));
              _setOnFrequent.addActionListener(CustomViewPanel.this);
            }
          });
    } else if (!(data instanceof NullElem)) {
      // Components are built from the "tasks" list off the Swing thread and handed to it in this
      // vector, each already wired to the selection adapter and to componentMoved.
      final Vector components = new Vector(5, 5);

      {
        ElementIterator it = data.getChild("tasks").iterator();

        while (it.hasNext()) {
          ViewComponent comp = new ViewComponent((MapElem)it.next());
          comp.addMouseListener(_componentAdapter);
          comp.addComponentListener(this);
          components.addElement(comp);
        }
      }

      SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              // setText fires document events, so the listener is removed first; otherwise loading
              // a view would enable Undo and Apply as if the user had typed.
              _name.getDocument().removeDocumentListener(CustomViewPanel.this);
              _name.setText(data.getChild("name").stringValue());
              _name.getDocument().addDocumentListener(CustomViewPanel.this);
              _name.revalidate();
              _name.repaint();

              _setOnFrequent.setEnabled(true);

              // Old components lose the panel as component listener before removal so their later
              // events no longer mark the view as changed.
              for (int i = 0; i < _panel.getComponentCount(); i++) {
                ((ViewComponent)_panel.getComponent(i)).removeComponentListener(CustomViewPanel.this);
              }

              _panel.removeAll();

              for (Enumeration e = components.elements(); e.hasMoreElements();) {
                _panel.add(((ViewComponent)e.nextElement()));
              }

              _panel.revalidate();
              _panel.repaint();

              _selected = 0;
              // setEnabled also turns Undo and Apply off, so a freshly loaded view starts
              // unmodified.
              setEnabled(true);
            }
          });
    } else {
      shutDown();
    }
  }

  public String getTitle() {
    return _name.getText();
  }

  /**
   * Each lookup runs only while its field is still null, so refresh can call this again to reload
   * the view without adding duplicate observers or enumerator listeners.
   */
  public void initialize() {
    try {
      if (_userData == null) {
        _userData = _conduit.callRule("GetPersistentData", new ListElem().add("user")).stringValue();
        _conduit.addObserver(_userData, "MarkVision.FrequentTasks", this);

        try {
          // The current FrequentTasks value is pushed through event; a MethodException here, for
          // example when nothing is stored yet, leaves the list empty.
          event(_userData, "MarkVision.FrequentTasks",
            _conduit.callMethod(_userData, "getData", new ListElem().add("MarkVision").add("FrequentTasks")));
        } catch (MethodException e) {
        }
      }

      if (_globalData == null) {
        _globalData = _conduit.callRule("GetPersistentData", new ListElem().add("global")).stringValue();

        // If not a new view, then add ourself as an observer
        if (!_newView)
          _conduit.addObserver(_globalData, "MarkVision.CustomViews." + _view, this);
      }

      if (_newView) {
        // A blank new view gets a generated unique name and an empty task list; passing null as
        // urn still takes the view branch of event because observed is the global data id.
        if (_view.equals("NewView")) {
          MapElem view = new MapElem();

          view.addChild("name", new StringElem(getUniqueName()));
          view.addChild("tasks", new ListElem());

          event(_globalData, null, view);
        } else {
          // A copy loads the source view and renames it with the "CopyOfX" label pattern before
          // showing it.
          Element view = _conduit.callMethod(_globalData, "getData",
            new ListElem().add("MarkVision").add("CustomViews." + _view));

          view.setChild("name", new StringElem(MessageFormat.format(VisualProxy._labels.getString("CopyOfX"),
                new Object[] {view.getChild("name").stringValue()})));

          event(_globalData, "MarkVision.CustomViews." + _view, view);
        }

        // Queued after the Swing work that event queued, so the Apply state is computed from the
        // loaded name and components before completion is reported.
        SwingUtilities.invokeLater(new Runnable() {
              public void run() {
                actionPerformed(null);
                eventOccurred(CustomViewPanel.this, new String(), MVEventListener.EVENT_COMPLETE);
              }
            });
      } else {
        event(_globalData, "MarkVision.CustomViews." + _view,
          _conduit.callMethod(_globalData, "getData",
            new ListElem().add("MarkVision").add("CustomViews." + _view)));
      }

      // The enumerator is hooked up once; its current tasks are added directly and later ones
      // arrive through addTask.
      if (_enumerator == null) {
        _enumerator = TaskEnumerator.getInstance(_conduit);
        _enumerator.addListener(this);

        for (Enumeration e = _enumerator.getTasks().elements(); e.hasMoreElements();) {
          addTask((Task)e.nextElement());
        }
      }

      SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              _name.selectAll();
              _name.requestFocus();
            }
          });
    } catch (OutputConduitException e) {
      // Any conduit failure while loading leaves the whole panel disabled.
      SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              setEnabled(false);
            }
          });
    }
  }

  public void insertUpdate(DocumentEvent e) {
    changedUpdate(e);
  }

  /**
   * Undo or Cancel: a new view reports 1 to listeners instead of reloading, while a stored view is
   * reloaded by rerunning initialize through the conduit.
   */
  public void refresh() {
    eventOccurred(this, new String(), 3);
    setEnabled(false);

    if (_newView) {
      eventOccurred(this, new String(), 1);
    } else {
      _conduit.post(new Runnable() {
            public void run() {
              initialize();
            }
          });

      _setOnFrequent.setSelected(_frequentTasks.contains(_view));
    }
  }

  /**
   * Closes the panel when the task whose id matches this view's key is removed.
   */
  public void removeTask(Task task) {
    if (task.getId().equals(_view))
      shutDown();
  }

  public void removeUpdate(DocumentEvent e) {
    changedUpdate(e);
  }

  /**
   * Besides enabling, this resets the edit state: Undo and Apply are always turned off, and Delete
   * needs a selection.
   */
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);

    _name.setEnabled(enabled);
    _newButton.setEnabled(enabled);
    _deleteButton.setEnabled(enabled && _selected > 0);

    if (_panel.getComponentCount() != 0)
      _deleteAllButton.setEnabled(true);
    else
      _deleteAllButton.setEnabled(false);

    _undoButton.setEnabled(false);
    _applyButton.setEnabled(false);

    for (int i = 0; i < _panel.getComponentCount(); i++) {
      _panel.getComponent(i).setEnabled(enabled);
    }
  }

  /**
   * Each NullPointerException is ignored so shutdown still completes when initialize never got far
   * enough to set a field, such as _enumerator.
   */
  public void shutDown() {
    super.shutDown();

    RemoveObserverAdapter adapter = new RemoveObserverAdapter();

     // Remove ourself as an observer if we're not a new view 
    if (_newView)
      ; // do nothing
    else
      try {
        _conduit.removeObserver(_globalData, "MarkVision.CustomViews." + _view, this, adapter);
      } catch (NullPointerException e) {
      }

    try {
      _conduit.removeObserver(_userData, "MarkVision.FrequentTasks", this, adapter);
    } catch (NullPointerException e) {
    }

    try {
      _enumerator.removeListener(this);
    } catch (NullPointerException e) {
    }
  }

  /**
   * The monitor carries start, finish and error messages, each labelled with the view name as it
   * stands when Apply is pressed.
   */
  public void synchronize(SynchronizationListener listener) {
    final SynchronizationMonitor monitor = new SynchronizationMonitor(this, listener,
      new StringBuffer().append(VisualProxy._labels.getString("ApplyingCustomViewChanges")).append(": ")
      .append(_name.getText()).toString(),
      new StringBuffer().append(VisualProxy._labels.getString("FinishedApplyingCustomViewChanges"))
      .append(": ").append(_name.getText()).toString(),
      new StringBuffer().append(VisualProxy._labels.getString("ErrorApplyingCustomViewChanges"))
      .append(": ").append(_name.getText()).toString());

    _conduit.post(new Runnable() {
          public void run() {
            // A new view first needs a storage key: getUniqueReference allocates it and _newView
            // is cleared so later saves overwrite that key.
            if (_newView) {
              try {
                monitor.incrementCalls();
                _view = getUniqueReference();
                _newView = false;
                eventOccurred(this, _view, 1);

                // Observing the new key lets later changes made elsewhere reach this panel;
                // failing to observe disables it.
                try {
                  _conduit.addObserver(_globalData, "MarkVision.CustomViews." + _view,
                    CustomViewPanel.this);
                } catch (AddObserverException e) {
                  SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                          setEnabled(false);
                        }
                      });
                }

                try {
                  // Grants the current user a privilege on the new view key with an empty map; a
                  // RuleException is ignored and the save goes on.
                  _conduit.callMethod(_conduit.callRule("GetCurrentUser").stringValue(),
                    "addPrivilege", new ListElem().add(_view).add(new MapElem()));
                } catch (RuleException e) {
                }

                // Once saved, the view is no longer new, so the Cancel button becomes Undo; the
                // save itself is posted back to the conduit from there.
                SwingUtilities.invokeLater(new Runnable() {
                      public void run() {
                        _undoButton.setText(VisualProxy._labels.getString("Undo"));

                        _conduit.post(new Runnable() {
                              public void run() {
                                onSynchronize(monitor);
                              }
                            });
                      }
                    });
              } catch (MethodException e) {
                // If no key could be allocated, the failure is reported and the monitor closed,
                // and nothing is written.
                monitor.methodFailed(e);
                monitor.finalCall();
              }
            } else {
              monitor.incrementCalls();
              onSynchronize(monitor);
            }
          }
        });

    // Runs right after posting, before the save has finished.
    eventOccurred(this, new String(), 3);
  }

  public void updateTask(Task task) {
  }

  /**
   * Shows the task list popup just below the New button and focuses the list so keys work at once.
   */
  protected void onNew() {
    Point pos = _newButton.getLocation();
    _menu.show(_newButton.getParent(), pos.x, pos.y + _newButton.getHeight());
    _tasks.requestFocus();
  }

  /**
   * Selected components are collected first and removed afterwards, because removing inside the
   * index loop would shift the remaining indices and skip components.
   */
  protected void onDelete() {
    Vector toRemove = new Vector(_panel.getComponentCount(), 1);

    for (int i = 0; i < _panel.getComponentCount(); i++) {
      ViewComponent comp = (ViewComponent)_panel.getComponent(i);

      if (comp.isSelected()) {
        comp.removeComponentListener(this);
        toRemove.addElement(comp);
      }
    }

    for (Enumeration e = toRemove.elements(); e.hasMoreElements();) {
      _panel.remove((ViewComponent)e.nextElement());
    }

    _panel.revalidate();
    _panel.repaint();

    _selected = 0;
    _deleteButton.setEnabled(false);
    _deleteAllButton.setEnabled(_panel.getComponentCount() > 0);
    actionPerformed(null);
  }

  /**
   * Listeners are detached before removeAll so removed components no longer mark the view as
   * changed.
   */
  protected void onDeleteAll() {
    for (int i = 0; i < _panel.getComponentCount(); i++) {
      ((ViewComponent)_panel.getComponent(i)).removeComponentListener(this);
    }

    _panel.removeAll();
    _panel.revalidate();
    _panel.repaint();

    _selected = 0;
    _deleteButton.setEnabled(false);
    _deleteAllButton.setEnabled(false);
    actionPerformed(null);
  }

  /**
   * Writes the view under "CustomViews.<key>" and the updated frequent list; both putData calls
   * share the monitor, and finalCall closes it after both are issued.
   */
  protected void onSynchronize(SynchronizationMonitor monitor) {
    String name = _name.getText();

    try {
      // If the stored views cannot be read, the typed name is saved unchanged.
      Element view = _conduit.callMethod(_globalData, "getData", new ListElem().add("MarkVision").add("CustomViews"));
      String originalName = _name.getText();

      // Append " (n)" to the name until no other view uses it
      boolean unique = false;
      int     count  = 2;

      // Worked case: typing "Printers" while other views are named "Printers" and "Printers (2)"
      // tries "Printers (2)" and then "Printers (3)", which is saved.
      while (!unique) {
        unique = true;

        Enumeration names = view.getChildNames();

        while (names.hasMoreElements() && unique) {
          String n = (String)names.nextElement();

          // The view's own stored entry is skipped so saving without renaming does not rename it.
          if (!_newView && n.equals(_view))
            continue;

          unique = !name.equals(view.getChild(n).getChild("name").stringValue());
        }

        if (!unique)
          name = new StringBuffer().append(originalName).append(" (").append(count).append(")").toString();

        count++;
      }
    } catch (MethodException e) {
    }

    MapElem view = new MapElem();
    view.addChild("name", new StringElem(name));

    ListElem comps = new ListElem();

    for (int i = 0; i < _panel.getComponentCount(); i++) {
      ViewComponent comp = (ViewComponent)_panel.getComponent(i);
      // Each component appends its own saved form, so the task list keeps the canvas's component
      // order.
      comp.save(comps);
    }

    view.addChild("tasks", comps);

    monitor.incrementCalls();

    _conduit.callMethod(_globalData, "putData", new ListElem().add("MarkVision")
      .add("CustomViews." + _view).add(view), monitor);
    ListElem frequent = new ListElem();

    // The view key is added to or removed from the cached list to match the checkbox, then the
    // whole list is written back.
    if (_setOnFrequent.isSelected()) {
      if (!_frequentTasks.contains(_view))
        _frequentTasks.addElement(_view);
    } else if (_frequentTasks.contains(_view)) {
      _frequentTasks.removeElement(_view);
    }

    for (Enumeration e = _frequentTasks.elements(); e.hasMoreElements();) {
      frequent.add(e.nextElement());
    }

    _conduit.callMethod(_userData, "putData", new ListElem().add("MarkVision")
      .add("FrequentTasks").add(frequent), monitor);

    monitor.finalCall();
  }

  /**
   * Adds a component for the task chosen in the popup, at the visible corner of the canvas rounded
   * to a multiple of 10 plus the cascade offset.
   */
  protected void onTaskSelection() {
    _menu.setVisible(false);
    selectNone();

    ViewComponent comp = new ViewComponent((String)_taskNames.get((String)_tasks.getSelectedValue()));

    Point pos = ((JViewport)_panel.getParent()).getViewPosition();
    // Rounds to the nearest 10, e.g. a view position of (123, 47) becomes (120, 50), and with
    // offset 10 the component lands at (130, 60).
    pos.x = ((pos.x + 5) / 10) * 10;
    pos.y = ((pos.y + 5) / 10) * 10;

    comp.setLocation(pos.x + _offset, pos.y + _offset);
    _offset += 10;

    if (_offset == 100)
      _offset = 10;

    comp.addMouseListener(_componentAdapter);
    comp.addComponentListener(this);

    // Index 0 is painted on top in Swing, so the newest component appears above the others.
    _panel.add(comp, 0);
    _panel.revalidate();
    _panel.repaint();

    // Leaves only the new component selected, so _selected ends at 1.
    selectNone();
    comp.setSelected(true);
    _selected++;

    _deleteButton.setEnabled(true);
    _deleteAllButton.setEnabled(true);
    actionPerformed(null);
  }

  protected void selectNone() {
    for (int i = 0; i < _panel.getComponentCount(); i++) {
      ViewComponent comp = (ViewComponent)_panel.getComponent(i);
      comp.setSelected(false);
    }

    _selected = 0;
    _deleteButton.setEnabled(false);
  }

  /**
   * Tries the "CustomViewX" label pattern with 1, 2, 3, ... until no stored view has that name;
   * the loop ends because the stored views are finite, and a read failure falls back to 1.
   */
  private String getUniqueName() {
    String name = VisualProxy._labels.getString("CustomViewX");

    try {
      Element views = _conduit.callMethod(_globalData, "getData",
        new ListElem().add("MarkVision").add("CustomViews"));

      for (int i = 1; ; i++) {
        String view = MessageFormat.format(name, new Object[] {String.valueOf(i)});

        boolean available = true;

        for (Enumeration e = views.getChildNames(); e.hasMoreElements() && available;) {
          available = !view.equals(views.getChild((String)e.nextElement()).getChild("name").stringValue());
        }

        if (available) {
          name = view;
          break;
        }
      }
    } catch (MethodException e) {
      name = MessageFormat.format(name, new Object[] {String.valueOf(1)});
    }

    return name;
  }

  /**
   * Allocates a key from the stored NextCustomViewIndex counter, starting at 1 when it cannot be
   * read: a stored 4 returns "CustomView4" and stores 5; a failed write propagates.
   */
  final String getUniqueReference() throws MethodException {
    int count;

    try {
      count = _conduit.callMethod(_globalData, "getData",
        new ListElem().add("MarkVision").add("NextCustomViewIndex")).intValue();
    } catch (MethodException e) {
      count = 1;
    }

    _conduit.callMethod(_globalData, "putData", new ListElem().add("MarkVision")
      .add("NextCustomViewIndex").add(count + 1));

    return new StringBuffer("CustomView").append(count).toString();
  }

  public CustomViewPanel(OutputConduit conduit, Hashtable args) {
    // The "Target" argument is a view key, "NewView", or "CopyOf" followed by the key of the view
    // to copy.
    this(conduit, (String)args.get("Target"));
  }

  public CustomViewPanel(OutputConduit conduit) {
    this(conduit, "NewView");
  }

  private CustomViewPanel(OutputConduit conduit, String mode) {
    super(conduit);

    final String copyOf = "CopyOf";

    _view = mode;
    // For example "CopyOfCustomView3" gives a new view whose _view is "CustomView3", the source
    // loaded by initialize.
    _newView = _view.equals("NewView") || _view.startsWith(copyOf);

    if (_view.startsWith(copyOf))
      _view = _view.substring(copyOf.length());

    setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));

    setLayout(new BorderLayout(5, 5));

    // Name, New Component, Delete Selected, and "Frequent Task" components
    JPanel header = new JPanel();
    header.setLayout(new GridBagLayout());

    GridBagConstraints hcs = new GridBagConstraints();
    hcs.weightx = 1.0;

    JPanel left = new JPanel();
    left.setLayout(new BoxLayout(left, BoxLayout.X_AXIS));

    left.add(new JLabel(VisualProxy._labels.getString("Name")));

    _name.getDocument().addDocumentListener(this);
    _name.setMinimumSize(new Dimension(45, 10));
    _name.getAccessibleContext().setAccessibleName("NameTextField");
    // Stays disabled until event has loaded a view and setEnabled(true) runs.
    _name.setEnabled(false);

    left.add(new JLabel("  "));
    left.add(_name);

    _newButton = new JButton(_newIcon);
    _newButton.getAccessibleContext().setAccessibleName("New");
    _newButton.setToolTipText(VisualProxy._labels.getString("NewComponent"));
    _newButton.setPreferredSize(ICONBUTTON_SIZE);
    _newButton.setMinimumSize(ICONBUTTON_SIZE);
    _newButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onNew();
      }
    });

    left.add(new JLabel("   "));
    left.add(_newButton);

    _deleteButton = new JButton(_deleteIcon);
    _deleteButton.getAccessibleContext().setAccessibleName("DeleteSelected");
    _deleteButton.setToolTipText(VisualProxy._labels.getString("DeleteSelected"));
    _deleteButton.setPreferredSize(ICONBUTTON_SIZE);
    _deleteButton.setMinimumSize(ICONBUTTON_SIZE);
    _deleteButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onDelete();
      }
    });
    _deleteButton.setEnabled(false);

    left.add(new JLabel(" "));
    left.add(_deleteButton);

    _deleteAllButton = new JButton(_deleteAllIcon);
    _deleteAllButton.getAccessibleContext().setAccessibleName("DeleteAll");
    _deleteAllButton.setToolTipText(VisualProxy._labels.getString("DeleteAll"));
    _deleteAllButton.setPreferredSize(ICONBUTTON_SIZE);
    _deleteAllButton.setMinimumSize(ICONBUTTON_SIZE);
    _deleteAllButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onDeleteAll();
      }
    });
    _deleteAllButton.setEnabled(false);

    left.add(new JLabel(" "));
    left.add(_deleteAllButton);

    hcs.gridx = 0;
    hcs.gridy = 0;
    hcs.weighty = 0.0;
    hcs.anchor = GridBagConstraints.NORTHWEST;

    header.add(left, hcs);

    _setOnFrequent = new JCheckBox(VisualProxy._labels.getString("FrequentTask"));
    _setOnFrequent.addActionListener(this);
    hcs.gridx = 1;
    hcs.anchor = GridBagConstraints.EAST;

    header.add(_setOnFrequent, hcs);
    add(header, BorderLayout.NORTH);

    _panel.setLayout(new CustomViewLayout());

    // A press on empty canvas or on the scroll pane clears the selection.
    _adapter = new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        if (isEnabled()) {
          selectNone();
        }
      }
    };

    _panel.addMouseListener(_adapter);

    _scrollPane.setBorder(BorderFactory.createLoweredBevelBorder());
    _scrollPane.addMouseListener(_adapter);
    // the area where pages are placed has room for them before any is placed (the task's frame is
    // packed to it)
    _scrollPane.setPreferredSize(new Dimension(600, 400));

    add(_scrollPane, BorderLayout.CENTER);

    // A plain press selects only the pressed component; Ctrl-press toggles it and adjusts the
    // count by one in either direction.
    _componentAdapter = new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        if (isEnabled()) {
          ViewComponent comp = (ViewComponent)e.getSource();

          if (!e.isControlDown())
            selectNone();

          boolean select = (e.isControlDown() ? !comp.isSelected() : true);
          comp.setSelected(select);

          _selected += (select ? 1 : -1);

          _deleteButton.setEnabled(_selected > 0);
        }
      }
    };

    // Undo and Apply button panel
    JPanel footer = new JPanel();
    footer.setLayout(new FlowLayout(FlowLayout.RIGHT));

    // A new view has nothing stored to go back to, so the same button is labelled Cancel until the
    // first save.
    _undoButton = new JButton(VisualProxy._labels.getString(_newView ? "Cancel" : "Undo"));
    _undoButton.setEnabled(false);
    _undoButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        refresh();
      }
    });

    footer.add(_undoButton);

    _applyButton = new JButton(VisualProxy._labels.getString("Apply"));
    _applyButton.setEnabled(false);
    _applyButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        synchronize();
      }
    });

    footer.add(_applyButton);

    add(footer, BorderLayout.SOUTH);

    _tasks.getAccessibleContext().setAccessibleName("TaskList");
    _tasks.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    MouseAdapter popupAdapter = new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        if (_tasks.isEnabled() && !e.isPopupTrigger() && e.getClickCount() == 2)
          onTaskSelection();
      }

      // Dragging above the list moves the selection to one before the first visible row, otherwise
      // to one after it; with no visible row both cases select index 0.
      public void mouseDragged(MouseEvent e) {
        int y = e.getPoint().y;

        int i = _tasks.getFirstVisibleIndex();

        if (i < 0) {
          if (y < 0)
            i = Math.max(i - 1, 0);
          else
            i += 1;
        } else if (y < 0) {
          i = Math.max(i - 1, 0);
        } else {
          i += 1;
        }

        _tasks.setSelectedIndex(i);
        _tasks.ensureIndexIsVisible(i);
      }
    };

    _tasks.addMouseListener(popupAdapter);
    _tasks.addMouseMotionListener(popupAdapter);

    _tasks.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        // Arrow keys and modifier combinations are left to the list's default handling.
        if (!_tasks.isEnabled() || e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_DOWN ||
            e.isAltDown() || e.isControlDown() || e.isMetaDown())
          return;

        int i = _tasks.getSelectedIndex();

        ListModel model = _tasks.getModel();

        // Type-ahead: finds the next title after the current selection starting with the typed
        // character, ignoring case, and then wraps from the top; with "Alpha", "Apple", "Beta" and
        // Apple selected, typing "a" selects Alpha.
        String key = new StringBuffer("").append(e.getKeyChar()).toString().toLowerCase();

        for (int j = i + 1; j < model.getSize(); j++) {
          if (model.getElementAt(j).toString().toLowerCase().startsWith(key)) {
            _tasks.setSelectedIndex(j);
            _tasks.ensureIndexIsVisible(j);
            e.consume();
            return;
          }
        }

        for (int j = 0; j < i; j++) {
          if (model.getElementAt(j).toString().toLowerCase().startsWith(key)) {
            _tasks.setSelectedIndex(j);
            _tasks.ensureIndexIsVisible(j);
            e.consume();
            return;
          }
        }
      }

      // Enter adds the selected task, the keyboard twin of a double click.
      public void keyReleased(KeyEvent e) {
        if (!_tasks.isEnabled() || e.getKeyCode() != KeyEvent.VK_ENTER || e.isAltDown() || e.isControlDown()
            || e.isMetaDown() || _tasks.getSelectedIndex() == -1)
          return;

        onTaskSelection();
      }
    });

    _menu.add(new JScrollPane(_tasks));

    // Delete removes the selected components when released anywhere inside this panel.
    registerKeyboardAction(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onDelete();
      }
    }, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0, true), WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
  }
}
