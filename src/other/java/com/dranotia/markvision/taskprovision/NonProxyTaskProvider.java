/*
 * Creates a task's object by reflection and hands it back as the task's Component. The class name
 * comes from the MarkVision configuration under Tasks.<id>.class, and the object is built through
 * a constructor taking only an OutputConduit. Once construction succeeds, the provider registers
 * with the VisualProxy, so visualProxyShutDown can later call the object's no-argument shutDown
 * method if it has one. activateTask must run before any shutdown callback, because the callback
 * reads the _taskObject that activation stores.
 */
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
 * A task provider for classes that do not exist as a proxy pattern
 *
 * @see         TaskProvider
 */
public class NonProxyTaskProvider implements TaskProvider, VisualProxyListener
{
    Task _task;
    Object _taskObject;

    public Component activateTask(final OutputConduit conduit, final Task task, final JFrame frame, final VisualProxy proxy)
    {
        _task = task;

        try
        {
            final ConfigResource configRes = ConfigResourceManager.getConfigResource("MarkVision");

            // The configured value is appended to "com.dranotia.", so a value of "foo.Bar" loads
            // com.dranotia.foo.Bar.
            Class cClazz = Class.forName("com.dranotia." + configRes.getValue("Tasks." + task.getId() + ".class"));
            Constructor cCon = cClazz.getConstructor(new Class[]{Class.forName("com.dranotia.clientui.OutputConduit")});
            _taskObject = cCon.newInstance(new Object[]{conduit});
            
            // Registration happens only after the object is built, so a failed activation leaves
            // no listener behind.
            proxy.addListener(this);
        }
        catch (Exception e)
        {
            // A missing class or constructor, or a constructor that throws, is logged, and null is
            // returned; _task is still set.
            System.err.println("Exception occurred launching " + task.getId() + ": " + e.getClass().getName() + " - " + e.getMessage());

            return null;
        }
        
        // The cast sits outside the try block, so a class that is not a Component throws
        // ClassCastException to the caller.
        return (Component)_taskObject;
    }

    public Task getTask()
    {
        return _task;
    }

    public void visualProxyShutDown(final VisualProxy proxy)
    {

        try
        {
            // getMethod finds only public methods, so shutDown is called only when it is declared
            // public.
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
