/*
 * Draws a printer operator panel. An LCD proxy sits at the top, four blue menu buttons sit below
 * it, and a lower section holds a power indicator, a bulb, and green Start and black PrintBuffer
 * buttons. Each button sends its command through onButtonPress. The icons are loaded once per
 * class in a static block and shared by all instances. initialize subscribes to the printer's
 * "panelData" and applies its current value at once. Each update sets the power indicator to the
 * busy or steady icon depending on whether the first LED blinks, and shutDown removes the
 * subscription and stops the LCD proxy.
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
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class Color4079Plus extends BaseOpPanel implements EventListener
{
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

	static final String PATH_4079 = "/graphics/oppanel/4079/";
	static final String PATH_OPTRAS = "/graphics/oppanel/optras/";
	
	VisualProxy _LCD;
	MVPLabel _indicator;

	static {
		// If one image fails to load, every icon after it in this block stays null and only a
		// message is printed. Buttons built later then receive null icons.
		try{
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
		} catch (IOException ie){
			System.err.println("Error loading Color4079Plus images: "+ie.getMessage());
		}
	}

	/**
	 * This panel reacts only through event, so these callbacks do nothing.
	 */
	public void dataUpdate (Hashtable table){}
	public void dataRequestFailed (Vector ds){}

	public void initialize(){
		try{
			// Registers as an observer first, then fetches and applies the current panel data
			// directly. If this fails, the exception is swallowed and the indicator keeps the
			// power-on icon.
			_conduit.addObserver(_printer, "panelData", this);
			event(_printer, "panelData", _conduit.getData(_printer + ".remoteOpPanel.panelData"));	
		}catch (OutputConduitException oce){}
	}

	public void shutDown(){
		super.shutDown();
		_LCD.shutDown();
		_conduit.removeObserver(_printer, "panelData", this, new RemoveObserverAdapter());
	}

	public Color4079Plus (OutputConduit conduit, String printer){
		super(conduit, printer);

		setLayout(new GridBagLayout());

		setBorder(javax.swing.BorderFactory.createCompoundBorder(
				javax.swing.BorderFactory.createLineBorder(Color.gray, 2),
				javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10)));

		setBackground(BACKGROUND);

	
		// One constraints object is reused for every add, so each setting carries over until it is
		// changed. For example, gridy 3 set for the Menu label also applies to Select and Return.
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.NONE;
		c.ipadx = 0;
		c.ipady = 0;
		c.weightx = 0;
		c.weighty = 0;

		// The LCD spans six columns, starting at column 1 of row 1, above the buttons and labels.
		_LCD = _conduit.requestVisualProxy("clientui.device.printer.oppanel.OpPanelLCD", _printer);
		c.gridx = 1;
		c.gridy = 1;
		c.gridwidth = 6;
		c.gridheight = 1;
		add((JComponent)_LCD, c);

		PanelLabel menu = new PanelLabel(this, "Menu");
		c.gridx = 1;
		c.gridy = 3;
		c.gridwidth = 2;
		add(menu, c);
		PanelLabel select = new PanelLabel(this, "Select");
		c.gridx = 4;
		c.gridwidth = 1;
		add(select, c);
		PanelLabel ret = new PanelLabel(this, "Return");
		c.gridx = 6;
		add(ret, c);

		// The command sent is the string passed to onButtonPress, not the component id. Here
		// "OpPanelPrevious" sends "MenuPlus", and the next button sends "MenuMinus".
		PanelButton previous = new PanelButton(this, _menuBlue, _bluePressed, _blueRollover, "OpPanelPrevious");
		previous.addActionListener(
			new ActionListener ()
				{
					public void actionPerformed (ActionEvent event)
					{onButtonPress("MenuPlus");}
				});
		c.gridx = 1;
		c.gridy = 4;
		add(previous, c);

		PanelButton right = new PanelButton(this, _menuBlue, _bluePressed, _blueRollover, "OpPanelRight");
		right.addActionListener(
			new ActionListener ()
				{
					public void actionPerformed (ActionEvent event)
					{onButtonPress("MenuMinus");}
				});
		c.gridx = 2;
		add(right, c);

		PanelButton sel = new PanelButton(this, _menuBlue, _bluePressed, _blueRollover, "OpPanelSelect");
		sel.addActionListener(
			new ActionListener ()
				{
					public void actionPerformed (ActionEvent event)
					{onButtonPress("Select");}
				});
		// Adds a 4-pixel left margin, which shifts this icon slightly right within its cell.
		sel.setMargin(new Insets(0,4,0,0));
		c.gridx = 4;
		add(sel, c);
			
		PanelButton ret2 = new PanelButton(this, _menuBlue, _bluePressed, _blueRollover, "OpPanelReturn");
		ret2.addActionListener(
			new ActionListener ()
				{
					public void actionPerformed (ActionEvent event)
					{onButtonPress("Return");}
				});
		c.gridx = 6;
		add(ret2, c);
	
		//OpTras section:
		_indicator = new MVPLabel(_powerOn, "OpPanelPowerIcon");
		c.gridx = 1;
		c.gridy = 6;
		add(_indicator, c);
	
		JComponent bulb = new MVPLabel(_bulb, "OpPanelBulbIcon");
		bulb.setBorder(null);
		c.gridy = 7;
		add(bulb, c);
		
		PanelButton start = new PanelButton (this, _menuGreen, _greenPressed, _greenRollover, "OpPanelStart");
		start.addActionListener(
			new ActionListener ()
				{
					public void actionPerformed (ActionEvent event)
					{onButtonPress("Ready");}
				});
		// From here on, WEST anchoring and a width of two columns apply to Start, PrintBuffer and
		// both of their labels.
		c.anchor = GridBagConstraints.WEST;
		c.gridx = 3;
		c.gridy = 6;
		c.gridwidth = 2;
		c.gridheight = 1;
		add(start, c);
			
		PanelButton print = new PanelButton (this, _menuBlack, _blackPressed, _blackRollover, "OpPanelPrintBuffer");
		print.addActionListener(
			new ActionListener ()
				{
					public void actionPerformed (ActionEvent event)
					{onButtonPress("StartStop");}
				});
		c.gridx = 5;
		c.gridy = 6;
		add(print, c);
	
		PanelLabel startLabel = new PanelLabel(this, "Start");
		c.gridx = 3;
		c.gridy = 7;
		add(startLabel, c);
		PanelLabel printLabel = new PanelLabel(this, "PrintBuffer");
		c.gridx = 5;
		add(printLabel, c);
	}
	
	/**
	 * Reads the state of the first LED under "leds". "Blink" selects the busy icon, and any other
	 * value selects power-on. Only the computed flag is captured, and the icon is changed on the
	 * Swing event thread through invokeLater.
	 */
	public void event (String dataSource, String dataName, Element data){
		final boolean blinking = data.getChild("leds").getChild(0).getChild("state").stringValue().equals("Blink");
		
		SwingUtilities.invokeLater(
			new Runnable()
				{
					public void run()
					{
						_indicator.setIcon(blinking ? _powerBusy : _powerOn);				
						((JComponent)_indicator).revalidate();
						_indicator.repaint();
					}
				});
	}
}
