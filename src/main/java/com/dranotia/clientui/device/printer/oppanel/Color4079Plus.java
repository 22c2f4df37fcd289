/*
 * Builds the 4079 Plus operator panel on a grid: an LCD display proxy across the top, labelled
 * blue menu, select and return buttons, a power indicator and bulb, and green ready and black
 * start buttons. Button icons are loaded once per class in a static block from two resource
 * folders. Each button sends its name through onButtonPress. After construction, initialize
 * subscribes to the printer's panelData events and shows the current state; event then switches
 * the indicator between the on and busy icons on the Swing thread. shutDown undoes the
 * subscription and shuts the LCD down.
 */
package com.dranotia.clientui.device.printer.oppanel;

import com.dranotia.clientui.EventListener;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.RemoveObserverAdapter;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.ImageLoader;

import core.Element;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Defines the 4079 Plus operator panel graphics elements.
 */
public class Color4079Plus extends BaseOpPanel implements EventListener {

   /**
    * Model-specific button art comes from the first folder; the power and bulb images come from
    * the second.
    */
   static final String PATH_4079 = "/graphics/oppanel/4079/";
   static final String PATH_OPTRAS = "/graphics/oppanel/optras/";

   static ImageIcon _menuBlue;
   static ImageIcon _bluePressed;
   static ImageIcon _blueRollover;
   static ImageIcon _powerOn;
   static ImageIcon _powerBusy;
   static ImageIcon _bulb;
   static ImageIcon _menuGreen;
   static ImageIcon _greenPressed;
   static ImageIcon _greenRollover;
   static ImageIcon _menuBlack;
   static ImageIcon _blackPressed;
   static ImageIcon _blackRollover;

   static {
      // The icons are loaded in order inside one try, so an IOException leaves the icon that
      // failed, and every icon after it, null while earlier ones stay loaded; the error is only
      // printed.
      try {
         _menuBlue = new ImageIcon(ImageLoader.getImage(PATH_4079 + "MenuBlue.gif"));
         _bluePressed = new ImageIcon(ImageLoader.getImage(PATH_4079 + "BluePressed.gif"));
         _blueRollover = new ImageIcon(ImageLoader.getImage(PATH_4079 + "BlueRollover.gif"));
         _powerOn = new ImageIcon(ImageLoader.getImage(PATH_OPTRAS + "PowerOn.gif"));
         _powerBusy = new ImageIcon(ImageLoader.getImage(PATH_OPTRAS + "PowerBusy.gif"));
         _bulb = new ImageIcon(ImageLoader.getImage(PATH_OPTRAS + "Bulb.gif"));
         _menuGreen = new ImageIcon(ImageLoader.getImage(PATH_4079 + "MenuGreen.gif"));
         _greenPressed = new ImageIcon(ImageLoader.getImage(PATH_4079 + "GreenPressed.gif"));
         _greenRollover = new ImageIcon(ImageLoader.getImage(PATH_4079 + "GreenRollover.gif"));
         _menuBlack = new ImageIcon(ImageLoader.getImage(PATH_4079 + "MenuBlack.gif"));
         _blackPressed = new ImageIcon(ImageLoader.getImage(PATH_4079 + "BlackPressed.gif"));
         _blackRollover = new ImageIcon(ImageLoader.getImage(PATH_4079 + "BlackRollover.gif"));
      } catch (IOException e) {
         System.err.println("Error loading Color4079Plus images: " + e.getMessage());
      }
   }

   /**
    * Ignores data updates.
    */
   public void dataUpdate(Hashtable data) {
   }

   /**
    * Ignores failed data requests.
    */
   public void dataRequestFailed(Vector items) {
   }

   /**
    * Updates the power indicator from the panel LED state.
    */
   public void event(String printer, String item, final Element data) {
      // The state of the first LED under "leds" decides the icon: only the value "Blink" counts as
      // busy, and any other state shows power on. This lookup runs on the caller's thread; only
      // the component update is deferred.
      boolean on = !data.getChild("leds").getChild(0).getChild("state").stringValue().equals("Blink");
      // The icon change is posted to the event dispatch thread, where Swing components must be
      // changed; revalidate and repaint make the new icon show.
      SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            _indicator.setIcon(on? _powerOn : _powerBusy);
            _indicator.revalidate();
            _indicator.repaint();
         }
      });
   }

   /**
    * Registers for panel data and shows the current state.
    */
   public void initialize() {
      try {
	 // The observer is added before the current data is read. If getData throws, the observer
	 // stays registered and the indicator keeps the power-on icon set in the constructor.
	 _conduit.addObserver(_printer, "panelData", this);
         event(_printer, "panelData", _conduit.getData(_printer + ".remoteOpPanel.panelData"));
      }
      catch (OutputConduitException e) {
	 // ignore
      }
   }

   /**
    * Activates a shut down when closing.
    */
   public void shutDown() {
      // Shuts down the LCD proxy requested in the constructor and removes the panelData observer
      // added in initialize.
      super.shutDown();
      _LCD.shutDown();
      _conduit.removeObserver(_printer, "panelData", this, new RemoveObserverAdapter());
   }

   /**
    * The constructor creates the operator panel object.
    */
   public Color4079Plus(OutputConduit conduit, String printer) {
      super(conduit, printer);

      setLayout(new GridBagLayout());
      setBorder(BorderFactory.createCompoundBorder(
         BorderFactory.createLineBorder(Color.gray, 2), BorderFactory.createEmptyBorder(10,10,10,10)));
      setBackground(BaseOpPanel.BACKGROUND);

      // Constrains
      GridBagConstraints constrains = new GridBagConstraints();
      // One constraints object is reused for every add; GridBagLayout copies it on add, so each
      // component keeps the values set just before its add, and fields that are not reset carry
      // over to later components.
      constrains.fill = GridBagConstraints.NONE;
      constrains.ipadx = 0;
      constrains.ipady = 0;
      constrains.weightx = 0.0;
      constrains.weighty = 0.0;

      // The LCD display
      _LCD = _conduit.requestVisualProxy("clientui.device.printer.oppanel.OpPanelLCD", _printer);
      constrains.gridx = 1; constrains.gridy = 1;
      constrains.gridwidth = 6; constrains.gridheight = 1;
      // The conduit creates the LCD from a class name and it is cast to JComponent, so the
      // returned proxy must be a Swing component; it spans six columns in row 1.
      add((JComponent)_LCD, constrains);

      // The menu label.
      PanelLabel label = new PanelLabel(this, _labels.getString("Menu"));
      constrains.gridx = 1; constrains.gridy = 3;
      // gridheight stays 1 from the LCD; a width of 2 puts the Menu label over the plus and minus
      // buttons in columns 1 and 2.
      constrains.gridwidth = 2; 
      add(label, constrains);

      // The select label.
      label = new PanelLabel(this, _labels.getString("Select"));
      // Columns 3 and 5 stay empty in rows 3 and 4, which spaces the select and return columns
      // apart.
      constrains.gridx = 4; constrains.gridwidth = 1;
      add(label, constrains);

      // The return label.
      label = new PanelLabel(this, _labels.getString("Return"));
      constrains.gridx = 6;
      add(label, constrains);

      // The menu plus button.
      PanelButton button = new PanelButton(this, _menuBlue, _bluePressed, _blueRollover);
      button.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            onButtonPress("MenuPlus");
         }
      });
      // gridwidth is still 1 from the select label, so each blue button takes one cell in row 4.
      constrains.gridx = 1; constrains.gridy = 4;
      add(button, constrains);

      // The menu minus button.
      button = new PanelButton(this, _menuBlue, _bluePressed, _blueRollover);
      button.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            onButtonPress("MenuMinus");
         }
      });
      constrains.gridx = 2;
      add(button, constrains);

      // The select button.
      button = new PanelButton(this, _menuBlue, _bluePressed, _blueRollover);
      button.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            onButtonPress("Select");
         }
      });
      // Only the select button gets an extra 4-pixel left margin.
      button.setMargin(new Insets(0,4,0,0));
      constrains.gridx = 4;
      add(button, constrains);

      // The return button.
      button = new PanelButton(this, _menuBlue, _bluePressed, _blueRollover);
      button.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            onButtonPress("Return");
         }
      });
      constrains.gridx = 6;
      add(button, constrains);

      // The power indicator image.
      _indicator = new JLabel(_powerOn);
      // Row 5 is never used, and an empty GridBagLayout row has no height, so rows 4 and 6 sit
      // next to each other.
      constrains.gridx = 1; constrains.gridy = 6;
      add(_indicator, constrains);

      // The bulb image.
      JComponent comp = new JLabel(_bulb);
      comp.setBorder(null);
      constrains.gridy = 7;
      add(comp, constrains);

      // The ready button.
      button = new PanelButton(this, _menuGreen, _greenPressed, _greenRollover);
      button.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            onButtonPress("Ready");
         }
      });
      // The WEST anchor set here also applies to every later component, including the start and
      // print buffer labels.
      constrains.anchor = GridBagConstraints.WEST;
      constrains.gridx = 3; constrains.gridy = 6;
      // The ready and start buttons each span two columns, 3–4 and 5–6, with their labels below
      // them in row 7.
      constrains.gridwidth = 2; constrains.gridheight = 1;
      add(button, constrains);

      // The start button.
      button = new PanelButton(this, _menuBlack, _blackPressed, _blackRollover);
      button.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            onButtonPress("StartStop");
         }
      });
      constrains.gridx = 5; constrains.gridy = 6;
      add(button, constrains);

      // The start label.
      label = new PanelLabel(this, _labels.getString("Start"));
      constrains.gridx = 3; constrains.gridy = 7;
      add(label, constrains);

      // The print buffer label.
      label = new PanelLabel(this, _labels.getString("PrintBuffer"));
      constrains.gridx = 5;
      add(label, constrains);
   }

   /**
    * The constructor sets _LCD and shutDown shuts it down; _indicator is the power icon label that
    * event updates.
    */
   VisualProxy _LCD;
   JLabel _indicator;
}
