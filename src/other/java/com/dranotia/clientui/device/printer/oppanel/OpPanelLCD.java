/*
 * Renders a printer operator panel's display as a read-only text area with an icon strip beside
 * it, fed by panelData updates. initialize() binds Tab to leave the text area and registers this
 * object as the observer of the printer's panelData. It then pushes the current
 * remoteOpPanel.panelData through event() so the display fills at once. event() handles two data
 * shapes: data with a "virtual" child is laid out into 16-column rows, while other data carries
 * its own width, height, text lines and icon names. Strings and icon labels are built on the
 * calling thread and applied on the Swing event thread, and shutDown() removes the observer.
 */
package com.dranotia.clientui.device.printer.oppanel;

import com.dranotia.clientui.EventListener;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.RemoveObserverAdapter;
import com.dranotia.util.ImageLoader;
import com.dranotia.util.MVPFocusableLabel;

import core.Element;
import core.ElementIterator;
import core.ObjectStoreException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/*************************************************************************
** The LCD of a printer's operator panel.  Displays the current LCD
** text and icons.
*************************************************************************/
public class OpPanelLCD extends MVPanel implements EventListener
{
   /**********************************************************************
   ** The location of the graphics for this page.
   **********************************************************************/
   static final String PATH = "/graphics/oppanel/";

   /**********************************************************************
   ** The font to use when displaying the text area of the LCD.
   **********************************************************************/
   static final Font TEXT_FONT = new Font("Monospaced", Font.PLAIN, 18);

   /**********************************************************************
   ** The panel that holds the text area (LCD) and the icon area.
   **********************************************************************/
   JPanel _panel = new JPanel();

   /**********************************************************************
   ** The text area that displays the text on the LCD.
   **********************************************************************/
   JTextArea _textArea = new JTextArea(2, 18)
   {
      public void paint(Graphics g)
      {
         super.paint(g);
      }
   };

   /**********************************************************************
   ** This panel is used to store the icons from the LCD.
   **********************************************************************/
   JPanel _iconArea = new JPanel();

   /**********************************************************************
   ** The object key of the printer.
   **********************************************************************/
   String _printer;

   /**********************************************************************
   ** The parameters this page was created with.
   **********************************************************************/
   Hashtable _params;

   /**********************************************************************
   ** Various aspects of the LCD's size.
   **********************************************************************/
   int _height;
   /**
    * Set only by the "virtual" branch of event(), to 16 columns and 2 rows.
    */
   int _length;

   /**********************************************************************
   ** Updates the LCD display when the observed panelData attribute
   ** notifies this EventListener.
   **********************************************************************/
   public void event(String object, final String attribute, Element evData)
   {
      // The "virtual" branch reads rows under virtual/lcd and does not touch the icon area's
      // contents.
      if (evData.hasChild("virtual"))
      {
         _length = 16;
         _height = 2;
         Element displayData = evData.getChild("virtual").getChild("lcd");
         Enumeration lines = displayData.getChildren();

         // Create a String that can be used to display the contents of the
         // LCD in the textbox.
         Element line;
         String line2 = "";
         while (lines.hasMoreElements())
         {
            line = (Element)lines.nextElement();
            String rep = line.getRepresentation();
            // Each row's representation loses its first and last character and is trimmed, then
            // padded with spaces to 16 characters. A row already longer than 16 is kept whole, so
            // its excess runs into the next display row.
            String row = rep.substring(1, rep.length() - 1).trim();
            while (row.length() < _length)
               row += " ";
            line2 += row;
         }

         String line1 = "";

         // Break the text into rows of the LCD's length.
         while (line2.length() > _length)
         {
            line1 += line2.substring(0, _length);
            line2 = line2.substring(_length);
            if (line2.length() > 0)
               line1 += "\n";
         }

         // The last piece is appended without a newline, so the text does not end with an empty
         // row.
         final String displayString = line1 + line2;
         // Swing components are changed only inside invokeLater because event() is called by the
         // observer mechanism as well as from initialize().
         SwingUtilities.invokeLater(new Runnable()
         {
            public void run()
            {
               _textArea.setText(displayString);
               // Green backgrounds replace the light gray set in the constructor once data has
               // arrived.
               _textArea.setBackground(Color.green);
               _iconArea.setBackground(Color.green);
               // Refresh the panel's layout.
               _panel.setBounds(0,0,600,300);
               _panel.revalidate();
               _panel.repaint();
            }

         });
         return;
      }
      else
      {
         try
         {
            Element lines;
            // The text area is sized from the panel's reported columns and rows rather than the
            // fixed 16 by 2 of the virtual branch.
            final int width = evData.getChild("panelWidth").intValue();
            final int height = evData.getChild("panelHeight").intValue();

            String displayText1 = "";
            lines = evData.getChild("lines");
            for (ElementIterator i = lines.iterator(); i.hasNext(); )
            {
               String line1 = i.next().stringValue();
               // Lines are joined with a newline between them and none after the last, so three
               // lines fill exactly three rows.
               displayText1 += line1 + (i.hasNext() ? "\n" : "");
            }
            final String displayText2 = displayText1;

            SwingUtilities.invokeLater(new Runnable()
            {
               public void run()
               {
                  // Size the text area to the panel before setting the
                  // text.
                  _textArea.setColumns(width);
                  // Columns and rows are set before the text so the preferred size read below
                  // already matches the reported panel.
                  _textArea.setRows(height);
                  _textArea.setText(displayText2);
                  _textArea.setBackground(Color.green);
                  _iconArea.setBackground(Color.green);
                  // Refresh the panel's layout.
                  _panel.setMinimumSize(_panel.getPreferredSize());
                  _panel.setMaximumSize(_panel.getPreferredSize());
                  _panel.revalidate();
                  _panel.repaint();
               }

            });
         }
         catch (ObjectStoreException osex)
         {
         }
   
         // Retrieve the icons.
         try
         {
            Element icons;
            Vector iconLabels = new Vector(2, 2);
            // Icons are handled in their own try block, so an ObjectStoreException while reading
            // the size or text does not stop the icons from being updated.
            icons = evData.getChild("icons");
            for (ElementIterator i = icons.iterator(); i.hasNext(); )
            {
               String icon = i.next().stringValue();
	           // Each icon name selects the image PATH + name + ".gif" and is labelled name +
	           // "Icon"; an IOException on any image stops the loop, and no icons are replaced.
	           MVPFocusableLabel iconLabel = new
		          MVPFocusableLabel(new ImageIcon(ImageLoader.getImage (
			      PATH + icon + ".gif")), icon + "Icon");
               iconLabels.addElement(iconLabel);
            }
            // With no icons listed, the old icons stay in place instead of the icon area being
            // cleared.
            if (iconLabels.size() > 0)
            {
               // Show the new icons.
               SwingUtilities.invokeLater(new Runnable()
               {
                  public void run()
                  {
                     // Replace the old icons with the new ones.
                     _iconArea.removeAll();
                     for (Enumeration i = iconLabels.elements();
                       i.hasMoreElements(); )
                     {
                        MVPFocusableLabel iconLabel =
                           (MVPFocusableLabel)i.nextElement();
                        _iconArea.add(iconLabel);
                     }
                     _textArea.setBackground(Color.green);
                     _iconArea.setBackground(Color.green);
                     // Refresh the panel's layout.
                     _panel.setMinimumSize(_panel.getPreferredSize());
                     _panel.setMaximumSize(_panel.getPreferredSize());
                     _panel.revalidate();
                     _panel.repaint();
                  }

                  // The anonymous Runnable receives the vector through init() because the local
                  // variable is not final and cannot be captured directly.
                  private Vector iconLabels;
                  Runnable init(Vector iconLabels)
                  {
                     this.iconLabels = iconLabels;
                     return this;
                  }
               }.init(iconLabels));

            }
         }
         catch (IOException ioex)
         {
            // We failed to load the icons.  Just print an error but don't
            // abort the operation.
            System.err.println("Error loading OpPanelLCD icons: "
                               + ioex.getMessage());
         }
         catch (ObjectStoreException osex)
         {
         }
      }
   }
   
   public void initialize()
   {
      _textArea.addFocusListener(new FocusListener()
      {
         public void focusGained(FocusEvent e)
         {
            _textArea.repaint();
         }

         public void focusLost(FocusEvent e)
         {
            _textArea.repaint();
         }

      });
      // Binding Tab here keeps the key from being handled inside the text area; TabOutAction moves
      // focus on to the next component.
      _textArea.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0),
            "tabOutForward");
      _textArea.getActionMap().put("tabOutForward", new TabOutAction(this));

      try
      {
         // The observer is registered before the current data is fetched, so a change made after
         // the fetch still reaches event().
         _conduit.addObserver(_printer, "panelData", this);
         Element panelData = _conduit.getData(_printer
            + ".remoteOpPanel.panelData");
         // Passing the fetched data straight to event() fills the display without waiting for the
         // first notification.
         event(_printer, "panelData", panelData);
      }
      catch (OutputConduitException ocex)
      {
      }
   }

   public void shutDown()
   {
      super.shutDown();
      // Removes the observer registered in initialize() so no further events reach this panel.
      _conduit.removeObserver(_printer, "panelData", this,
         new RemoveObserverAdapter());
   }

   public OpPanelLCD(OutputConduit conduit, String printer)
   {
      super(conduit);
      _printer = printer;

      setLayout(new GridBagLayout());

      _textArea.setFont(TEXT_FONT);
      _textArea.setEditable(false);
      _textArea.setBackground(Color.lightGray);
      // The light gray backgrounds mark an LCD with no data yet; event() switches them to green.
      _iconArea.setBackground(Color.lightGray);

      // Layout:
      _panel.setLayout(new BorderLayout());
      // The text area and the icon area share one bevelled panel, so they appear as a single
      // display.
      _panel.setBorder(BorderFactory.createLoweredBevelBorder());

      _panel.add(_textArea, BorderLayout.CENTER);
      _panel.add(_iconArea, BorderLayout.EAST);

      add(_panel);
   }

   public OpPanelLCD(OutputConduit conduit, Hashtable params)
   {
      this(conduit, (String)params.get("Target"));
      _params = params;

      // Replaces the GridBagLayout set by the other constructor with a left-aligned FlowLayout
      // with no gaps, so the LCD sits at its preferred size at the top left inside a 10-pixel
      // margin.
      setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
      setBackground(Color.white);
   }

}
