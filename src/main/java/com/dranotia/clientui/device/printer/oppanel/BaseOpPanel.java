/*
 * Supplies the shared base for printer operator panels: the printer name, a common background,
 * foreground and label font, and two Swing component classes styled to match. PanelButton and
 * PanelLabel take the owning panel in their constructors. Subclasses build their layout from these
 * classes and send each button click through onButtonPress, which forwards the button name to the
 * printer's remoteOpPanel object over the output conduit.
 */
package com.dranotia.clientui.device.printer.oppanel;

import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.MethodAdapter;
import com.dranotia.clientui.OutputConduit;

import core.ListElem;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;

public abstract class BaseOpPanel extends MVPanel {

   /**
    * A borderless button with pressed and rollover icons.
    */
   static class PanelButton extends JButton {
      private final BaseOpPanel owner;

      /**
       * Restyles an existing button by setting only its pressed icon and reapplying the flat,
       * borderless, transparent look that the constructors set; the normal and rollover icons are
       * left as they are.
       */
      public void pressedButton(ImageIcon pressedIcon) {
         setPressedIcon(pressedIcon);
         setBackground(BACKGROUND);
         setBorder(null);
         setFocusPainted(false);
         setMargin(new Insets(0,0,0,0));
         setOpaque(false);
      }

      public PanelButton(BaseOpPanel parent, ImageIcon icon, ImageIcon pressedIcon, ImageIcon rolloverIcon) {
         super(icon);
         owner = parent;
         setPressedIcon(pressedIcon);
         setRolloverIcon(rolloverIcon);
         setRolloverEnabled(true);
         setBackground(BACKGROUND);
         setBorder(null);
         setFocusPainted(false);
         setMargin(new Insets(0,0,0,0));
         setOpaque(false);
      }

      /** The id is the button's label key; its text names the button for accessibility. */
      public PanelButton(BaseOpPanel parent, ImageIcon icon, ImageIcon pressedIcon, ImageIcon rolloverIcon, String id) {
         // Delegates all styling to the four-argument constructor, then looks the id up in the
         // owner's _labels, so the id must be a key there.
         this(parent, icon, pressedIcon, rolloverIcon);
         getAccessibleContext().setAccessibleName(parent._labels.getString(id));
      }

      /**
       * Gets the same flat styling as the other constructors, but no pressed icon is set.
       */
      public PanelButton(BaseOpPanel parent, ImageIcon icon, ImageIcon rolloverIcon) {
         super(icon);
         owner = parent;
         setRolloverIcon(rolloverIcon);
         setRolloverEnabled(true);
         setBackground(BACKGROUND);
         setBorder(null);
         setFocusPainted(false);
         setMargin(new Insets(0,0,0,0));
         setOpaque(false);
      }
   }

   /**
    * Items labels have our uniform font and color.
    */
   static class PanelLabel extends JLabel {

      private final BaseOpPanel owner;
      public PanelLabel(BaseOpPanel parent, String text) {
         this(parent, text, JLabel.CENTER);
      }
      public PanelLabel(BaseOpPanel parent, String text, int orientation) {
         super(text, orientation);
         owner = parent;
         setBackground(BACKGROUND);
         setForeground(FOREGROUND);
         setFont(LABEL_FONT);
      }
   }

   /**
    * Passes the button press to the operator panel.
    */
   protected void onButtonPress(String buttonName) {
      // Calls pushButton on the object named by the printer plus ".remoteOpPanel", passing a
      // one-element list holding the button name, for example "Ready" from a subclass; a new
      // MethodAdapter is passed as the callback on each press.
      _conduit.callMethod(_printer + ".remoteOpPanel", "pushButton", (new ListElem()).add(buttonName), new MethodAdapter());
   }

   /**
    * The constructor creates the base operator panel object.
    */
   public BaseOpPanel(OutputConduit conduit, String printer) {
      super(conduit);
      // Subclasses and onButtonPress prefix this printer name to the remote object and data paths
      // they use.
      _printer = printer;
      setBackground(Color.white);
   }

   /**
    * These shared styling constants are read by PanelButton, PanelLabel and subclass layouts.
    */
   static final Color BACKGROUND = new Color(224,224,220);
   static final Color FOREGROUND = Color.black;
   static final Font LABEL_FONT = new Font ("SansSerif", Font.BOLD | Font.ITALIC, 12);
   protected String _printer;
}
