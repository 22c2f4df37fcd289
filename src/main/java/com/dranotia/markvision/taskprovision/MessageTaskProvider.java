/*
 * Builds a task's component by reflection: the class named in the MarkVision config under
 * Tasks.<id>.class, prefixed with com.dranotia., is constructed with the output conduit and visual
 * proxy. The provider then registers with that proxy, and when the proxy shuts down it calls the
 * created object's public no-argument shutDown method if one exists. The object is held in one
 * field, so activateTask must run before the shutdown callback, and a later activation replaces
 * it.
 */
package com.dranotia.markvision.taskprovision;

import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.clientui.VisualProxyListener;
import com.dranotia.util.ConfigResourceManager;

import java.awt.Component;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import javax.swing.JFrame;

/** TaskProvider for all "MessageTasks" (tasks that create a single Component on construction). */
public class MessageTaskProvider implements TaskProvider, VisualProxyListener
{
   Object _taskObject;

   /** Creates new MessageTaskProvider */
   public MessageTaskProvider()
   {
   } /* end MessageTaskProvider() */

   public Component activateTask(OutputConduit oc, Task t, JFrame f, VisualProxy proxy)
   {
      try {
         Class taskClass = Class.forName("com.dranotia."+ConfigResourceManager.getConfigResource("MarkVision").getValue("Tasks."+t.getId()+".class"));
         // The task class needs a public constructor taking exactly (OutputConduit, VisualProxy),
         // or getConstructor throws and launching fails with null.
         Constructor con = taskClass.getConstructor(new Class[] {Class.forName("com.dranotia.clientui.OutputConduit"),
                                                                 Class.forName("com.dranotia.clientui.VisualProxy")});
         Object[] arglist = new Object[] {oc, proxy};
         _taskObject = con.newInstance(arglist);
         proxy.addListener(this);
      }
      catch (Exception e) {
         System.err.println("Exception occurred launching "+t.getId()+": "+e.getClass().getName()+" - "+e.getMessage());
         return null;
      }
      // The cast sits outside the try, so an object that is not a Component raises
      // ClassCastException to the caller.
      return (Component) _taskObject;
   }
   /* end activateTask() */

   public void visualProxyShutDown(VisualProxy proxy)
   {
      try {
         // A missing shutDown method is ignored below, so tasks may omit it.
         Method m = _taskObject.getClass().getMethod("shutDown", new Class[] {});
         m.invoke(_taskObject, new Object[] {});
      }
      catch (NoSuchMethodException e) {}
      catch (Exception e) {
         System.err.println("Exception occurred shutting down "+_taskObject.getClass().getName()+": "+e.getClass().getName()+" - "+e.getMessage());
      }
   }
   /* end visualProxyShutDown() */

}
