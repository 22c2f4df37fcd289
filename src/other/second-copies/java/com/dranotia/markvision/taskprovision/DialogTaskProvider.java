package com.dranotia.markvision.taskprovision;

import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.clientui.VisualProxyListener;
import com.dranotia.util.ConfigResource;
import com.dranotia.util.ConfigResourceManager;
import com.dranotia.util.MVPDialog;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.Constructor;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Launches a dialog for a task.  The properties of the task are expected to be located in
 * the ConfigResourceManager under the name MarkVision.
 *
 * @see         Task
 */
public class DialogTaskProvider implements TaskProvider, VisualProxyListener
{
    MVPDialog _dialog;

    private Task _task;

    /**
     * Instantiates the class named by Tasks.<id>.class, prefixed with "com.dranotia.", which must
     * be an MVPDialog with a (JFrame, OutputConduit) constructor. Any failure is logged and null
     * is returned.
     */
    public Component activateTask(final OutputConduit conduit, Task task, final JFrame frame, final VisualProxy proxy)
    {
        _task = task;

        try
        {
            final ConfigResource configRes = ConfigResourceManager.getConfigResource("MarkVision");

            frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            Class cClazz = Class.forName("com.dranotia."+configRes.getValue("Tasks." + task.getId() + ".class"));
            Constructor cCon = cClazz.getConstructor(new Class[]{Class.forName("javax.swing.JFrame"), Class.forName("com.dranotia.clientui.OutputConduit")});
            _dialog = (MVPDialog)cCon.newInstance(new Object[]{frame, conduit});
            // Stops listening for proxy shutdown once the dialog closes, so a later shutdown does
            // not touch a disposed dialog.
            _dialog.addWindowListener(new WindowAdapter()
            {
                public void windowClosed(WindowEvent e)
                {
                    proxy.removeListener(DialogTaskProvider.this);
                }
            });
            proxy.addListener(this);

            // Show the dialog and restore the cursor after a short delay.
            Timer t = new Timer(100, new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        frame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                        _dialog.show();
                    }
                });
            t.setRepeats(false);
            t.start();

            return _dialog;
        }
        catch (Exception e)
        {
            System.err.println("Exception occurred launching " + task + ": " + e.getClass().getName() + " - " + e.getMessage());

            return null;
        }
    }

    public void visualProxyShutDown(VisualProxy proxy)
    {
        // Disposal is deferred to the event thread because shutdown may be signalled from another
        // thread.
        SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    _dialog.dispose();
                }
            });
    }

    public Task getTask()
    {
        return _task;
    }
}
