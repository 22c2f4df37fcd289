/*
 * Shows a saved layout of task pages for one device in two steps. initialize finds the global
 * persistent-data object and asks it for the stored view, with this panel as the listener.
 * methodSucceeded opens one visual proxy per stored task at its saved bounds and adds them on the
 * Swing thread to the inner panel, whose CustomViewLayout keeps those bounds. A failure of either
 * call shows an error label instead, and the kept proxies are what shutDown closes.
 */
package com.dranotia.markvision.tasks.customview;

import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.MethodListener;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.ConfigResource;
import com.dranotia.util.ConfigResourceManager;

import core.Element;
import core.ElementIterator;
import core.ListElem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A saved custom view shown for one device ("Target"). The view ("View") is read from the global
 * persistent data, &lt;PropertyFile&gt; "CustomViews.&lt;View&gt;" ({name, tasks = {task, x, y,
 * width, height}}); each task opens its page (config Tasks.&lt;task&gt;.proxy) for the device at
 * the place and size stored.
 */
public class CustomView extends MVPanel implements MethodListener
{
    /**
     * Panel arguments; PropertyFile, View and Target are read from it.
     */
    Hashtable _args;
    JPanel    _panel = new JPanel(new CustomViewLayout());
    Vector    _proxies = new Vector();

    public void initialize()
    {
        try
        {
            // The rule's result names the object whose getData is called next; if the rule call
            // throws, getData is never requested.
            String global = _conduit.callRule("GetPersistentData", new ListElem().add("global")).stringValue();
            _conduit.callMethod(global, "getData", new ListElem().add(_args.get("PropertyFile"))
                                .add("CustomViews." + _args.get("View")), this);
        }
        catch (OutputConduitException e)
        {
            showError();
        }
    }

    public void methodSucceeded(String objectName, String methodName, ListElem params, Element view)
    {
        ConfigResource config = ConfigResourceManager.getConfigResource((String)_args.get("PropertyFile"));
        // Each child of tasks names a task whose config key gives the proxy, e.g. task Status
        // reads Tasks.Status.proxy; its x, y, width and height become that proxy's bounds.
        for (ElementIterator i = view.getChild("tasks").iterator(); i.hasNext(); )
        {
            Element task = i.next();
            Hashtable taskParams = new Hashtable(1);
            taskParams.put("Target", _args.get("Target"));
            VisualProxy proxy = _conduit.requestVisualProxy(
                config.getValue("Tasks." + task.getChild("task").stringValue() + ".proxy"), taskParams);
            ((JComponent)proxy).setBounds(task.getChild("x").intValue(), task.getChild("y").intValue(),
                                          task.getChild("width").intValue(), task.getChild("height").intValue());
            _proxies.add(proxy);
        }
        // The components are added on the Swing event thread; revalidate lets CustomViewLayout
        // size the inner panel to the area the proxies cover.
        SwingUtilities.invokeLater(new Runnable() {
            public void run()
            {
                for (int i = 0; i < _proxies.size(); i++)
                    _panel.add((JComponent)_proxies.get(i));
                revalidate();
                _panel.repaint();
            }
        });
    }

    public void methodFailed(MethodException e)
    {
        showError();
    }

    void showError()
    {
        SwingUtilities.invokeLater(new Runnable() {
            public void run()
            {
                _panel.add(new JLabel(_labels.getString("Error")));
                revalidate();
            }
        });
    }

    public void shutDown()
    {
        // Each opened proxy is shut down before the panel's own shutdown.
        for (int i = 0; i < _proxies.size(); i++)
            ((VisualProxy)_proxies.get(i)).shutDown();
        super.shutDown();
    }

    public CustomView(OutputConduit conduit, Hashtable args)
    {
        super(conduit);
        _args = args;
        setLayout(new BorderLayout());
        _panel.setBackground(Color.white);
        add(_panel, BorderLayout.CENTER);
    }
}
