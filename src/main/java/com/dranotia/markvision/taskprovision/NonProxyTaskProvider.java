/*
 * Creates a task component reflectively from the class named at Tasks.<id>.class in the MarkVision
 * configuration, passing only the conduit to its constructor, and returns it for the caller to
 * place. The provider listens to the visual proxy. When the proxy shuts down, it calls the
 * object's public no-argument shutDown method if there is one.
 */
package com.dranotia.markvision.taskprovision;

import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.clientui.VisualProxyListener;
import com.dranotia.util.ConfigResource;
import com.dranotia.util.ConfigResourceManager;

import java.awt.Component;

import javax.swing.JFrame;

public class NonProxyTaskProvider implements TaskProvider, VisualProxyListener
{    

  Object _taskObject;

  public Component activateTask(OutputConduit conduit, Task task, JFrame frame, VisualProxy proxy) {
    try {
      ConfigResource config = ConfigResourceManager.getConfigResource("MarkVision");
      // The class name comes from Tasks.<id>.class and is prefixed with "com.dranotia.", so config
      // entries hold only the remainder.
      _taskObject = Class.forName("com.dranotia."+config.getValue("Tasks."+task.getId()+".class")).
        getConstructor(new Class[] {Class.forName("com.dranotia.clientui.OutputConduit")})
        .newInstance(new Object[] {conduit});
      proxy.addListener(this);
    }
    catch (Exception x) {
      System.err.println("Exception occurred launching "+task.getId()+": "+x.getClass().getName()+" - "+x.getMessage());
      return null;
    }
    return (Component)_taskObject;
  }

  public void visualProxyShutDown(VisualProxy p) {
    try {
      // Objects without a public shutDown() raise NoSuchMethodException, which is ignored; other
      // failures, including an exception thrown inside shutDown, are only printed.
      _taskObject.getClass().getMethod("shutDown").invoke(_taskObject);
    }
    catch (NoSuchMethodException meh) {
    }
    catch (Exception x) {
      System.err.println("Exception occurred shutting down "+_taskObject.getClass().getName()+": "+x.getClass().getName()+" - "+x.getMessage());
    }
  }
}
