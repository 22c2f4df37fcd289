/*
 * Hosts the operator panel view chosen for a printer's family and, when the printer reports its
 * panel as locked, a lock icon to its right. initialize() reads the printer's familyId and looks
 * up "Oppanel.<familyId>" in VisualProxy._core to get the proxy name. When no entry exists it
 * falls back to the GenericSNMP proxy, then requests that proxy from the conduit. Components are
 * added on the Swing event thread, and any failure in obtaining the proxy shows a placeholder
 * label instead. shutDown() is passed on to the hosted proxy.
 */
package com.dranotia.clientui.device.printer.oppanel;

import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.ImageLoader;
import com.dranotia.util.MVPFocusableLabel;
import com.dranotia.util.MVPLabel;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.util.Hashtable;
import java.util.MissingResourceException;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class Oppanel extends MVPanel
{
   String _printer;
   VisualProxy _oppanel;

   public void initialize()
   {
      try
      {
         try
         {
            String familyId = _conduit.getData(_printer + ".familyId")
               .stringValue();
            String vp = VisualProxy._core.getValue("Oppanel." + familyId);
            _oppanel = _conduit.requestVisualProxy(vp, _printer);
         }
         catch (MissingResourceException mrex)
         {
            // Printer families without an "Oppanel." entry use the generic SNMP panel.
            String vp = "clientui.device.printer.oppanel.GenericSNMP";
            _oppanel = _conduit.requestVisualProxy(vp, _printer);
         }
	    
         // Check the printer's lock state to see if we must display the
         // Lock icon.  Assume unlocked if we can't tell whether it is or
         // isn't.
         boolean locked = false;
         // Any failure reading the lock state is treated as unlocked, so the panel still appears
         // without the icon.
         try
         {
            locked = _conduit.getData(_printer
               + ".remoteOpPanel.isLocked").booleanValue();
         }
         catch (Exception ex)
         {
         }

         final boolean fLocked = locked;

         SwingUtilities.invokeLater(new Runnable()
         {
            public void run()
            {
               GridBagConstraints c = new GridBagConstraints();
               c.insets = new Insets(10, 10, 10, 10);
               c.anchor = GridBagConstraints.NORTHWEST;
               c.gridx = 0;
               c.gridy = 0;
               c.weighty = 1;
               // When the printer is locked, the panel column gets no spare width and the icon
               // column gets all of it, which keeps the icon right beside the panel; when
               // unlocked, the panel column takes the spare width.
               c.weightx = (fLocked ? 0.0 : 1.0);
               add((JComponent)_oppanel, c);

               if (fLocked)
               {
                  try
                  {
                     MVPFocusableLabel lock = new MVPFocusableLabel(new ImageIcon(
                        ImageLoader.getImage(
                        "/graphics/storage/Lock.gif")), "LockedOperatorPanel");
                     // There is no left inset here because the panel's own right inset already
                     // separates the icon from it.
                     c.insets = new Insets(10, 0, 10, 10);
                     c.gridx = 1;
                     c.weightx = 1;
                     add(lock, c);
                  }
                  catch (IOException ioex)
                  {
                     System.err.println("Error loading lock icon: "
                        + ioex.getMessage());
                  }
               }
	       revalidate();
	       repaint();
            }

         });
      }
      catch (Exception eve)
      {
         // Reached when reading familyId, the proxy lookup or the fallback request fails; the page
         // then shows only the placeholder label.
         SwingUtilities.invokeLater(new Runnable()
         {
           public void run()
           {
             GridBagConstraints c = new GridBagConstraints();
             c.anchor = GridBagConstraints.NORTHWEST;
             c.gridx = 0;
             c.gridy = 0;
             c.weightx = 1;
             c.weighty = 1;
            
             add(new MVPLabel("Unkown"), c);
             revalidate();
             repaint();
           }
         });
      }
   }

   public void shutDown()
   {
      try
      {
         // _oppanel stays null when initialize() failed before a proxy was obtained, and the catch
         // below absorbs that case.
         _oppanel.shutDown();
      }
      catch (NullPointerException ex)
      {
         // _oppanel may not have been created.
      }
   }

   public Oppanel(OutputConduit conduit, Hashtable params)
   {
      super(conduit);
      _printer = (String)params.get("Target");

      setLayout(new GridBagLayout());
      setBackground(Color.white);
   }

}
