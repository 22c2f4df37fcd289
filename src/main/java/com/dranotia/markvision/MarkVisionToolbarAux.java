/*
 * Lets the user choose which tasks count as "frequent" with a two-list picker: the left list holds
 * available tasks and the right list holds the frequent ones. initialize loads the saved ids in
 * order, either from the user's persistent data on the server or from the configured defaults,
 * then feeds every known task through addTask. Each user edit marks the panel dirty. synchronize
 * writes the right list's ids back to the server, and refresh puts the lists back to the saved
 * selection. Whenever the code moves items itself, it detaches as the picker's listener first, so
 * that its own moves never mark the panel dirty.
 */
package com.dranotia.markvision;

import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.RuleException;
import com.dranotia.clientui.ServerConduit;
import com.dranotia.clientui.SynchronizationListener;
import com.dranotia.clientui.SynchronizationMonitor;
import com.dranotia.markvision.taskprovision.Task;
import com.dranotia.markvision.taskprovision.TaskEnumerator;
import com.dranotia.markvision.taskprovision.TaskListener;
import com.dranotia.util.ConfigResource;
import com.dranotia.util.ConfigResourceManager;
import com.dranotia.util.ListPickPanel;
import com.dranotia.util.OrderedListPickPanel;
import com.dranotia.util.OrderedListPickPanelListener;

import core.ElementIterator;
import core.ListElem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingUtilities;

public class MarkVisionToolbarAux
extends MVPanel
implements TaskListener, OrderedListPickPanelListener
{

    public void addTask(Task task)
    {
        // Inaccessible tasks never enter either list; removeTask and updateTask ignore them in the
        // same way.
        if(!task.isAccessible())
            return;
        SwingUtilities.invokeLater(new Runnable() {

            public void run()
            {
                // Detaches first so the list changes below do not reach itemAdded and set _dirty.
                _taskList.removeListener(MarkVisionToolbarAux.this);
                // For a saved task the whole right list is rebuilt from _selectedTasks, so it
                // keeps the saved order whatever order tasks arrive in. Saved ids the enumerator
                // does not know yet are skipped. For example, with saved order [B, A], A arriving
                // first gives [A], and B arriving later gives [B, A].
                if(_selectedTasks.contains(task.getId()))
                {
                    // Rebuild the frequent list in the saved order
                    Vector tVector = new Vector(_selectedTasks.size(), 1);
                    for(Enumeration ids = _selectedTasks.elements(); ids.hasMoreElements();)
                    {
                        Task aTask = _enumerator.getTask((String)ids.nextElement());
                        if(aTask != null && aTask.isAccessible())
                            tVector.addElement(aTask);
                    }

                    _taskList.setRightList(tVector);
                } else
                {
                    _taskList.addItemToLeft(task);
                }
                _taskList.addListener(MarkVisionToolbarAux.this);
            }
        }
);
    }

    public void initialize()
    {
        try
        {
            // The string returned by GetPersistentData is used as the source of the later getData
            // and putData calls.
            _persistentData = _conduit.callRule("GetPersistentData", new ListElem().add("user")).stringValue();
            try
            {
                // Saved ids are appended in stored order. If getData throws MethodException, the
                // DefaultFrequentTasks keys from the MarkVision configuration are used instead. If
                // that resource is missing, the selection stays empty.
                for(ElementIterator iter = _conduit.callMethod(_persistentData, "getData", new ListElem().add("MarkVision").add("FrequentTasks")).iterator(); iter.hasNext(); _selectedTasks.addElement(iter.next().stringValue()));
            }
            catch(MethodException e)
            {
                try
                {
                    ConfigResource configResource = ConfigResourceManager.getConfigResource("MarkVision");
                    for(Enumeration keys = configResource.getKeys("DefaultFrequentTasks"); keys.hasMoreElements(); _selectedTasks.addElement(keys.nextElement()));
                }
                catch(MissingResourceException mre) { }
            }
            // Registers for later task changes before walking the tasks that already exist.
            _enumerator = TaskEnumerator.getInstance(_conduit);
            _enumerator.addListener(this);
            for(Enumeration tasks = _enumerator.getTasks().elements(); tasks.hasMoreElements(); addTask((Task)tasks.nextElement()));
        }
        catch(RuleException e)
        {
            // On RuleException initialization stops with _enumerator still null; shutDown catches
            // the resulting NullPointerException.
            return;
        }
    }

    public void itemAdded(ListPickPanel panel, Object item)
    {
        // Any add, remove or reorder by the user ends up here, because the other two callbacks
        // delegate to this method.
        _dirty = true;
        eventOccurred(this, new String(), MVEventListener.EVENT_DIRTY);
    }

    public void itemRemoved(ListPickPanel panel, Object item)
    {
        itemAdded(panel, item);
    }

    public void itemReordered(OrderedListPickPanel panel, Object item)
    {
        itemAdded(panel, item);
    }

    /**
     * Throws away unsaved edits. Left tasks whose id is saved move right, and right tasks whose id
     * is not saved move left. Moved tasks are appended, so the right list's order is not rebuilt
     * from the saved order.
     */
    public void refresh()
    {
        _taskList.removeListener(this);
        for(Enumeration leftTasks = _taskList.getLeftListContents().elements(); leftTasks.hasMoreElements();)
        {
            Task task = (Task)leftTasks.nextElement();
            if(_selectedTasks.contains(task.getId()))
            {
                _taskList.removeItemFromLeft(task);
                _taskList.addItemToRight(task);
            }
        }

        for(Enumeration rightTasks = _taskList.getRightListContents().elements(); rightTasks.hasMoreElements();)
        {
            Task task = (Task)rightTasks.nextElement();
            if(!_selectedTasks.contains(task.getId()))
            {
                _taskList.removeItemFromRight(task);
                _taskList.addItemToLeft(task);
            }
        }

        _taskList.addListener(this);
        _dirty = false;
        eventOccurred(this, new String(), MVEventListener.EVENT_CLEAN);
    }

    public void removeTask(final Task task)
    {
        if(!task.isAccessible())
            return;
        SwingUtilities.invokeLater(new Runnable() {

            public void run()
            {
                _taskList.removeListener(MarkVisionToolbarAux.this);
                _taskList.removeItemFromRight(task);
                _taskList.removeItemFromLeft(task);
                _taskList.addListener(MarkVisionToolbarAux.this);
            }
        }
);
    }

    public void shutDown()
    {
        super.shutDown();
        try
        {
            _enumerator.removeListener(this);
        }
        catch(NullPointerException e) { }
    }

    public void synchronize(SynchronizationListener listener)
    {
        SynchronizationMonitor monitor = new SynchronizationMonitor(this, listener);
        // Only a dirty selection is written; the right list's ids are stored in display order.
        // _selectedTasks is updated to the written ids.
        if(_dirty)
        {
            ListElem list = new ListElem();
            // The right list's ids are sent in their displayed top-to-bottom order.
            for(Enumeration rightTasks = _taskList.getRightListContents().elements(); rightTasks.hasMoreElements(); list.add(((Task)rightTasks.nextElement()).getId()));
            _selectedTasks.removeAllElements();
            for(Enumeration rightTasks = _taskList.getRightListContents().elements(); rightTasks.hasMoreElements(); _selectedTasks.addElement(((Task)rightTasks.nextElement()).getId()));
            // The pending putData is counted on the monitor before it is issued. finalCall is
            // reached whether or not anything was written.
            monitor.incrementCalls();
            ((ServerConduit)_conduit).callMethod(_persistentData, "putData", new ListElem().add("MarkVision").add("FrequentTasks").add(list), monitor);
        }
        monitor.finalCall();
        eventOccurred(this, new String(), MVEventListener.EVENT_CLEAN);
    }

    /**
     * Only repaints, which picks up changes to a task's name or icon; list membership stays the
     * same.
     */
    public void updateTask(Task task)
    {
        if(task.isAccessible())
        {
            _taskList.invalidate();
            _taskList.revalidate();
            _taskList.repaint();
        }
    }

    public MarkVisionToolbarAux(OutputConduit conduit)
    {
        super(conduit);
        // The column titles come from the inherited _labels resource.
        _taskList = new OrderedListPickPanel(_labels.getString("AvailableTasks"), _labels.getString("FrequentTasks"));
        _dirty = false;
        _selectedTasks = new Vector(5, 5);
        setLayout(new BorderLayout());
        setBackground(Color.white);
        _taskList.setBackground(getBackground());
        // Shows each task's icon next to the default text. The same renderer instance serves both
        // lists.
        DefaultListCellRenderer renderer = new DefaultListCellRenderer() {

            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
            {
                JLabel label = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if(value != null)
                    label.setIcon(((Task)value).getIcon());
                return label;
            }
        }
;
        _taskList.getLeftList().setCellRenderer(renderer);
        _taskList.getRightList().setCellRenderer(renderer);
        add(_taskList, "Center");
    }

    /**
     * Left list holds the available tasks; right list holds the frequent tasks.
     */
    OrderedListPickPanel _taskList;
    /**
     * True from the first user edit until refresh runs.
     */
    boolean _dirty;
    /**
     * Saved frequent-task ids in display order. addTask and refresh compare against them.
     */
    Vector _selectedTasks;
    /**
     * Server reference for this user's persistent data; null if GetPersistentData failed.
     */
    String _persistentData;
    TaskEnumerator _enumerator;
}
