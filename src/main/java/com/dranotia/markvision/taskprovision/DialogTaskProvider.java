/*
 * Launches a task as a dialog whose class is read from Tasks.<id>.class in the MarkVision
 * configuration and built reflectively from the parent frame and the conduit. The provider
 * registers with the given visual proxy so that a proxy shutdown disposes the dialog. A window
 * listener unregisters it once the dialog closes. The dialog is returned at once and shown later
 * on a one-shot timer.
 */
package com.dranotia.markvision.taskprovision;

import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.clientui.VisualProxyListener;
import com.dranotia.util.ConfigResourceManager;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class DialogTaskProvider implements TaskProvider, VisualProxyListener
{    
  /**
   * Holds the most recently launched dialog; visualProxyShutDown disposes whichever dialog is
   * stored here.
   */
  JDialog _dialog;

  public Component activateTask( final OutputConduit conduit,
                                 Task task,
                                 final JFrame frame,
                                 final VisualProxy proxy) {
    try {
      frame.setCursor(Cursor.WAIT_CURSOR);
      // The dialog class is named in the configuration and built reflectively
      // with a (JFrame, OutputConduit) constructor.

      Class taskClass =  Class.forName("com.dranotia."+ConfigResourceManager.getConfigResource("MarkVision")
                                       .getValue("Tasks."+task.getId()+".class"));
      Class[] ctorSig = new Class[] {Class.forName("javax.swing.JFrame"),Class.forName("com.dranotia.clientui.OutputConduit")};

      Object[] params = new Object[] {frame, conduit};
      // The loaded class must be a JDialog with a public (JFrame, OutputConduit) constructor, or
      // the lookup or cast throws and the catch below prints the failure and returns null.
      _dialog = (JDialog)taskClass.getConstructor(ctorSig)
        .newInstance(params);

      // Stop listening to the proxy once the dialog is closed
      _dialog.addWindowListener(new WindowAdapter() {
        public void windowClosed(WindowEvent we) {
          proxy.removeListener(DialogTaskProvider.this);
        }
      });
      proxy.addListener(this);
     
      // A single 100 ms tick shows the dialog and restores the default cursor together, after
      // activateTask has already returned the dialog.
      javax.swing.Timer t = new Timer (100, new ActionListener() {
        
        public void actionPerformed(ActionEvent e) {
          frame.setCursor(Cursor.DEFAULT_CURSOR);
          _dialog.show();
        }
      });
      t.setRepeats(false);
      t.start();

      return _dialog;
    }
    catch (Exception x) {
      System.err.println("Exception occurred launching "+task+": "+x.getClass().getName()+" - "+x.getMessage());
    }
    return null;
  }

  /**
   * Disposes the dialog on the Swing event thread.
   */            
  public void visualProxyShutDown(VisualProxy p) {
    SwingUtilities.invokeLater(new Runnable() {
      
      public void run() {
        // Disposing fires windowClosed, whose listener above removes this provider from the proxy.
        _dialog.dispose();
      }
    });
  }
}
