/*
 * Builds a metallic-style printer operator panel and keeps its power icon in step with the
 * printer's LED data. The images are loaded once for the class. initialize fetches the panel
 * configuration, then buildGUI turns its button entries into a name-to-selectableId map and lays
 * out the LCD proxy, the buttons and the labels. Each button forwards its selectableId to
 * onButtonPress. After the layout is built, the panel registers for "panelData" updates and
 * replays the current value, so event swaps between the steady and busy power icons. shutDown
 * stops the LCD proxy and removes the observer.
 */
package com.dranotia.clientui.device.printer.oppanel;

import com.dranotia.clientui.EventListener;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.RemoveObserverAdapter;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.ImageLoader;
import com.dranotia.util.MVPLabel;

import core.Element;
import core.ListElem;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

//------------------------------------------------------------------------------

public class OpPanelT2Metallic extends BaseOpPanel implements EventListener 
{
	//--------------------------------------------------------------------------
	static final String PATH		= "/graphics/oppanel/metallic/";
	
	/**
	 * Each icon is shared by every panel instance; a null icon means its image failed to load.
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

	/**
	 * The images load in source order. If one throws IOException, the rest of the block is
	 * skipped, so that image and every one after it stay null for the life of the class.
	 */
	static 
	{
		try 
		{
			_powerOn			= new ImageIcon(ImageLoader.getImage(PATH + "PowerOn.gif"));
			_powerBusy			= new ImageIcon(ImageLoader.getImage(PATH + "PowerBusy.gif"));
			_bulb				= new ImageIcon(ImageLoader.getImage("/graphics/oppanel/optras/Bulb.gif"));
			_menuGo				= new ImageIcon(ImageLoader.getImage(PATH + "MenuGo.gif"));
			_goPressed			= new ImageIcon(ImageLoader.getImage(PATH + "GoPressed.gif"));
			_goRollover			= new ImageIcon(ImageLoader.getImage(PATH + "GoRollover.gif"));
			_menuStop			= new ImageIcon(ImageLoader.getImage(PATH + "MenuStop.gif"));
			_stopPressed		= new ImageIcon(ImageLoader.getImage(PATH + "StopPressed.gif"));
			_stopRollover		= new ImageIcon(ImageLoader.getImage(PATH + "StopRollover.gif"));
			_menuLeft			= new ImageIcon(ImageLoader.getImage(PATH + "MenuLeft.gif"));
			_leftPressed		= new ImageIcon(ImageLoader.getImage(PATH + "LeftPressed.gif"));
			_leftRollover		= new ImageIcon(ImageLoader.getImage(PATH + "LeftRollover.gif"));
			_menuRight			= new ImageIcon(ImageLoader.getImage(PATH + "MenuRight.gif"));
			_rightPressed		= new ImageIcon(ImageLoader.getImage(PATH + "RightPressed.gif"));
			_rightRollover		= new ImageIcon(ImageLoader.getImage(PATH + "RightRollover.gif"));
			_menuSelect			= new ImageIcon(ImageLoader.getImage(PATH + "MenuSelect.gif"));
			_selectPressed		= new ImageIcon(ImageLoader.getImage(PATH + "SelectPressed.gif"));
			_selectRollover		= new ImageIcon(ImageLoader.getImage(PATH + "SelectRollover.gif"));
			_menuReturn			= new ImageIcon(ImageLoader.getImage(PATH + "MenuReturn.gif"));
			_returnPressed		= new ImageIcon(ImageLoader.getImage(PATH + "ReturnPressed.gif"));
			_returnRollover		= new ImageIcon(ImageLoader.getImage(PATH + "ReturnRollover.gif"));
			
		} catch (IOException e) 
		{
			System.err.println("Error loading OptraT2Metallic images: " + e.getMessage());
		}
	}
	
	/**
	 * Set in buildGUI from the conduit, so it stays null until the GUI is built.
	 */
	VisualProxy	_LCD;
	/**
	 * Power icon updated from event; it is read on the Swing thread.
	 */
	MVPLabel	_indicator;
	/**
	 * Configuration tree that buildGUI reads its button entries from.
	 */
	private	Element	_opPanelData;
	
	//--------------------------------------------------------------------------

	public OpPanelT2Metallic(OutputConduit output, String printerID) 
	{
		super(output, printerID);
	}
	
	//--------------------------------------------------------------------------
	public void initialize()
	{
		try
		{			
			// The configuration must be in place before buildGUI, because buildGUI reads the "Real
			// Panel Data" buttons from it.
			_opPanelData = _conduit.callMethod(_printer + ".configuration", "opPanel", new ListElem());
			
			buildGUI();
		
			// The observer is registered before the first manual event call, so the initial state
			// is drawn right away and later updates arrive through the observer. An
			// OutputConduitException at any step leaves the panel partly built, and the error is
			// logged.
			_conduit.addObserver(_printer, "panelData", this);
			event(_printer, "panelData", _conduit.getData(_printer + ".remoteOpPanel.panelData"));

		}
		catch (OutputConduitException ignore)
		{
			System.err.println("Error initializing OptraT2Metallic panel: " + ignore.getMessage());
		}
	}

	//--------------------------------------------------------------------------
	public void event(final String target, final String name, Element data)
	{
		Element child;
		// Only the first LED's first state is read. If any child on this path is absent, the data
		// must still have it, or the walk fails before anything is queued.
		child = data.getChild("real").getChild("leds");
		// A duration below 1200 counts as blinking. For example, 500 shows the busy icon, while
		// 1200 or more shows the steady one.
		boolean	blinking = child.getChild(0).getChild("state").getChild(0).getChild("duration").intValue() < 1200;
				
		// The tree is parsed on the caller's thread; only the icon change is passed to the Swing
		// event thread.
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
	public void shutDown()
	{
		super.shutDown();
		// _LCD is set only in buildGUI. If initialize failed before that point, it is still null
		// and is skipped.
		if (_LCD != null)
			_LCD.shutDown();
		
		// Unregisters the same target, name and listener that initialize registered.
		_conduit.removeObserver(_printer, "panelData", this, new RemoveObserverAdapter());
	}
	
	//---------------------------------------------------------------------------
	void buildGUI()
	{
		final String leftName;
		final String rightName;
		final String selectName;
		final String returnName;
		final String goName;
		final String stopName;

		Element container;
		Element button;
		Element child;
		String	label;
		
		JLabel button_label;
		
		int	centering;

		Hashtable buttons;
		
		//first get the button data from the configuration file
		container = _opPanelData.getChild("Real Panel Data");
		container = container.getChild("buttons");
		buttons = new Hashtable();
		for( Enumeration e = container.getChildren(); e.hasMoreElements(); )
		{
			button = (Element) e.nextElement();
			label = button.getChild("name").stringValue();
			child = button.getChild("press");
			button = child.getChild("0");
			child = button.getChild("selectableId");
			buttons.put(label, new Integer( child.intValue() ));
		}

	    setLayout(new GridBagLayout());
		setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(Color.gray, 2),
				BorderFactory.createEmptyBorder(10, 10, 10, 10)));
		setBackground(BACKGROUND);
		
		// This one constraints object is reused for every add, so any field not reset keeps its
		// last value. For example, gridy 3 carries over to the Select and Return labels, and
		// gridwidth 2 set for Go carries over to Stop and both bottom labels.
		GridBagConstraints	g = new GridBagConstraints();
		g.fill		= GridBagConstraints.NONE;
		g.ipadx		= 0;
		g.ipady		= 0;
		g.weightx	= 0.0;
		g.weighty	= 0.0;
		
		_LCD = _conduit.requestVisualProxy("clientui.device.printer.oppanel.OpPanelLCD", _printer);
	    // The LCD sits alone in row 1 and spans all six columns above the controls.
	    g.gridx		= 1;
	    g.gridy		= 1;
	    g.gridwidth	= 6;
	    g.gridheight= 1;
	    add((JComponent)_LCD, g);
	    
	    g.gridy		= 2;
	    g.gridwidth	= 1;
	    // An empty label keeps row 2 as a blank gap between the LCD and the controls.
	    add(new JLabel(" "), g);
		
		g.gridx		= 1;
	    g.gridy		= 3;
		g.gridwidth = 2;
	    add(new PanelLabel(this, "1Menu2"), g);
		
		g.gridx		= 4;
		g.gridwidth = 1;
	    add(new PanelLabel(this, "Select3"), g);

		g.gridx		= 6;
	    add(new PanelLabel(this, "Return4"), g);

	    PanelButton b;
	    
		// All six names ("Menu -", "Menu +", "Select", "Return", "Go", "Stop") must be in the
		// configuration. A missing one makes get return null, and toString then throws.
		leftName = buttons.get("Menu -").toString();
		b = new PanelButton(this, _menuLeft, _leftPressed, _leftRollover, "OpPanelPrevious");
		b.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				onButtonPress(leftName);
			}
		});
		g.gridx		= 1;
	    // Row 4 holds the four menu buttons, under the labels in row 3 at columns 1, 2, 4 and 6.
	    g.gridy		= 4;	    
		add(b, g);

			
		rightName = buttons.get("Menu +").toString();
		b = new PanelButton(this, _menuRight, _rightPressed, _rightRollover,  "OpPanelNext");
		b.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				onButtonPress(rightName);
			}
		});
		g.gridx		= 2;
		add(b, g);

		
		selectName = buttons.get("Select").toString();
		b = new PanelButton(this, _menuSelect, _selectPressed, _selectRollover, "OpPanelSelect");
		b.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				onButtonPress(selectName);
			}
		});
		// Only this button gets an extra 4-pixel left margin.
		b.setMargin(new Insets(0,4,0,0));
		g.gridx		= 4;
		add(b, g);

		
		returnName = buttons.get("Return").toString();
		b = new PanelButton(this, _menuReturn, _returnPressed, _returnRollover, "OpPanelReturn");
		b.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				onButtonPress(returnName);
			}
		});
		g.gridx		= 6;
		add(b, g);
		
		//
		//	Go Button
		//
	    _indicator	= new MVPLabel(_powerOn, "OpPanelPowerIcon");
	    // The power and bulb icons stack in column 1, rows 6 and 7, beside Go and Stop.
	    g.gridx		= 1;
	    g.gridy		= 6;
		add(_indicator, g);

	    g.gridy		= 7;
	    add(new MVPLabel(_bulb, "OpPanelBulbIcon"), g);
		
		goName = buttons.get("Go").toString();
		b = new PanelButton(this, _menuGo, _goPressed, _goRollover, "OpPanelGo");
		b.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				onButtonPress(goName);
			}
		});
		
	    // Anchor WEST is never reset, so it also applies to the Stop button and both labels below.
	    g.anchor	= GridBagConstraints.WEST;
	    g.gridx		= 3;
	    g.gridy		= 6;
	    g.gridwidth = 2;
	    g.gridheight= 1;
		add(b, g);
		
		//
		//	Stop Button
		//
		stopName = buttons.get("Stop").toString();
		b = new PanelButton(this, _menuStop, _stopPressed, _stopRollover, "OpPanelStop");
		b.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				onButtonPress(stopName);
			}
		});
		g.gridx		= 5;
	    g.gridy		= 6;
		add(b, g);

		button_label = new PanelLabel(this, "Go5");
		g.gridx		= 3;
	    g.gridy		= 7;
		// Pads narrow labels so they centre under their buttons: 39 minus 7 per character, floored
		// at 0. For example, a 2-character text gives 39 - 14 = 25 pixels, while 6 characters give
		// -3, which becomes 0.
		centering = 39 - (button_label.getText().length() * 7);
		centering = centering > 0 ? centering : 0;
		g.ipadx = centering;
		add(button_label, g);
		
		button_label = new PanelLabel(this, "Stop6");
		g.gridx		= 5;
		// Same centering rule as the Go label, recomputed for this label's own text.
		centering = 39 - (button_label.getText().length() * 7);
		centering = centering > 0 ? centering : 0;
		g.ipadx = centering;
		add(button_label, g);

	}
	
	//--------------------------------------------------------------------------
}
