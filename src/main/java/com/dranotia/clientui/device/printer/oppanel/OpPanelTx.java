/*
 * Builds a Swing operator panel for one printer with two side-by-side sections, both built from
 * configuration fetched over an OutputConduit. The first section mirrors the real device's LEDs
 * and buttons. The second is a virtual panel with an LCD proxy, one indicator LED and a fixed set
 * of menu and navigation buttons. initialize fetches the configuration and calls buildPanel, which
 * hands each named section to realOpPanel or virtualOpPanel; these fill per-instance hashtables of
 * LED labels and button data. It then subscribes to "panelData" and replays the current state
 * through event, which changes LED icons using those hashtables, so building must come before any
 * event.
 */
package com.dranotia.clientui.device.printer.oppanel;

import com.dranotia.clientui.EventListener;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.RemoveObserverAdapter;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.ImageLoader;
import com.dranotia.util.LabelResource;
import com.dranotia.util.LabelResourceManager;

import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.NoSuchElementException;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Receives panel state through the EventListener callback event once initialize has registered it
 * as an observer for the printer's "panelData".
 */
public class OpPanelTx extends BaseOpPanel implements EventListener
{
    /**
     * The image icons are static, so every panel instance shares them; the static block below
     * loads them once per class load.
     */
    static ImageIcon _ledOff;
    static ImageIcon _ledGreen;
    static ImageIcon _ledYellow;
	static ImageIcon _ledBlink;
	static ImageIcon _ledSlowBlink;
	static ImageIcon _ledGreenBlink;
    static ImageIcon _button;
    static ImageIcon _buttonOver;
    public static ImageIcon _buttonShortClick;
    public static ImageIcon _buttonLongClick;
    public static ImageIcon _buttonDoubleClick;
    static ImageIcon _powerOn;
    static ImageIcon _powerBusy;
    static ImageIcon _bulb;
	static ImageIcon _menuGo;
	static ImageIcon _goPressed;
	static ImageIcon _goRollover;
	static ImageIcon _menuStop;
	static ImageIcon _stopPressed;
	static ImageIcon _stopRollover;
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

	/**
	 * Written by virtualOpPanel from the "lcd" configuration, so each new instance overwrites the
	 * values seen by all instances.
	 */
	static int lcdLength;
	static int lcdHeight;

	/**
	 * Base directory for the LED and button images only; the power, bulb and menu icons are loaded
	 * from other directories.
	 */
	static final String PATH = "/graphics/oppanel/goptx/";
	
    /**
     * Images load in sequence inside a single try, so an IOException on one file is printed and
     * every icon after it in the block stays null.
     */
    static
    {
		try
		{
			_ledOff = new ImageIcon(ImageLoader.getImage(PATH + "ledOff.gif"));
			_ledGreen = new ImageIcon(ImageLoader.getImage(PATH + "ledGreen.gif"));
			_ledGreenBlink = new ImageIcon(ImageLoader.getImage(PATH + "ledAniGreen.gif"));
			_ledBlink = new ImageIcon(ImageLoader.getImage(PATH + "ledAni.gif"));
			_ledSlowBlink = new ImageIcon(ImageLoader.getImage(PATH + "ledAniSlow.gif"));
			_ledYellow = new ImageIcon(ImageLoader.getImage(PATH + "ledYellow.gif"));
			_button = new ImageIcon(ImageLoader.getImage(PATH + "button.gif"));
			_buttonOver = new ImageIcon(ImageLoader.getImage(PATH + "buttonOver.gif"));
			_buttonShortClick = new ImageIcon(ImageLoader.getImage(PATH + "buttonShortClick.gif"));
			_buttonLongClick = new ImageIcon(ImageLoader.getImage(PATH + "buttonLongClick.gif"));
			_buttonDoubleClick = new ImageIcon(ImageLoader.getImage(PATH + "buttonDoubleClick.gif"));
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
		} catch (IOException ioe)
		{
			System.err.println("Error loading Generic Op-Panel images: " + ioe.getMessage());
			ioe.printStackTrace(System.err);
		}

    }

	/**
	 * Supplies the localised captions for the virtual panel's buttons.
	 */
	public static LabelResource _labels = LabelResourceManager.getLabelResource("Label");
	    
	/**
	 * Configuration tree returned by initialize; buildPanel walks its direct children.
	 */
	private Element opPanelData;
	private Element realPanelData;
	private Element virtualPanelData;	
	/**
	 * Child names that buildPanel compares against to choose which section builder to call.
	 */
	private String realPanelDataString = "Real Panel Data";
	private String virtualPanelDataString = "Virtual Panel Data";

	private String _printer;
	
	private OutputConduit _conduit;
	private JPanel actualOpPanel;
	private JPanel virtualOpPanel;

	/**
	 * Keyed by the child names from the configuration; each value is a Hashtable holding geometry,
	 * an optional "name" and a "label" or "button" entry. realOpPanel and event look entries up by
	 * decimal index strings ("0", "1", ...), so the configured names must be exactly those
	 * indices.
	 */
	Hashtable buttonHashReal = new Hashtable();
	Hashtable buttonHashVirtual = new Hashtable();
	Hashtable ledHashReal = new Hashtable();
	Hashtable ledHashVirtual = new Hashtable();
	/**
	 * Parameters for the LCD visual proxy: its length, height and target printer.
	 */
	Hashtable lcdPanelHash = new Hashtable();

	JPanel panelReal;
	JPanel panelVirtual;
	/**
	 * Single LED shown on the virtual section; event drives it from every virtual LED state.
	 */
	JLabel _indicator;
	/**
	 * Each holds only the most recently created label or button; earlier ones are reachable only
	 * through the panels.
	 */
	PanelLabel panelLabel;	
	PanelButton panelButton;	
	/**
	 * Obtained from the conduit and added to the virtual section, which requires it to be a
	 * JComponent.
	 */
	VisualProxy _LCD;

	/**
	 * Both sections must be present in the configuration, since the fields are added
	 * unconditionally after the loop; if a section name appears twice, the later one replaces the
	 * earlier.
	 */
	void buildPanel()
	{
		setLayout(new FlowLayout(FlowLayout.LEFT, 20, 0));
		ElementIterator panelIt = opPanelData.iterator();
       
		while (panelIt.hasNext())
		{
			String name = panelIt.nextName();
			Element e = panelIt.next();
       	
			if (name.equals(realPanelDataString))
			{
				panelReal = (JPanel)realOpPanel(e);
			}
			else if (name.equals(virtualPanelDataString))
			{
				panelVirtual = (JPanel)virtualOpPanel(e);
			}
		}
	 
		add(panelReal);
		add(panelVirtual);
	 
	}

	/**
	 * Lays out the real section on a grid: one row per LED (icon in column 1, caption in column
	 * 2), a separator row, then all buttons in one row with their captions two rows below.
	 */
	public Component realOpPanel(Element e)
	{
		int opPanelHeight = 0;
		int opPanelWidth = 0;	
		actualOpPanel = new JPanel(new GridBagLayout());
		actualOpPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.gray, 2), BorderFactory.createEmptyBorder(10,10,10,10)));
		GridBagConstraints c = new GridBagConstraints();
		
		actualOpPanel.setBackground(BACKGROUND);		
		c.fill = GridBagConstraints.NONE;
		c.ipadx = 0;
		c.ipady = 0;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.gridwidth = 1;
		c.gridheight = 1;	
		c.gridy = 0;
		c.gridx = 0;		
		opPanelHeight = e.getChild("panelDimension").getChild("height").intValue() ;
		opPanelWidth = e.getChild("panelDimension").getChild("length").intValue();
		// The geometry children are read without a catch, but "name" is optional; without it the
		// hashtable has no "name" key and the caption gets null.
		ElementIterator ledIt = e.getChild("leds").iterator();
        while (ledIt.hasNext())
        {
            String name = ledIt.nextName();
            Element ledElem = ledIt.next();

            Hashtable ledHash = new Hashtable();
            ledHashReal.put(name, ledHash);
            ledHash.put("height", new Integer(ledElem.getChild("height").intValue()));
            ledHash.put("length", new Integer(ledElem.getChild("length").intValue()));
            ledHash.put("upperLeftX", new Integer(ledElem.getChild("upperLeftX").intValue()));
            ledHash.put("upperLeftY", new Integer(ledElem.getChild("upperLeftY").intValue()));
            try
            {
            	ledHash.put("name", ledElem.getChild("name").stringValue());
            } catch (NoSuchElementException e1)
            {}
            ledHash.put("label", new JLabel());
        }

		
		// Walks keys from highest to lowest, so the highest index is at the top. With six LEDs,
		// gridy goes 2, 4, ... 12, placing "5" on row 2 and "0" on row 12. A missing index key
		// makes h null here.
		for( int i = ledHashReal.size() ; i > 0 ; i-- ) 
		{
			c.gridx = 1;
			c.gridy += 2 ;
			String s = new Integer(i-1).toString();
			Hashtable h = (Hashtable)ledHashReal.get(s);
			JLabel current = (JLabel)h.get("label");
			actualOpPanel.add(current, c);
			JComponent component = new PanelLabel(this, (String)h.get("name"));
			component.setFont(new Font("SansSerif", Font.PLAIN, 12));
			c.gridx = 2;
			actualOpPanel.add(component, c);
			// LED "5" starts lit green; every other LED starts off until the first event arrives.
			if( s.equals("5") ){
				((JLabel)h.get("label")).setIcon( _ledGreen );
			}else{
				((JLabel)h.get("label")).setIcon( _ledOff );
			}
		}
		
		Runnable runnable = new Runnable()
		{
				public void run()
				{
				    revalidate();
				    repaint();
				}
		};

		// Revalidation and repaint are queued to the Swing event thread rather than done while the
		// components are still being added.
		SwingUtilities.invokeLater(runnable);
		
		// Blank row that separates the LED rows from the button row.
		JLabel seperator = new JLabel(" ");
		c.gridy += 2;
		actualOpPanel.add(seperator, c);
		Component current;

		c.gridy += 2;
		c.gridx = 1;
		ElementIterator buttonIt = e.getChild("buttons").iterator();
        while (buttonIt.hasNext())
        {
            String name = buttonIt.nextName();
            Element buttonElem = buttonIt.next();
       
            // If a button has several press entries only the last selectableId is kept; with none,
            // 0 is stored.
            int selectId = 0;
            Hashtable buttonHash = new Hashtable();
            buttonHashReal.put(name, buttonHash);
            buttonHash.put("height", new Integer(buttonElem.getChild("height").intValue()));
            buttonHash.put("length", new Integer(buttonElem.getChild("length").intValue()));
            buttonHash.put("upperLeftX", new Integer(buttonElem.getChild("upperLeftX").intValue()));
            buttonHash.put("upperLeftY", new Integer(buttonElem.getChild("upperLeftY").intValue()));
            try
            {
            	buttonHash.put("name", buttonElem.getChild("name").stringValue());
            } catch (NoSuchElementException e1)
            {}
     		// Real buttons get the short-click image as their third icon, unlike the virtual ones.
     		buttonHash.put("button", new PanelButton(this, _button, _buttonOver, _buttonShortClick));
			
	        ElementIterator pressIt = buttonElem.getChild("press").iterator();
	        while (pressIt.hasNext())
			{
			    pressIt.nextName();
				Element p = pressIt.next();
				selectId = p.getChild("selectableId").intValue();
			}
	        
			buttonHash.put("selectableId", new Integer(selectId));
		}
		
		// Buttons go left to right in descending key order from column 1; with three buttons, keys
		// "2", "1", "0" land in columns 1, 2 and 3. Each gets a listener carrying its key string.
		for( int i = buttonHashReal.size() ; i > 0 ; i-- )
		{
			String s = new Integer(i-1).toString();
			Hashtable h1 = (Hashtable)buttonHashReal.get(s);
			PanelButton p = (PanelButton)h1.get("button");
			int a = new Integer(h1.get("selectableId").toString()).intValue();
			p.addMouseListener(new ListenToButtonPress(s, this));
			actualOpPanel.add(p, c);
			
			// The button's label goes two rows below it; the row is restored afterwards
			int gridy = c.gridy;
			current = new PanelLabel(this, (String)h1.get("name"));
			current.setFont(new Font("SansSerif", Font.BOLD, 12));
			c.gridy += 2;
			actualOpPanel.add(current, c);
			c.gridy = gridy;
			// Only the column advances, so all buttons share one row.
			c.gridx += 1;
		}
	    actualOpPanel.setBounds(0, 0, 855, 603);
		return actualOpPanel;
	}

	/**
	 * Reads the LCD size, requests the LCD proxy by class name and puts it on row 1 across six
	 * columns. LEDs are parsed but only the single indicator is shown. Buttons are placed by
	 * selectableId: 8, 4, 16 and 32 in columns 1 to 4 on row 4 with captions on row 3, and 2 and
	 * 64 in columns 3 and 4 on row 6 with captions on row 7.
	 */
	@SuppressWarnings("unchecked")
	public Component virtualOpPanel(Element e)
	{
		int opPanelHeight = 0;
		int opPanelWidth = 0;	
		opPanelWidth = e.getChild("panelDimension").getChild("length").intValue();
		opPanelHeight = e.getChild("panelDimension").getChild("height").intValue();

		lcdLength = e.getChild("lcd").getChild("length").intValue();
		lcdHeight = e.getChild("lcd").getChild("height").intValue();
		lcdPanelHash.put("length", new Integer(lcdLength));
		lcdPanelHash.put("height", new Integer(lcdHeight));
		lcdPanelHash.put("Target", _printer);
		virtualOpPanel = new JPanel(new GridBagLayout());
		
		virtualOpPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.gray, 2), BorderFactory.createEmptyBorder(10,10,10,10)));
		virtualOpPanel.setBackground(BACKGROUND);
				
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.NONE;
		c.ipadx = 0;
		c.ipady = 0;
		c.weightx = 0.0;
		c.weighty = 0.0;
		// LCD Panel
		_LCD = _conduit.requestVisualProxy("clientui.device.printer.oppanel.OpPanelLCD", lcdPanelHash);
		c.gridx = 1;
		c.gridy = 1;
		c.gridwidth = 6;
		c.gridheight = 1;
		// The proxy is cast directly, so requestVisualProxy must return a JComponent for this
		// class name.
		virtualOpPanel.add((JComponent)_LCD, c);
		//Filler part
		c.gridy += 1;
		// The filler keeps row 2 occupied between the LCD and the button rows.
		c.gridwidth = 1;
		JLabel Filler = new JLabel(" ");
		virtualOpPanel.add(Filler, c);
		
		//LED Information
		ElementIterator ledIt = e.getChild("leds").iterator();
        // Fills ledHashVirtual the same way as realOpPanel fills its table, but none of these
        // labels is added to the panel.
        while (ledIt.hasNext())
        {
            String name = ledIt.nextName();
            Element ledElem = ledIt.next();

            Hashtable ledHash = new Hashtable();
            ledHashVirtual.put(name, ledHash);
            ledHash.put("height", new Integer(ledElem.getChild("height").intValue()));
            ledHash.put("length", new Integer(ledElem.getChild("length").intValue()));
            ledHash.put("upperLeftX", new Integer(ledElem.getChild("upperLeftX").intValue()));
            ledHash.put("upperLeftY", new Integer(ledElem.getChild("upperLeftY").intValue()));
            try
            {
            	ledHash.put("name", ledElem.getChild("name").stringValue());
            } catch (NoSuchElementException e1)
            {}
            ledHash.put("label", new JLabel());
        }
        // The indicator starts green at column 1 on row 6, left of the Go and Stop buttons.
        _indicator = new JLabel(_ledGreen);
		c.gridx = 1;
		c.gridy = 6;
		virtualOpPanel.add(_indicator, c);

		//Button Information
		ElementIterator buttonIt = e.getChild("buttons").iterator();
        while (buttonIt.hasNext())
        {
            String name = buttonIt.nextName();
            Element buttonElem = buttonIt.next();

            int buttonId = 0;
            Hashtable buttonHash = new Hashtable();
            buttonHashVirtual.put(name, buttonHash);
            buttonHash.put("height", new Integer(buttonElem.getChild("height").intValue()));
            buttonHash.put("length", new Integer(buttonElem.getChild("length").intValue()));
            buttonHash.put("upperLeftX", new Integer(buttonElem.getChild("upperLeftX").intValue()));
            buttonHash.put("upperLeftY", new Integer(buttonElem.getChild("upperLeftY").intValue()));
            try
            {
            	buttonHash.put("name", buttonElem.getChild("name").stringValue());
            } catch (NoSuchElementException e1)
            {}
			buttonHash.put("button", new PanelButton(this, _button, _buttonOver));
			
	        
			// As in realOpPanel, the last press entry's selectableId decides which branch below
			// places the button.
			ElementIterator pressIt = buttonElem.getChild("press").iterator();
			while (pressIt.hasNext())
			{
			    pressIt.nextName();
				Element p = pressIt.next();
				buttonId = p.getChild("selectableId").intValue();
			}
	        
			buttonHash.put("selectableId", new Integer(buttonId));
			// A selectableId outside 64, 2, 32, 16, 4 and 8 is still stored in buttonHashVirtual
			// but gets no visible component. Each listener passes its id as a string to
			// onButtonPress.
			if( buttonId == 64){
				panelButton = new PanelButton(this, _menuStop, _stopPressed, _stopRollover);
				panelButton.addActionListener( new ActionListener() {
					public void actionPerformed( ActionEvent e) { onButtonPress("64"); }
				});
				c.gridwidth = 1;
				c.gridheight = 1;
				c.gridx = 4;
				c.gridy = 6;
				virtualOpPanel.add(panelButton, c);
				panelLabel = new PanelLabel(this, _labels.getString("Stop"));
				c.gridx = 4;
				c.gridy = 7;
				virtualOpPanel.add(panelLabel, c);
			}else if( buttonId == 2){
				panelButton = new PanelButton(this, _menuGo, _goPressed, _goRollover);
				panelButton.addActionListener( new ActionListener() {
					public void actionPerformed( ActionEvent e) { onButtonPress("2"); }
				});
				// The constraints object is reused, so this WEST anchor also applies to every
				// component added after it, including those from later buttons.
				c.anchor = GridBagConstraints.WEST;					
				c.gridx = 3;
				c.gridy = 6;
				c.gridwidth = 1;
				c.gridheight = 1;
				virtualOpPanel.add(panelButton, c);
				panelLabel = new PanelLabel(this, _labels.getString("Go"));
				c.gridx = 3;
				c.gridy = 7;
				virtualOpPanel.add(panelLabel, c);
			}else if ( buttonId == 32){
				c.gridwidth = 1;
				c.gridy = 4;
				panelButton = new PanelButton(this, _menuReturn, _returnPressed, _returnRollover);
				panelButton.addActionListener( new ActionListener() {
					public void actionPerformed( ActionEvent e) { onButtonPress("32"); }
				});	
				c.gridx = 4;
				virtualOpPanel.add(panelButton, c);
				c.gridy = 3;
				panelLabel = new PanelLabel(this, _labels.getString("Return"));
				virtualOpPanel.add(panelLabel, c);
			}else if ( buttonId == 16){
				c.gridwidth = 1;
				c.gridy = 4;
				panelButton = new PanelButton(this, _menuSelect, _selectPressed, _selectRollover);
				panelButton.addActionListener( new ActionListener() {
					public void actionPerformed( ActionEvent e) { onButtonPress("16"); }
				});
				// Only the Select button gets a left margin of 4 pixels.
				panelButton.setMargin(new Insets(0, 4, 0, 0)); 
				c.gridx = 3;
				virtualOpPanel.add(panelButton, c);
				c.gridy = 3;
				panelLabel = new PanelLabel(this, _labels.getString("Select"));
				virtualOpPanel.add(panelLabel, c);
			}else if( buttonId == 4){
				c.gridwidth = 1;
				c.gridy = 4;
				panelButton = new PanelButton(this, _menuRight, _rightPressed, _rightRollover);
				panelButton.addActionListener( new ActionListener() {
					public void actionPerformed( ActionEvent e) { onButtonPress("4"); }
				});
				c.gridx = 2;
				virtualOpPanel.add(panelButton, c);
				c.gridy = 3;
				// The right-arrow button is captioned with the "Menu" label plus "-", the
				// left-arrow one below with "+".
				panelLabel = new PanelLabel(this, _labels.getString("Menu")+"-");
				virtualOpPanel.add(panelLabel, c);
			}else if( buttonId == 8){
				panelButton = new PanelButton(this, _menuLeft, _leftPressed, _leftRollover);
				panelButton.addActionListener( new ActionListener() {
					public void actionPerformed( ActionEvent e) { onButtonPress("8"); }
				});
				c.gridwidth = 1;
				c.gridx = 1;
				c.gridy = 4;
				virtualOpPanel.add(panelButton, c);
				c.gridy = 3;
				panelLabel = new PanelLabel(this, _labels.getString("Menu")+"+");
				virtualOpPanel.add(panelLabel, c);
			}
        }

	    virtualOpPanel.setBounds(0, 0, 600, 400);
		return virtualOpPanel;
	}
    /**
     * Takes the "real" and "virtual" children of data; the printer and dataName arguments are not
     * used. duration and onoff are shared by every LED in both sections, so values can carry over
     * from one LED to the next. A NoSuchElementException stops the rest of that section.
     */
    public void event(String printer, String dataName, Element data)
    {
    	int duration = 0;
        int onoff = 0;
        
        ElementIterator it = data.iterator();
        while (it.hasNext())
        {
            String name = it.nextName();
            Element elem = it.next();
            
            if (name.equals("real"))
            {
            	try
            	{
					ElementIterator ledIt = elem.getChild("leds").iterator();
					while (ledIt.hasNext())
					{
					    String ledName = ledIt.nextName();
					    Element ledElem = ledIt.next();
					    
					    ElementIterator ledState = ledElem.getChild("state").iterator();
					    
					    // Only the first state entry of each LED is shown
					    if(ledState.hasNext()){
					    	Element l = ledState.next();
					    	duration = l.getChild("duration").intValue();
					        onoff = l.getChild("onOff").intValue();
					        // The LED name must already be a key in ledHashReal from realOpPanel;
					        // otherwise the lookup yields null.
					        JLabel label = (JLabel)((Hashtable)ledHashReal.get(ledName)).get("label");
	
							// LEDs "0" and "5" use green icons: both values 0 means off, duration
							// above 0 means blinking green, and onOff 1 with duration 0 means
							// steady green. Any other onOff with duration 0 leaves the icon
							// unchanged.
							if( ledName.equals("0") || ledName.equals("5") ){
						        if( onoff == 0 && duration == 0 ){
						        	label.setIcon(_ledOff);
						        }else if(( onoff == 1 || duration > 0 )){
						        	if( duration > 0 ){
										label.setIcon(_ledGreenBlink);
						        	}else{
										label.setIcon(_ledGreen);
						        	}//end else not blink
						        }
							} else {
								if((onoff == 0) && (duration == 0))
								{
									label.setIcon(_ledOff);
								}
								else if( ( onoff == 1 ) || ( duration > 0 ) )
								{
									// Other LEDs choose by duration: 500 gives the slow blink,
									// 1200 or more gives _ledBlink, and onOff 1 with duration 0 or
									// less gives steady yellow.
									if( duration > 0 && duration < 1200){
										label.setIcon(_ledSlowBlink);							        
									}
									else if(duration >= 1200){
										label.setIcon(_ledBlink);
									} 
									else {
										label.setIcon(_ledYellow);
									}//else not blink
								}//end if on
							} //end else until the last two
							
					    }
					}
            	}catch(NoSuchElementException e)
            	{}
            } 
            else if (name.equals("virtual"))
            {
            	try
            	{
            		ElementIterator ledIt = elem.getChild("leds").iterator();
            		while (ledIt.hasNext())
					{
            			ledIt.nextName();
					    Element ledElem = ledIt.next();
					    
					    ElementIterator ledState = ledElem.getChild("state").iterator();
					    
					    // Without a state entry the previous LED's values are used
					    if(ledState.hasNext()){
					    	Element l = ledState.next();
					    	duration = l.getChild("duration").intValue();
					        onoff = l.getChild("onOff").intValue();
					    }
				        // Every virtual LED writes to the same indicator, so the last one in the
				        // iteration wins; an off state (both values 0) leaves the indicator as it
				        // was instead of switching it off.
				        if( !( onoff == 0 && duration == 0 ) ){
					        if( ( onoff == 1 ) || ( duration > 0 ) ){
					        	if( duration > 0 ){
										_indicator.setIcon(_ledGreenBlink);
					        	}else{
										_indicator.setIcon(_ledGreen);						        		
					        	}//end else not blink
					        } //end if on
				        }
					}
            	}catch(NoSuchElementException e)
            	{}
            }

        }
        Runnable runnable = new Runnable()
		{
				public void run()
				{
				    revalidate();
				    repaint();
				}
		};

		// The icon changes above are followed by a revalidate and repaint queued on the Swing
		// event thread.
		SwingUtilities.invokeLater(runnable);
    }
    
    /**
     * The order matters: the configuration must be loaded and the panel built before subscribing,
     * because event looks up labels built there. The current state is then fetched and replayed so
     * the display is correct before the first notification. Any OutputConduitException skips all
     * remaining steps without a message.
     */
    public void initialize()
    {
        try
        {
            opPanelData = _conduit.callMethod(_printer + ".configuration", "opPanel", new ListElem());
            
            buildPanel();
         
            _conduit.addObserver(_printer, "panelData", this);
            Element remoteEle = _conduit.callMethod(_printer + ".remoteOpPanel", "panelData");
            
            event(_printer, "panelData", remoteEle);
         
        } catch (OutputConduitException ex){}
    }
    /**
     * Unregisters the "panelData" observer added in initialize, after the base class shuts down.
     */
    public void shutDown()
    {
    	super.shutDown();
    	_conduit.removeObserver(_printer, "panelData", this, new RemoveObserverAdapter());
    }
    
    /**
     * Only stores the conduit and printer; nothing is built until initialize is called.
     */
    public OpPanelTx(OutputConduit conduit, String printer)
    {
    	super(conduit, printer);
    	_printer = printer;
    	_conduit = conduit;
    }
}
