/*
 * Opens a dialog task: the configured class is constructed with the parent frame and conduit, cast
 * to MVPDialog and returned at once. A one-shot 100 ms Swing timer later restores the frame's
 * cursor and shows the dialog. Closing the dialog window shuts down the visual proxy, whose
 * shutdown callback disposes the dialog on the event thread, so both close paths end in the same
 * disposal. The dialog lives in one field shared by the timer, the window listener and the
 * shutdown handler.
 */
package com.dranotia.markvision.taskprovision;

import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.clientui.VisualProxyListener;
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

/** TaskProvider for dialog tasks. */
public class DialogTaskProvider implements TaskProvider, VisualProxyListener
{

   MVPDialog _dialog;

   /** Creates new DialogTaskProvider */
   public DialogTaskProvider()
   {
   } /* end DialogTaskProvider() */

   public Component activateTask(OutputConduit oc, Task t, JFrame f, VisualProxy proxy)
   { 
      try {
         // The wait cursor covers the reflective load and the delay until the timer fires.
         f.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
         // The configured value for Tasks.<id>.class is a class name relative to the com.dranotia
         // package; a missing key or class ends in the catch below.
         Class dialogClass = Class.forName("com.dranotia."+
                               ConfigResourceManager.getConfigResource("MarkVision").getValue("Tasks."+t.getId()+".class"));
         // The class needs a public constructor taking (JFrame, OutputConduit) and must be an
         // MVPDialog, or the cast below throws into the catch.
         Constructor con = dialogClass.getConstructor(new Class[] {Class.forName("javax.swing.JFrame"),
                                                                   Class.forName("com.dranotia.clientui.OutputConduit")});
         Object[] arglist = new Object[] {f, oc};
         _dialog = (MVPDialog) con.newInstance(arglist);
         // Closing the window calls proxy.shutDown, which reaches visualProxyShutDown through the
         // listener registered next.
         _dialog.addWindowListener(new WindowAdapter()
                                   {
                                      public void windowClosing(final WindowEvent e)
                                      {
                                         proxy.shutDown();
                                      }
                                   }); /* end WindowAdapter() */
         proxy.addListener(this);

         Timer t1 = new Timer(100,
                              new ActionListener()
                              {
                                 public void actionPerformed(ActionEvent e)
                                 {
                                    f.setCursor(Cursor.getDefaultCursor());
                                    _dialog.show();
                                 }
                              });
         // Without this the timer would fire every 100 ms and call show each time.
         t1.setRepeats(false);
         t1.start();
         // The dialog is returned before it is visible; show is still pending on the timer.
         return _dialog;
      }
      catch (Exception e) {
         // Logs the Task via its toString; the null return tells the caller the launch failed.
         System.err.println("Exception occurred launching "+t+": "+e.getClass().getName()+" - "+e.getMessage());
         return null;
      }

   }
   /* end activateTask() */

   /** Handler for VisualProxy shutdown events;
     * Ensures the dialog is disposed.
     * @param proxy The VisualProxy that is shutting down. */
   public void visualProxyShutDown(VisualProxy proxy)
   {
      // invokeLater runs dispose on the event dispatch thread whatever thread delivers the
      // shutdown.
      SwingUtilities.invokeLater(new Runnable()
                                 {
                                    public void run()
                                    {
                                       _dialog.dispose();
                                    }
                                 }); /* end Runnable() */
   } /* end visualProxyShutDown() */

}
