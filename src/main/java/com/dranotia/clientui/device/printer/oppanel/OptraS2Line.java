/*
 * Builds a Swing operator panel with a two-line LCD, menu and Go/Stop image buttons, and a power
 * indicator, and keeps that indicator in sync with the printer's panel data. Each button forwards
 * a fixed name to the inherited onButtonPress. initialize subscribes to "panelData" updates
 * through the conduit and pushes the current data through event, which swaps the indicator between
 * the power-on and busy icons. Call initialize after construction, since event uses the indicator
 * built in the constructor. shutDown undoes the subscription and stops the LCD proxy. All
 * instances share the button and indicator images, which are loaded once per class.
 */
package com.dranotia.clientui.device.printer.oppanel;

import com.dranotia.clientui.EventListener;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.RemoveObserverAdapter;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.ImageLoader;
import com.dranotia.util.MVPLabel;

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
import javax.swing.border.CompoundBorder;

/*
 * Optra S 2-line operator panel
 */
public class OptraS2Line extends BaseOpPanel implements EventListener
    {
    /**
     * Proxy requested from the conduit for this printer; it is placed in the layout through a
     * JComponent cast and shut down in shutDown.
     */
    VisualProxy       _LCD;
    /**
     * Power indicator whose icon event replaces on the event dispatch thread.
     */
    MVPLabel          _indicator;

    /**
     * Resource directory prefix that is joined with each GIF name below.
     */
    static final String PATH        = "/graphics/oppanel/optras/";
    static ImageIcon    _powerOn;
    static ImageIcon    _powerBusy;
    static ImageIcon    _bulb;
    static ImageIcon    _menuLeft;
    static ImageIcon    _leftPressed;
    static ImageIcon    _leftRollover;
    static ImageIcon    _menuRight;
    static ImageIcon    _rightPressed;
    static ImageIcon    _rightRollover;
    static ImageIcon    _menuSelect;
    static ImageIcon    _selectPressed;
    static ImageIcon    _selectRollover;
    static ImageIcon    _menuReturn;
    static ImageIcon    _returnPressed;
    static ImageIcon    _returnRollover;
    static ImageIcon    _menuGo;
    static ImageIcon    _goPressed;
    static ImageIcon    _goRollover;
    static ImageIcon    _menuStop;
    static ImageIcon    _stopPressed;
    static ImageIcon    _stopRollover;

    /**
     * Loading stops at the first IOException, and any icon not yet assigned stays null.
     */
    static
        {
        try
            {
            // The images are statically loaded.
            _powerOn = new ImageIcon(ImageLoader.getImage(PATH + "PowerOn.gif"));
            _powerBusy = new ImageIcon(ImageLoader.getImage(PATH + "PowerBusy.gif"));
            _bulb = new ImageIcon(ImageLoader.getImage(PATH + "Bulb.gif"));
            _menuLeft = new ImageIcon(ImageLoader.getImage(PATH + "MenuLeft.gif"));
            _leftPressed = new ImageIcon(ImageLoader.getImage(PATH + "LeftPressed.gif"));
            _leftRollover = new ImageIcon(ImageLoader.getImage(PATH + "LeftRollover.gif"));
            _menuRight = new ImageIcon(ImageLoader.getImage(PATH + "MenuRight.gif"));
            _rightPressed = new ImageIcon(ImageLoader.getImage(PATH + "RightPressed.gif"));
            _rightRollover = new ImageIcon(ImageLoader.getImage(PATH + "RightRollover.gif"));
            _menuSelect = new ImageIcon(ImageLoader.getImage(PATH + "MenuSelect.gif"));
            _selectPressed = new ImageIcon(ImageLoader.getImage(PATH + "SelectPressed.gif"));
            _selectRollover = new ImageIcon(ImageLoader.getImage(PATH + "SelectRollover.gif"));
            _menuReturn = new ImageIcon(ImageLoader.getImage(PATH + "MenuReturn.gif"));
            _returnPressed = new ImageIcon(ImageLoader.getImage(PATH + "ReturnPressed.gif"));
            _returnRollover = new ImageIcon(ImageLoader.getImage(PATH + "ReturnRollover.gif"));
            _menuGo = new ImageIcon(ImageLoader.getImage(PATH + "MenuGo.gif"));
            _goPressed = new ImageIcon(ImageLoader.getImage(PATH + "GoPressed.gif"));
            _goRollover = new ImageIcon(ImageLoader.getImage(PATH + "GoRollover.gif"));
            _menuStop = new ImageIcon(ImageLoader.getImage(PATH + "MenuStop.gif"));
            _stopPressed = new ImageIcon(ImageLoader.getImage(PATH + "StopPressed.gif"));
            _stopRollover = new ImageIcon(ImageLoader.getImage(PATH + "StopRollover.gif"));
            }
        catch (IOException e)
            {
            System.err.println("Error loading OptraS2Line images: " + e.getMessage());
            }
        }

    // ===========================================================
    // EventListener
    // ===========================================================
    public void event(String server, String id, final Element data)
        {
        // Only the exact state "Blink" on the first child of "leds" selects the busy icon, and any
        // other state selects the power-on icon. The value is computed on the calling thread and
        // captured as final so the Runnable can read it.
        final boolean blinking = data.getChild("leds").getChild(0).getChild("state").stringValue().equals("Blink");
        // Change the power icon on the Swing event dispatch thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                _indicator.setIcon(blinking ? _powerBusy : _powerOn);
                // Invalidating and revalidating lets the layout adapt if the two icons differ in
                // size, and repaint then shows the change.
                _indicator.invalidate();
                _indicator.revalidate();
                _indicator.repaint();
            }
        });
        }

    /**
     * Registering the observer before reading the current data means no update can be lost in the
     * gap between the two calls. The direct call to event then shows the state that exists now.
     */
    public void initialize()
        {
        try
            {
            _conduit.addObserver(_printer, "panelData", this);
            // Use the current data to set the icon right now.
            Element data = _conduit.getData(_printer + ".remoteOpPanel.panelData");
            event(_printer, "panelData", data);
            }
        catch (OutputConduitException e)
            {
            // Ignored: the icon keeps its current state.
            }
        }

    public void shutDown()
        {
        // The base cleanup runs first, then the LCD proxy is stopped, and last the observer added
        // in initialize is removed.
        super.shutDown();
        _LCD.shutDown();
        _conduit.removeObserver(_printer, "panelData", this, new RemoveObserverAdapter());
        }

    // ===========================================================
    // OptraS2Line Constructor
    // ===========================================================
    public OptraS2Line(OutputConduit conduit,
                    String panelPath)
        {
        // _conduit and _printer are inherited, and the rest of the constructor uses them.
        super(conduit, panelPath);

        setLayout(new GridBagLayout());
        CompoundBorder cb = BorderFactory.createCompoundBorder(
            BorderFactory.createLineBorder(Color.gray, 2),
            BorderFactory.createEmptyBorder(10, 10, 10, 10));
        setBorder(cb);
        setBackground(BACKGROUND);

        // One constraints object is reused for every add. Values that are not reset, such as
        // gridy, gridwidth, anchor and ipadx, carry over to later components.
        GridBagConstraints g = new GridBagConstraints();
        g.fill = GridBagConstraints.NONE;
        g.ipadx = 0;
        g.ipady = 0;
        g.weightx = 0;
        g.weighty = 0;
        // The grid rows are 1 for the LCD, 2 for a spacer, 3 for the labels and 4 for the menu
        // buttons. The Go/Stop area uses fixed rows 6 and 7.
        int currRow = 1;

        // LCD, central in top row
        _LCD = _conduit.requestVisualProxy(
                "clientui.device.printer.oppanel.OpPanelLCD", _printer);
        g.gridx = 1;
        g.gridy = currRow;
        // The LCD spans columns 1 to 6, across all the button columns.
        g.gridwidth = 6;
        g.gridheight = 1;
        add((JComponent)_LCD, g);

        // Spacer row, then Menu, Select and Return labels above the 4 buttons
        currRow++;
        g.gridy = currRow;
        g.gridwidth = 1;
        // A blank label in row 2, column 1 gives vertical space under the LCD.
        JLabel fakeLabel = new JLabel(" ");
        add(fakeLabel, g);
        currRow++;

        // MENU label
        PanelLabel menuLabel = new PanelLabel(this, "Menu");
        g.gridx = 1;
        g.gridy = currRow;
        // "Menu" spans columns 1 and 2, over the left and right buttons. currRow becomes 4 next,
        // but gridy stays 3, so Select and Return also land in row 3.
        g.gridwidth = 2;
        add(menuLabel, g);
        currRow++;

        // SELECT label
        PanelLabel selectLabel = new PanelLabel(this, "Select");
        g.gridx = 4;
        // This narrows Select and Return back to a single column.
        g.gridwidth = 1;
        add(selectLabel, g);

        // RETURN label
        PanelLabel returnLabel = new PanelLabel(this, "Return");
        g.gridx = 6;
        add(returnLabel, g);

        // LEFT button
        AbstractButton leftButton = new PanelButton(this, _menuLeft, _leftPressed, _leftRollover, "OpPanelPrevious");
        leftButton.addActionListener(new
            ActionListener()
                {
                public void actionPerformed(ActionEvent ae)
                    {
                    onButtonPress("MenuLeft");
                    }
                }
            );
        g.gridx = 1;
        // currRow is 4 here, so the four menu buttons sit in the row below their labels.
        g.gridy = currRow;
        add(leftButton, g);

        // RIGHT button
        AbstractButton rightButton = new PanelButton(this, _menuRight, _rightPressed, _rightRollover, "OpPanelNext");
        rightButton.addActionListener(new
            ActionListener()
                {
                public void actionPerformed(ActionEvent ae)
                    {
                    onButtonPress("MenuRight");
                    }
                }
            );
        g.gridx = 2;
        add(rightButton, g);

        // SELECT button
        AbstractButton selectButton = new PanelButton(this, _menuSelect, _selectPressed, _selectRollover, "OpPanelSelect");
        selectButton.addActionListener(new
            ActionListener()
                {
                public void actionPerformed(ActionEvent ae)
                    {
                    onButtonPress("Select");
                    }
                }
            );
        // A 4-pixel left margin shifts the Select icon inside its button.
        selectButton.setMargin(new Insets(0, 4, 0, 0));
        g.gridx = 4;
        add(selectButton, g);

        // RETURN button
        AbstractButton returnButton = new PanelButton(this, _menuReturn, _returnPressed, _returnRollover, "OpPanelReturn");
        returnButton.addActionListener(new
            ActionListener()
                {
                public void actionPerformed(ActionEvent ae)
                    {
                    onButtonPress("Return");
                    }
                }
            );
        g.gridx = 6;
        add(returnButton, g);

        _indicator = new MVPLabel(_powerOn, "OpPanelPowerIcon");
        g.gridx = 1;
        // Row 5 is left empty. The indicator takes column 1 with gridwidth 1, which is still set
        // from the menu buttons.
        g.gridy = 6;
        add(_indicator, g);

        // LIGHT BULB "button" (non-clickable)
        MVPLabel bulbLabel = new MVPLabel(_bulb, "OpPanelBulbIcon");
        // gridx is still 1, so the bulb sits directly under the power indicator.
        g.gridy = 7;
        add(bulbLabel, g);

        // GO button
        AbstractButton goButton = new PanelButton(this, _menuGo, _goPressed, _goRollover, "OpPanelGo");
        goButton.addActionListener(new
            ActionListener()
                {
                public void actionPerformed(ActionEvent ae)
                    {
                    onButtonPress("Go");
                    }
                }
            );
        // WEST is never reset, so it also applies to the Stop button and to both labels below.
        g.anchor = GridBagConstraints.WEST;
        g.gridx = 3;
        g.gridy = 6;
        // Go covers columns 3 and 4. Stop covers columns 5 and 6 because gridwidth stays 2.
        g.gridwidth = 2;
        g.gridheight = 1;
        add(goButton, g);

        // STOP button
        AbstractButton stopButton = new PanelButton(this, _menuStop, _stopPressed, _stopRollover, "OpPanelStop");
        stopButton.addActionListener(new
            ActionListener()
                {
                public void actionPerformed(ActionEvent ae)
                    {
                    onButtonPress("Stop");
                    }
                }
            );
        g.gridx = 5;
        g.gridy = 6;
        add(stopButton, g);

        PanelLabel goLabel = new PanelLabel(this, "Go");
        // The padding is 39 minus 7 per character. "Go" gives 39 - 14 = 25, and "Stop" gives 39 -
        // 28 = 11. Text of six or more characters would go negative and is clamped to 0.
        int len = 39 - goLabel.getText().length() * 7;
        g.gridx = 3;
        g.gridy = 7;
        g.ipadx = (len > 0) ? len : 0;
        add(goLabel, g);
        PanelLabel stopLabel = new PanelLabel(this, "Stop");
        len = 39 - stopLabel.getText().length() * 7;
        g.gridx = 5;
        // ipadx is replaced for Stop. gridy 7 and gridwidth 2 carry over, so the label sits under
        // the Stop button.
        g.ipadx = (len > 0) ? len : 0;
        add(stopLabel, g);
        }
    }
