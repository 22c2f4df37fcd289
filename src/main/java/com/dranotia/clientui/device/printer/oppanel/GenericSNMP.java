package com.dranotia.clientui.device.printer.oppanel;

import com.dranotia.clientui.GetDataException;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.ImageLoader;

import core.ElementIterator;
import core.MapElem;
import core.ObjectStoreException;

import java.awt.BorderLayout;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A op panel for a generic printer using SNMP. <BR>
 * <BR>
 */
public class GenericSNMP extends BaseOpPanel {

    // Path to images.
    static final String PATH = "/graphics/oppanel/genericSNMP/";

    // Common icons for LEDs.
    static ImageIcon _ledYellow;
    static ImageIcon _ledGreen;
    static ImageIcon _ledOff;
    static ImageIcon _ledYellowBlink;
    static ImageIcon _ledGreenBlink;

    static {
        // Load all the images we might use.
        try {
            // If any image fails to load, this and every later icon in the block stay null, so the
            // affected LEDs show no icon.
            _ledYellow = new ImageIcon(ImageLoader.getImage(PATH + "lightYellow.gif"));
            _ledGreen = new ImageIcon(ImageLoader.getImage(PATH + "lightGreen.gif"));
            _ledOff = new ImageIcon(ImageLoader.getImage(PATH + "lightOff.gif"));
            _ledYellowBlink = new ImageIcon(ImageLoader.getImage(PATH + "lightYellowBlink.gif"));
            _ledGreenBlink = new ImageIcon(ImageLoader.getImage(PATH + "lightGreenBlink.gif"));
        } catch (IOException e) {
            System.err.println("Error loading GenericSNMP oppanel icons: " + e.getMessage());
        }
    }

    // Proxy for LCD.
    VisualProxy _LCD;

    // Panel with led icons.
    JPanel _ledPanel = new JPanel();

    /**
     * Initialize the op panel.
     */
    public void initialize() {
        // Builds the LED labels off the event thread, then hands the finished list to Swing; a
        // GetDataException leaves the LED panel as it was.
        try {
            // Read the printer's LED data and build components.
            final Vector<JLabel> leds = new Vector<JLabel>(2, 2);
            final ElementIterator it;
            it = _conduit.getData(_printer + ".OppanelLEDs").iterator();
            while (it.hasNext()) {
                // Add an icon and descriptive text.
                final MapElem leddata = (MapElem)it.next();
                // The label is added even when a child lookup fails, so an LED with incomplete
                // data still takes a slot, possibly without icon or text.
                final JLabel led = new JLabel();
                try {
                    final String state;
                    state = leddata.getChild("state").stringValue();
                    // Only the exact lowercase "on" and "blink" light the LED; any other state,
                    // including different case, shows as off.
                    if (state.equals("on")) {
                        // Set yellow or green icon.
                        led.setIcon((leddata.getChild("color").stringValue()
                                    .toLowerCase().equals("yellow"))
                                    ? _ledYellow : _ledGreen);
                    } else if (state.equals("blink")) {
                        // Set blinking led.
                        led.setIcon((leddata.getChild("color").stringValue()
                                    .toLowerCase().equals("yellow"))
                                    ? _ledYellowBlink : _ledGreenBlink);
                    } else {
                        led.setIcon(_ledOff);
                    }
                    led.setText(leddata.getChild("function").stringValue());
                } catch (ObjectStoreException ex) {
                    // Ignore exceptions and continue.
                }
                leds.addElement(led);
            }
            // Swing components may only be changed on the event thread, so the panel is rebuilt
            // there from the finished list.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // Remove old entries to start clean.
                    _ledPanel.removeAll();
                    // Each entry is preceded by a 5 pixel strut, so three LEDs add six components
                    // to the panel.
                    Enumeration<JLabel> ledlist = leds.elements();
                    while (ledlist.hasMoreElements()) {
                        // Add a little space between entries.
                        _ledPanel.add(Box.createHorizontalStrut(5));
                        // Add the actual entry to the panel.
                        _ledPanel.add( ledlist.nextElement());
                    }
                }
            });
        } catch (GetDataException e) {
            // Ignore and continue.
        }
    }

    /**
     * Shut down the op panel.
     */
    public void shutDown() {
        super.shutDown();
        // Releases the LCD proxy obtained in the constructor.
        _LCD.shutDown();
    }

    /**
     * Construct a generic SNMP op panel.
     * @param conduit the output conduit associated with the printer
     * @param printer the name of the printer
     */
    public GenericSNMP(OutputConduit conduit, String printer) {
        super(conduit, printer);
        this.setLayout(new BorderLayout());
        // The LCD is requested through the conduit and placed at the top; LEDs fill the centre
        // below it.
        _LCD = _conduit.requestVisualProxy("clientui.device.printer.oppanel.OpPanelLCD",
                                           printer);

        // LEDs are stacked vertically, one per row.
        _ledPanel.setLayout(new BoxLayout(_ledPanel, BoxLayout.Y_AXIS));
        this.add((JComponent) _LCD, BorderLayout.NORTH);
        this.add(_ledPanel, BorderLayout.CENTER);
    }
}
