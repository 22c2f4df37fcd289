package com.dranotia.markvision.taskprovision;

import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.clientui.VisualProxyListener;
import com.dranotia.util.ConfigResource;
import com.dranotia.util.ConfigResourceManager;

import java.awt.Component;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import javax.swing.JFrame;

/**
 * A task provider for classes that exist as a proxy pattern
 *
 * @see         TaskProvider
 */
public class MessageTaskProvider implements TaskProvider, VisualProxyListener
{
    Object _taskObject;

    private Task _task;

    /**
     * Instantiates the class named by Tasks.<id>.class, prefixed with "com.dranotia.", using an
     * (OutputConduit, VisualProxy) constructor. The result is cast to Component, so a
     * non-Component makes the method throw ClassCastException outside the try block.
     */
    public Component activateTask(final OutputConduit conduit, final Task task, final JFrame frame, final VisualProxy proxy)
    {
        _task = task;

        try
        {
            final ConfigResource configRes = ConfigResourceManager.getConfigResource("MarkVision");

            Class cClazz = Class.forName("com.dranotia." + configRes.getValue("Tasks." + task.getId() + ".class"));
            Constructor cCon = cClazz.getConstructor(new Class[]{Class.forName("com.dranotia.clientui.OutputConduit"), Class.forName("com.dranotia.clientui.VisualProxy")});
            _taskObject = cCon.newInstance(new Object[]{conduit, proxy});
            
            // Registered only after construction succeeds, so a failed launch leaves no listener
            // behind.
            proxy.addListener(this);
        }
        catch (Exception e)
        {
            System.err.println("Exception occurred launching " + task.getId() + ": " + e.getClass().getName() + " - " + e.getMessage());

            return null;
        }
        
        return (Component)_taskObject;
    }

    public Task getTask()
    {
        return _task;
    }

    /**
     * Calls an optional public no-argument shutDown method on the task object by reflection.
     */
    public void visualProxyShutDown(final VisualProxy proxy)
    {

        try
        {
            // Only public methods are found here, including inherited ones.
            Method shutDown = _taskObject.getClass().getMethod("shutDown",new Class[]{});
            Object[] args = {};
            shutDown.invoke(_taskObject,args);
        }
        catch (NoSuchMethodException nsme)
        {
            // It is ok if the method does not exist
        }
        catch (Exception e)
        {
            System.err.println("Exception occurred shutting down " + _taskObject.getClass().getName() + ": " + e.getClass().getName() + " - " + e.getMessage());
        }
    }
}
