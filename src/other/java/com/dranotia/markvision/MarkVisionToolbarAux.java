/*
 * Keeps a two-list picker of tasks, where the right list holds the user's frequent tasks, in step
 * with the TaskEnumerator and with per-user persistent data. initialize must run first: it loads
 * the saved ids into _selectedTasks, registers as a TaskListener and feeds each known task through
 * addTask. The picker callbacks set _dirty, and synchronize writes the right list back through
 * putData while refresh moves items between the lists to match _selectedTasks. The enumerator
 * callbacks queue their list edits onto the Swing thread, and they detach this listener while
 * editing so that programmatic changes do not mark the panel dirty.
 */
package com.dranotia.markvision;

import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.RuleException;
import com.dranotia.clientui.SynchronizationListener;
import com.dranotia.clientui.SynchronizationMonitor;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.markvision.taskprovision.Task;
import com.dranotia.markvision.taskprovision.TaskEnumerator;
import com.dranotia.markvision.taskprovision.TaskListener;
import com.dranotia.util.ConfigResourceManager;
import com.dranotia.util.ListPickPanel;
import com.dranotia.util.OrderedListPickPanel;
import com.dranotia.util.OrderedListPickPanelListener;

import core.Element;
import core.ElementIterator;
import core.ListElem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;

public class MarkVisionToolbarAux extends MVPanel implements TaskListener, OrderedListPickPanelListener
{
    /**
     * Holds Task objects in both lists; the renderer and every loop cast entries to Task.
     */
    OrderedListPickPanel _taskList;
    String _persistentData;
    boolean _dirty;
    TaskEnumerator _enumerator;
    /**
     * Task ids as strings, in saved order; this is the reference set used to decide which list a
     * task belongs in.
     */
    Vector _selectedTasks;

    public void addTask(final Task task)
    {
        if(task.isAccessible())
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    _taskList.removeListener(MarkVisionToolbarAux.this);
    
                    // A selected task rebuilds the whole right list from _selectedTasks so the
                    // saved order holds no matter when tasks arrive; ids the enumerator does not
                    // know yet or that are inaccessible are skipped and are filled in on a later
                    // addTask.
                    if(_selectedTasks.contains(task.getId()))
                    {
                        Vector tasks = new Vector(_selectedTasks.size() , 1);
                        Enumeration e = _selectedTasks.elements();
                        while(e.hasMoreElements())
                        {
                            String id = (String)e.nextElement();
                            Task t = _enumerator.getTask(id);
                            if(t != null && t.isAccessible())
                                tasks.addElement(t);
                        }
                        _taskList.setRightList(tasks);
                    }
                    else
                        _taskList.addItemToLeft(task);
        
                    _taskList.addListener(MarkVisionToolbarAux.this);
                }
            });
        }
    }

    public void initialize()
    {
        try
        {
            // A RuleException here or from TaskEnumerator skips every step below, so the
            // enumerator is not registered and _enumerator stays null.
            _persistentData = _conduit.callRule("GetPersistentData", 
                new ListElem().add("user")).stringValue();

            try
            {
                ElementIterator it = _conduit.callMethod(_persistentData, "getData",
                    new ListElem().add("MarkVision").add("FrequentTasks")).iterator();
    
                while(it.hasNext())
                    _selectedTasks.addElement(((Element)it.next()).stringValue());
            }
            catch(MethodException e)
            {
                // No saved list for this user falls back to the configured default ids; if that
                // resource is missing, _selectedTasks stays empty and every task starts in the
                // left list.
                try
                {
                    Enumeration keys = ConfigResourceManager.getConfigResource("MarkVision").getKeys("DefaultFrequentTasks");
                    while(keys.hasMoreElements())
                        _selectedTasks.addElement(keys.nextElement());
                }
                catch(MissingResourceException mre)
                {
                }
            }

            _enumerator = TaskEnumerator.getInstance(_conduit);
            _enumerator.addListener(this);

            // Tasks that already exist are replayed through addTask, because the listener only
            // reports later changes.
            Enumeration e = _enumerator.getTasks().elements();

            while(e.hasMoreElements())
                addTask((Task)e.nextElement());
        }
        catch(RuleException re)
        {
        }
    }

    public void itemAdded(ListPickPanel listPick , Object item)
    {
        _dirty = true;
        // The event carries code 2, while refresh and synchronize send code 3.
        eventOccurred(this, new String(), 2);
    }

    public void itemRemoved(ListPickPanel listPick , Object item)
    {
        // Removal and reordering are handled as additions, so any change to the lists marks the
        // panel dirty.
        itemAdded(listPick, item);
    }

    public void itemReordered(OrderedListPickPanel listPick , Object item)
    {
        itemAdded(listPick, item);
    }

    public void refresh()
    {
        // Undoes unsaved edits: tasks are moved so that the right list matches _selectedTasks, and
        // the listener is detached so these moves do not set _dirty again.
        _taskList.removeListener(this);
        Enumeration e = _taskList.getLeftListContents().elements();
        while(e.hasMoreElements())
        {
            Task t = (Task)e.nextElement();
            if(_selectedTasks.contains(t.getId()))
            {
                _taskList.removeItemFromLeft(t);
                _taskList.addItemToRight(t);
            }
        }

        e = _taskList.getRightListContents().elements();
        while(e.hasMoreElements())
        {
            Task t = (Task)e.nextElement();
            if(!_selectedTasks.contains(t.getId()))
            {
                _taskList.removeItemFromRight(t);
                _taskList.addItemToLeft(t);
            }
        }

        _taskList.addListener(this);
        _dirty = false;
        eventOccurred(this, new String(), 3);
    }

    public void removeTask(final Task task)
    {
        // Inaccessible tasks never reach either list in addTask, so there is nothing to remove for
        // them.
        if(task.isAccessible())
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    _taskList.removeListener(MarkVisionToolbarAux.this);
                    // Both lists are tried because the task may sit in either one.
                    _taskList.removeItemFromRight(task);
                    _taskList.removeItemFromLeft(task);
                    _taskList.addListener(MarkVisionToolbarAux.this);
                }
            });
        }
    }

    public void shutDown()
    {
        super.shutDown();

        try
        {
            // _enumerator is null when initialize never got past its rule calls, and the catch
            // absorbs that case.
            _enumerator.removeListener(this);
        }
        catch(NullPointerException npe)
        {
        }
    }

    public void synchronize(SynchronizationListener listener)
    {
        SynchronizationMonitor monitor = new SynchronizationMonitor(this, listener);

        // With nothing changed, no putData call is made; the monitor still gets finalCall so the
        // listener is notified.
        if(_dirty)
        {
            ListElem tasks = new ListElem();
            Enumeration e = _taskList.getRightListContents().elements();

            // Ids are stored in right-list order, which is the order restored by addTask;
            // _selectedTasks is updated to the written ids.
            _selectedTasks.removeAllElements();
            while(e.hasMoreElements())
            {
                String id = ((Task)e.nextElement()).getId();
                tasks.add(id);
                _selectedTasks.addElement(id);
            }
            
            // The count is raised before the asynchronous putData so the monitor waits for that
            // reply before it completes.
            monitor.incrementCalls();
            _conduit.callMethod(_persistentData, "putData", 
                new ListElem().add("MarkVision").add("FrequentTasks").add(tasks), monitor);
        }

        monitor.finalCall();

        eventOccurred(this, new String(), 3);
    }

    public void updateTask(Task task)
    {
        if(task.isAccessible())
        {
            // The lists are not changed; the repaint lets the renderer show the task's new
            // responding state and name.
            _taskList.invalidate();
            _taskList.revalidate();
            _taskList.repaint();
        }
    }

    public MarkVisionToolbarAux(OutputConduit conduit)
    {
        super(conduit);
        _taskList = new OrderedListPickPanel(VisualProxy._labels.getString("AvailableTasks"), VisualProxy._labels.getString("FrequentTasks"));
        _dirty = false;
        _selectedTasks = new Vector(5,5);

        setLayout(new BorderLayout());
        setBackground(Color.white);
        _taskList.setBackground(getBackground());
        ListCellRenderer lcr = new DefaultListCellRenderer()
        {
            public Component getListCellRendererComponent(
                JList list, Object value, int index, boolean isSelected, boolean hasFocus)
            {
                JLabel c = (JLabel)super.getListCellRendererComponent(
                    list, value, index, isSelected, hasFocus);

                Task t = (Task)value;
                // A task that is not responding is drawn in gray with the UpdatingTaskX pattern,
                // its name filling argument 0; otherwise only the name is shown.
                if(!t.isResponding())
                {
                    c.setText(MessageFormat.format(VisualProxy._labels.getString("UpdatingTaskX"), 
                        new String[] { ((Task)value).getName() }));
                    c.setForeground(Color.gray);
                }
                else
                    c.setText(t.getName());

                return c;
            }
        };
        // One renderer instance serves both lists, so a task looks the same on either side.
        _taskList.getLeftList().setCellRenderer(lcr);
        _taskList.getRightList().setCellRenderer(lcr);
        add(_taskList, BorderLayout.CENTER);
    }
}
