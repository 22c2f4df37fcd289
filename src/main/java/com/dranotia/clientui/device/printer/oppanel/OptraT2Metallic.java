/*
 * Builds a Swing operator panel for one printer. It is a GridBag grid that holds an LCD visual
 * proxy obtained from the output conduit, image buttons for left, right, select, return, Go and
 * Stop, text labels, a power indicator and a bulb icon. Each button's action listener passes a
 * fixed key name to onButtonPress. initialize registers the panel as an observer of the printer's
 * "panelData" and feeds the current data through event once. event swaps the indicator icon on the
 * Swing event thread. shutDown undoes the registration and shuts the LCD down.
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

public class OptraT2Metallic extends BaseOpPanel implements EventListener
{
	/**
	 * Prefix for every image except the bulb, which is loaded from the optras directory instead.
	 */
	static final String PATH = "/graphics/oppanel/metallic/";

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
	
    /**
     * Runs once when the class is first used, so all panel instances share these icons. Loads
     * happen in the order written. If one throws IOException, it and every field after it stay
     * null, and only a message is printed.
     */
    static
    {
    	try
    	{
    		_powerOn = new ImageIcon(ImageLoader.getImage(PATH + "PowerOn.gif"));
			_powerBusy = new ImageIcon(ImageLoader.getImage(PATH + "PowerBusy.gif"));
	        _bulb = new ImageIcon(ImageLoader.getImage("/graphics/oppanel/optras/Bulb.gif"));
	    	_menuGo = new ImageIcon(ImageLoader.getImage(PATH + "MenuGo.gif"));
			_goPressed = new ImageIcon(ImageLoader.getImage(PATH + "GoPressed.gif"));
			_goRollover = new ImageIcon(ImageLoader.getImage(PATH + "GoRollover.gif"));
			_menuStop = new ImageIcon(ImageLoader.getImage(PATH + "MenuStop.gif"));
			_stopPressed = new ImageIcon(ImageLoader.getImage(PATH + "StopPressed.gif"));
			_stopRollover = new ImageIcon(ImageLoader.getImage(PATH + "StopRollover.gif"));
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
    	}
    	catch (IOException iOE)
    	{
    		System.err.println("Error loading OptraT2Metallic images: " + iOE.getMessage());
    	}
    }

    /**
     * Set in the constructor; shutDown calls through it, so it must be non-null by then.
     */
    VisualProxy _LCD;
    MVPLabel _indicator;

	public void event(String objectName, String eventName, Element data) 
	{
		// Only the first child under "leds" decides the indicator. Its state is compared
		// case-sensitively with "Blink": "Blink" selects the busy icon, and any other text, such
		// as "On", selects the steady one. The value is computed on the caller's thread and kept
		// final so the Runnable can capture it.
		final boolean blinking = data.getChild("leds").getChild(0).getChild("state").stringValue().equals("Blink");
		
		// Swing components are changed only on the event dispatch thread, so the icon update is
		// queued rather than done on the observer's thread.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				_indicator.setIcon(blinking ? _powerBusy : _powerOn);
            	// Marks the label's layout stale, then asks for relayout and repaint, so an icon
            	// of a different size is laid out and drawn.
            	_indicator.invalidate();
            	_indicator.revalidate();
            	_indicator.repaint();
			}
		});
	}

	public void initialize()
	{
		try
        {
            // The observer is added before the current data is read. A change arriving between the
            // two calls is therefore still seen; at worst the icon is set twice, which event
            // tolerates. If the conduit throws, the indicator keeps the steady icon set in the
            // constructor.
            _conduit.addObserver(_printer, "panelData", this);
            event(_printer, "panelData",
                  _conduit.getData(_printer + ".remoteOpPanel.panelData"));
        }
        catch (OutputConduitException oCE) {}
	}
	
	public void shutDown()
	{
		super.shutDown();
		_LCD.shutDown();
		// Deregisters with the same printer, event name and listener object used in initialize.
		_conduit.removeObserver(_printer, "panelData", this, new RemoveObserverAdapter());
	}
	
    public OptraT2Metallic(OutputConduit conduit, String printer)
    {
        super(conduit, printer);

        setLayout(new GridBagLayout());
    	setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.gray, 2),
    												 BorderFactory.createEmptyBorder(10, 10, 10, 10)));
    	setBackground(BACKGROUND);
        
        // One constraints object is reused for every add. GridBagLayout copies the values at each
        // add, so a field set for one component carries over to every later add until it is
        // changed again.
        GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.NONE;
		constraints.ipadx = 0;
		constraints.ipady = 0;
		constraints.weightx = 0;
		constraints.weighty = 0;
        
		_LCD = _conduit.requestVisualProxy("clientui.device.printer.oppanel.OpPanelLCD", _printer);
		constraints.gridx = 1;
		constraints.gridy = 1;
		// The LCD spans columns 1 to 6 of row 1, above all the buttons.
		constraints.gridwidth = 6;
		constraints.gridheight = 1;
		add((JComponent)_LCD, constraints);
		
		constraints.gridy = 2;
		constraints.gridwidth = 1;
		// A blank label in row 2 spaces the LCD from the controls.
		add(new JLabel(" "), constraints);
		
        PanelLabel menu = new PanelLabel(this, "1Menu2");
		constraints.gridx = 1;
		constraints.gridy = 3;
		// Spans columns 1 and 2, so it sits over the left and right buttons placed in row 4.
		constraints.gridwidth = 2;
		add(menu, constraints);
		
		PanelLabel select = new PanelLabel(this, "Select3");
		constraints.gridx = 4;
		constraints.gridwidth = 1;
		add(select, constraints);
		
		PanelLabel retn = new PanelLabel(this, "Return4");
		constraints.gridx = 6;
		add(retn, constraints);
		
		AbstractButton left = new PanelButton(this, _menuLeft, _leftPressed, _leftRollover, "OpPanelPrevious");
		left.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onButtonPress("MenuLeft");
            }
        });
		constraints.gridx = 1;
		constraints.gridy = 4;
		add(left, constraints);
		
		AbstractButton right = new PanelButton(this, _menuRight, _rightPressed, _rightRollover, "OpPanelNext");
		right.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onButtonPress("MenuRight");
            }
        });
		constraints.gridx = 2;
		add(right, constraints);
		
		AbstractButton select2 = new PanelButton(this, _menuSelect, _selectPressed, _selectRollover, "OpPanelSelect");
		select2.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onButtonPress("Select");
            }
        });
		// Adds a 4-pixel left margin to the select button only.
		select2.setMargin(new Insets(0, 4, 0, 0));
		constraints.gridx = 4;
		add(select2, constraints);
		
		AbstractButton retn2 = new PanelButton(this, _menuReturn, _returnPressed, _returnRollover, "OpPanelReturn");
		retn2.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onButtonPress("Return");
            }
        });
		constraints.gridx = 6;
		add(retn2, constraints);
		
		// Starts with the steady power icon until event reports a state.
		_indicator = new MVPLabel(_powerOn, "OpPanelPowerIcon");
		constraints.gridx = 1;
		constraints.gridy = 6;
		add(_indicator, constraints);
		
		constraints.gridy = 7;
		MVPLabel bulb = new MVPLabel(_bulb, "OpPanelBulbIcon");
		add(bulb, constraints);		
		
		AbstractButton go = new PanelButton(this, _menuGo, _goPressed, _goRollover, "OpPanelGo");
		go.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onButtonPress("Go");
            }
        });
		// The WEST anchor set here stays in effect for the Stop button and both labels below.
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridx = 3;
		constraints.gridy = 6;
		constraints.gridwidth = 2;
		constraints.gridheight = 1;
		add(go, constraints);
		
		AbstractButton stop = new PanelButton(this, _menuStop, _stopPressed, _stopRollover, "OpPanelStop");
		stop.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onButtonPress("Stop");
            }
        });
		constraints.gridx = 5;
		constraints.gridy = 6;
		add(stop, constraints);
		
		PanelLabel goLabel = new PanelLabel(this, "Go5");
		constraints.gridx = 3;
		constraints.gridy = 7;
		// Pads the label toward a 39-pixel width at an estimated 7 pixels per character. For
		// example, a two-character text gives 39 - 14 = 25 pixels of ipadx. A six-character text
		// gives 39 - 42 = -3, which is clamped to 0.
		int padding = 39 - goLabel.getText().length() * 7;
		constraints.ipadx = padding > 0 ? padding : 0;
		add(goLabel, constraints);
		
		PanelLabel stopLabel = new PanelLabel(this, "Stop6");
		constraints.gridx = 5;
		// Same padding rule for the Stop label; the ipadx computed for the Go label is replaced
		// here.
		padding = 39 - stopLabel.getText().length() * 7;
		constraints.ipadx = padding > 0 ? padding : 0;
		add(stopLabel, constraints);					
	}
}
