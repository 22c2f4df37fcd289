/*
 * Shows Lock and Unlock buttons for one or more printers whose keys arrive as a
 * semicolon-separated "Target" parameter. initialize() reads every printer's
 * remoteOpPanel.isLocked value and enables a button only when some printer could change state with
 * it. A button press disables both buttons and posts work to the conduit. That work calls setLock
 * on each printer's remoteOpPanel in turn, reports progress through eventOccurred, and then calls
 * initialize() again so the buttons reflect the new states. Both buttons start disabled, so
 * initialize() must run before the user can act.
 */
package com.dranotia.clientui.device.printer.oppanel;

import com.dranotia.clientui.GetDataException;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.ImageLoader;
import com.dranotia.util.MVPButton;

import core.Element;
import core.ListElem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/*************************************************************************
** A page that allows the user to lock or unlock a printer operator panel.
** Sends a "setLock" method call to the operator panel to lock or unlock
** it.
*************************************************************************/
public class LockUnlockPage extends MVPanel
{

   /**********************************************************************
   ** Checks the lock status of the printers and enables or disables
   ** the lock and unlock buttons based on those states.
   **********************************************************************/
   public void initialize()
   {
      try
      {
         // StringTokenizer skips empty tokens, so "p1;;p2" yields two attributes,
         // "p1.remoteOpPanel.isLocked" and "p2.remoteOpPanel.isLocked".
         StringTokenizer tokens = new StringTokenizer(_printers, ";");
         Vector attrs = new Vector(tokens.countTokens(), 1);
         while (tokens.hasMoreTokens())
            attrs.addElement(tokens.nextToken() + ".remoteOpPanel.isLocked");

         boolean foundLocked = false, foundUnlocked = false;
         Hashtable lockStates = _conduit.getData(attrs);
         Enumeration states = lockStates.elements();
         // The loop stops once both a locked and an unlocked printer have been seen, because later
         // states cannot change either flag; with states true, false, true only the first two are
         // read.
         while (states.hasMoreElements() && (!foundLocked || !foundUnlocked))
            if (((Element)states.nextElement()).booleanValue())
               foundLocked = true;
            else
               foundUnlocked = true;
         // Lock is offered only if some printer is unlocked, and Unlock only if some printer is
         // locked; with no returned states both stay disabled.
         final boolean enableLock = foundUnlocked;
         final boolean enableUnlock = foundLocked;

         // The button updates go through the Swing event thread because initialize() is also
         // called from the work posted by onSetLock.
         SwingUtilities.invokeLater(new Runnable()
         {
            public void run()
            {
               _lockButton.setEnabled(enableLock);
               _unlockButton.setEnabled(enableUnlock);
            }

         });
      }
      catch (GetDataException ex)
      {
      }
   }

   /**********************************************************************
   ** Locks or unlocks the printer operator panels.
   **********************************************************************/
   protected void onSetLock(final boolean lock)
   {
      // Both buttons are disabled before the work is posted so a second press cannot queue another
      // request; they come back only through the initialize() call at the end of the posted work.
      _lockButton.setEnabled(false);
      _unlockButton.setEnabled(false);
      _conduit.post(new Runnable()
      {
         public void run()
         {
            try
            {
               // Get the names of each of the printers:
               // We'll display it instead of the object key in the VP.
               StringTokenizer tokens = new StringTokenizer(_printers,
                  ";");
               Vector attrs = new Vector(tokens.countTokens(), 1);
               while (tokens.hasMoreTokens())
                  attrs.addElement(tokens.nextToken() + ".getName");
               // The returned table is keyed by the full attribute string, which is why each name
               // is looked up below as printer + ".getName".
               Hashtable names = _conduit.getData(attrs);

               // Lock or unlock each printer's operator panel:
               tokens = new StringTokenizer(_printers, ";");
               // A fresh tokenizer is needed because the first one was consumed while building the
               // name attributes.
               while (tokens.hasMoreTokens())
               {
                  String printer = tokens.nextToken();
                  String pName = ((Element)names.get(printer
                     + ".getName")).stringValue();
                  String action = (lock ? "Locking" : "Unlocking");
                  try
                  {
                     // The label key is built from the action word: locking uses
                     // "LockingOperatorPanelX" before the call and "FinishedLockingOperatorPanelX"
                     // after it, and the printer's name fills the message's placeholder.
                     eventOccurred(LockUnlockPage.this, MessageFormat.format(
                        VisualProxy._labels.getString(action
                        + "OperatorPanelX"), pName), 7);
                     _conduit.callMethod(printer + ".remoteOpPanel",
                        "setLock", new ListElem().add(lock));
                     eventOccurred(this, MessageFormat.format(
                        VisualProxy._labels.getString("Finished" + action
                        + "OperatorPanelX"), pName), 7);
                  }
                  catch (MethodException ex)
                  {
                     // A failed setLock on one printer is reported with the "Error" key, and the
                     // loop moves on to the next printer rather than stopping.
                     eventOccurred(LockUnlockPage.this, MessageFormat.format(
                        VisualProxy._labels.getString("Error" + action
                        + "OperatorPanelX"), pName), 5);
                  }
               }

               initialize();
            }
            catch (GetDataException ex)
            {
               // If a data fetch fails, the message is reported and initialize() still runs, so
               // the buttons are enabled again from the current states.
               eventOccurred(LockUnlockPage.this, ex.getMessage(), 5);
               initialize();
            }
         }

      });
   }

   /**********************************************************************
   ** The semicolon-separated object keys of the printers to lock/unlock.
   **********************************************************************/
   String _printers;

   MVPButton _lockButton, _unlockButton;

   /**********************************************************************
   ** Creates a new page for locking and unlocking operator panels.
   ** Creates the controls needed for user interaction.
   ***********************************************************************/
   public LockUnlockPage(OutputConduit conduit, Hashtable params)
   {
      super(conduit);
      _printers = (String)params.get("Target");

      setLayout(new BorderLayout());
      JPanel innerPanel = new JPanel(new GridBagLayout());
      innerPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
      innerPanel.setBackground(Color.white);

      GridBagConstraints c = new GridBagConstraints();
      c.anchor = GridBagConstraints.NORTHWEST;
      c.insets = new Insets(0, 0, 0, 10);
      c.weighty = 1;
      c.gridy = 0;

      // Lock button:
      _lockButton = new MVPButton("Lock"); 
      try
      {
         // If the icon fails to load, the error is printed and the button keeps only its text.
         _lockButton.setIcon(new ImageIcon(ImageLoader.getImage(
            "/graphics/lock.gif")));
      }
      catch (IOException ex)
      {
         System.err.println("Error loading lock image: " + ex.getMessage());
      }
      _lockButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent ev)
         {
            onSetLock(true);
         }

      });
      // Stays disabled until initialize() has read the lock states.
      _lockButton.setEnabled(false);
      c.weightx = 0;
      c.gridx = 0;
      innerPanel.add(_lockButton, c);

      // Unlock button:
      _unlockButton = new MVPButton("Unlock");
      try
      {
         _unlockButton.setIcon(new ImageIcon(ImageLoader.getImage(
            "/graphics/unlock.gif")));
      }
      catch (IOException ex)
      {
         System.err.println("Error loading unlock image: " + ex.getMessage());
      }
      _unlockButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent ev)
         {
            onSetLock(false);
         }

      });
      _unlockButton.setEnabled(false);
      // Only the second column gets horizontal weight, so both buttons stay together at the left
      // and the spare width falls after the Unlock button.
      c.weightx = 1;
      c.gridx = 1;
      innerPanel.add(_unlockButton, c);

      // Placing the inner panel at NORTH keeps the buttons at their preferred height at the top of
      // the page.
      add(innerPanel, BorderLayout.NORTH);
   }

}
