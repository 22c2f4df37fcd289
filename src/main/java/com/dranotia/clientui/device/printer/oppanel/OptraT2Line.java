/*
 * Builds the Swing control panel shown for one printer and keeps its power indicator in sync with
 * the printer's panel data. The constructor lays out an LCD proxy, labelled menu buttons, an
 * indicator, a bulb and Go/Stop buttons on a grid, and each button forwards a fixed name to
 * onButtonPress. After construction, initialize registers the panel as a "panelData" observer and
 * applies the current data once, so the indicator starts correct. Each later event swaps the
 * indicator icon on the Swing thread. shutDown undoes the registration and also shuts down the LCD
 * proxy.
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

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * OpPanel Visual Proxy for Optra T2 line.
 */
public class OptraT2Line extends BaseOpPanel implements EventListener
{
    //--------------------------------------------------------------------------
    // Static initialization code
    static final String PATH = "/graphics/oppanel/optrat/";

    /**
     * Shared icons loaded once for all instances by the static block below; they are null if
     * loading failed before reaching them.
     */
    static ImageIcon _powerOn;
    static ImageIcon _powerBusy;
    static ImageIcon _bulb;

    static ImageIcon _menuLeft;
    static ImageIcon _leftPressed;
    static ImageIcon _leftRollover;
    static ImageIcon _menuRight;
    static ImageIcon _rightPressed;
    static ImageIcon _rightRollover;
    static ImageIcon _menuSelect;
    static ImageIcon _selectPressed;
    static ImageIcon _selectRollover;
    static ImageIcon _menuReturn;
    static ImageIcon _returnPressed;
    static ImageIcon _returnRollover;
    static ImageIcon _menuGo;
    static ImageIcon _goPressed;
    static ImageIcon _goRollover;
    static ImageIcon _menuStop;
    static ImageIcon _stopPressed;
    static ImageIcon _stopRollover;

    static
    {
        // One try covers every load, so an IOException on any image skips all later loads and
        // leaves those icons null; the error is only printed.
        try
        {
            _powerOn = new ImageIcon(ImageLoader.getImage("/graphics/oppanel/optras/PowerOn.gif"));
            _powerBusy = new ImageIcon(ImageLoader.getImage("/graphics/oppanel/optras/PowerBusy.gif"));
            _bulb = new ImageIcon(ImageLoader.getImage("/graphics/oppanel/optras/Bulb.gif"));

            _menuGo = new ImageIcon(ImageLoader.getImage("/graphics/oppanel/optras/MenuGo.gif"));
            _goPressed = new ImageIcon(ImageLoader.getImage("/graphics/oppanel/optras/GoPressed.gif"));
            _goRollover = new ImageIcon(ImageLoader.getImage("/graphics/oppanel/optras/GoRollover.gif"));
            _menuStop = new ImageIcon(ImageLoader.getImage("/graphics/oppanel/optras/MenuStop.gif"));
            _stopPressed = new ImageIcon(ImageLoader.getImage("/graphics/oppanel/optras/StopPressed.gif"));
            _stopRollover = new ImageIcon(ImageLoader.getImage("/graphics/oppanel/optras/StopRollover.gif"));

            _menuLeft = new ImageIcon(ImageLoader.getImage("/graphics/oppanel/optrat/MenuLeft.gif"));
            _leftPressed = new ImageIcon(ImageLoader.getImage("/graphics/oppanel/optrat/LeftPressed.gif"));
            _leftRollover = new ImageIcon(ImageLoader.getImage("/graphics/oppanel/optrat/LeftRollover.gif"));
            _menuRight = new ImageIcon(ImageLoader.getImage("/graphics/oppanel/optrat/MenuRight.gif"));
            _rightPressed = new ImageIcon(ImageLoader.getImage("/graphics/oppanel/optrat/RightPressed.gif"));
            _rightRollover = new ImageIcon(ImageLoader.getImage("/graphics/oppanel/optrat/RightRollover.gif"));
            _menuSelect = new ImageIcon(ImageLoader.getImage("/graphics/oppanel/optrat/MenuSelect.gif"));
            _selectPressed = new ImageIcon(ImageLoader.getImage("/graphics/oppanel/optrat/SelectPressed.gif"));
            _selectRollover = new ImageIcon(ImageLoader.getImage("/graphics/oppanel/optrat/SelectRollover.gif"));
            _menuReturn = new ImageIcon(ImageLoader.getImage("/graphics/oppanel/optrat/MenuReturn.gif"));
            _returnPressed = new ImageIcon(ImageLoader.getImage("/graphics/oppanel/optrat/ReturnPressed.gif"));
            _returnRollover = new ImageIcon(ImageLoader.getImage("/graphics/oppanel/optrat/ReturnRollover.gif"));
        }
        catch (IOException e)
        {
            System.err.println("Error loading OptraT2Line images: " + e.getMessage());
        }
    }
    //--------------------------------------------------------------------------

    VisualProxy _LCD;

    /**
     * Power indicator whose icon event replaces; created in the constructor, so event must not run
     * before construction finishes.
     */
    JLabel _indicator;

    //--------------------------------------------------------------------------
    public void event(final String objectID, final String name,
            final Element data)
    {
        // Only the state of the first child of "leds" is read: the text "Blink" selects the busy
        // icon and any other value selects the steady power icon.
        final boolean blinking = data.getChild("leds").getChild(0).getChild(
                "state").stringValue().equals("Blink");

        // The icon change is queued to the Swing event thread, whatever thread delivers the event.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                _indicator.setIcon(blinking ? _powerBusy : _powerOn);
                _indicator.invalidate();
                _indicator.revalidate();
                _indicator.repaint();
            }
        });
    }

    //--------------------------------------------------------------------------
    public void initialize()
    {
        try
        {
            // Registration comes before the initial read, so a change arriving between the two
            // calls is still delivered.
            _conduit.addObserver(_printer, "panelData", this);
            // Applies the current panel data once so the indicator matches the printer before the
            // first change notification; if addObserver throws, this read is skipped as well.
            this.event(_printer, "panelData", _conduit.getData(_printer
                    + ".remoteOpPanel.panelData"));
        }
        catch (OutputConduitException e)
        {
            //consume
        }
    }

    //--------------------------------------------------------------------------
    public void shutDown()
    {
        super.shutDown();

        // The LCD proxy was requested from the conduit in the constructor and is shut down with
        // this panel.
        _LCD.shutDown();

        // Mirrors the addObserver call in initialize, with the same object ID, name and listener.
        _conduit.removeObserver(_printer, "panelData", this, new RemoveObserverAdapter());
    }

    //--------------------------------------------------------------------------
    public OptraT2Line(OutputConduit aConduit, String aServer)
    {
        super(aConduit, aServer);

        setLayout(new GridBagLayout());
        setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(Color.gray, 2),
                BorderFactory.createEmptyBorder(10, 10, 10, 10)));
        setBackground(BACKGROUND);

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.NONE;
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.weightx = 0;
        gbc.weighty = 0;

        // Row 1 holds the LCD spanning six columns, starting at column 1, over the button rows
        // below.
        _LCD = _conduit.requestVisualProxy(
                "clientui.device.printer.oppanel.OpPanelLCD", _printer);
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.gridwidth = 6;
        gbc.gridheight = 1;
        this.add((JComponent) _LCD, gbc);

        // Row 2 is a blank one-column label that spaces the LCD from the controls.
        gbc.gridy = 2;
        gbc.gridwidth = 1;
        this.add(new JLabel(" "), gbc);

        // The "Menu" label spans columns 1 and 2 so it sits over both arrow buttons in row 4.
        PanelLabel control = new PanelLabel(this, "1  " + _labels.getString("Menu")
                + "  2");
        gbc.gridx = 1;
        gbc.gridy = 3;
        gbc.gridwidth = 2;
        this.add(control, gbc);

        control = new PanelLabel(this, _labels.getString("Select") + "  3");
        gbc.gridx = 4;
        gbc.gridwidth = 1;
        this.add(control, gbc);

        control = new PanelLabel(this, _labels.getString("Return") + "  4");
        gbc.gridx = 6;
        this.add(control, gbc);

        AbstractButton button = new PanelButton(this, _menuLeft, _leftPressed,
                _leftRollover);
        button.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onButtonPress("MenuLeft");
            }
        });
        gbc.gridx = 1;
        gbc.gridy = 4;
        this.add(button, gbc);

        button = new PanelButton(this, _menuRight, _rightPressed, _rightRollover);
        button.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onButtonPress("MenuRight");
            }
        });
        gbc.gridx = 2;
        this.add(button, gbc);

        button = new PanelButton(this, _menuSelect, _selectPressed, _selectRollover);
        button.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onButtonPress("Select");
            }
        });
        // Only the Select button gets a 4-pixel left margin.
        button.setMargin(new Insets(0, 4, 0, 0));
        gbc.gridx = 4;
        this.add(button, gbc);

        button = new PanelButton(this, _menuReturn, _returnPressed, _returnRollover);
        button.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onButtonPress("Return");
            }
        });
        gbc.gridx = 6;
        this.add(button, gbc);

        // Starts with the steady icon until initialize applies the printer's data.
        _indicator = new JLabel(_powerOn);
        gbc.gridx = 1;
        // Row 5 is never used, so rows 6 and 7 follow row 4 with no cell between.
        gbc.gridy = 6;
        this.add(_indicator, gbc);

        gbc.gridy = 7;
        this.add(new JLabel(_bulb), gbc);

        button = new PanelButton(this, _menuGo, _goPressed, _goRollover);
        button.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onButtonPress("Go");
            }
        });
        // WEST anchor and gridwidth 2 set here stay in effect for the Stop button and both labels
        // added after it.
        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridx = 3;
        gbc.gridy = 6;
        gbc.gridwidth = 2;
        gbc.gridheight = 1;
        this.add(button, gbc);

        button = new PanelButton(this, _menuStop, _stopPressed, _stopRollover);
        button.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onButtonPress("Stop");
            }
        });
        gbc.gridx = 5;
        gbc.gridy = 6;
        this.add(button, gbc);

        control = new PanelLabel(this, _labels.getString("Go") + "  5");
        gbc.gridx = 3;
        gbc.gridy = 7;
        // Pads narrow labels toward 39 pixels using an assumed 7 pixels per character; "Go  5" has
        // 5 characters, so 39 - 35 = 4 pixels, while any text of 6 or more characters yields a
        // negative value that is clamped to 0.
        int dx = 39 - (7 * control.getText().length());// 7 px per char
        gbc.ipadx = dx > 0 ? dx : 0;
        this.add(control, gbc);
        control = new PanelLabel(this, _labels.getString("Stop") + "  6");
        gbc.gridx = 5;
        // Recomputed from the Stop label's own text, since ipadx from the Go label would otherwise
        // carry over.
        dx = 39 - (7 * control.getText().length());
        gbc.ipadx = dx > 0 ? dx : 0;
        this.add(control, gbc);
    }
    //--------------------------------------------------------------------------
}
//--------------------------------------------------------------------------
