package com.dranotia.clientui.device.printer.oppanel;

import com.dranotia.clientui.EventListener;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.RemoveObserverAdapter;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.ImageLoader;

import core.Element;
import core.ElementIterator;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * <B>Description:</B><BR>
 * Operator panel layout with control for a Dranotia printer.
 */
public class LexNpa40 extends BaseOpPanel implements EventListener {
	/** Yellow led graphic */
	static ImageIcon _ledYellow; 
	// Green Led Graphic
	static ImageIcon _ledGreen;
	// Off Led Graphic
	static ImageIcon _ledOff;
	// Blink Led Graphic
	static ImageIcon _ledBlink;
	// Button graphic
	static ImageIcon _menuButton;
	// Button pressed graphic
	static ImageIcon _buttonPressed;
	// Button rollover graphic
	static ImageIcon _buttonRollover;

	/** Path to the images. */
	static final String PATH = "/graphics/oppanel/optrae/";

	static {
		// One failed load stops the rest: icons after it stay null, and labels built with them
		// show no image.
		try {
			// Get led images needed by the class
			_ledYellow = new ImageIcon(ImageLoader.getImage(PATH + 
					"lightyellow.gif"));
			_ledGreen = new ImageIcon(ImageLoader.getImage(PATH + 
					"lightgreen.gif"));
			_ledOff = new ImageIcon(ImageLoader.getImage(PATH +  
					"lightoff.gif"));
			_ledBlink = new ImageIcon(ImageLoader.getImage(PATH +  
					"lightBlink.gif"));
			// Get menu button images needed by the class
			_menuButton = new ImageIcon(ImageLoader.getImage(PATH + 
					"MenuButton.gif"));
			_buttonPressed = new ImageIcon(ImageLoader.getImage
					(PATH + "ButtonPressed.gif"));
			_buttonRollover = new ImageIcon(ImageLoader.getImage(
					PATH + "ButtonRollover.gif"));
		} catch (IOException iox) {
			System.err.println("Error loading OptraE images: " +
					iox.getMessage());
		}
	}

	/** "Ready" LED and label components. */
	JLabel _ready;
	/** "Toner Low" LED and label components. */
	JLabel _toner;
	/** "Load Paper" LED and label components. */
	JLabel _loadPaper;
	/** "Paper Jam" LED and label components. */
	JLabel _paperJam;
	/** "Error" LED and label components. */
	JLabel _error;
	/** "Press Button" LED and label components. */
	JLabel _pressButton;

	/**
	 * Invoked for every event. This method should be used to handle any updates
	 * to the view based on changes that occur to the model.
	 *
	 * @param parent the parent of element changed
	 * @param key the key of element changed
	 * @param value the new element
	 */
	public void event(final String parent, final String key,
			Element value) {
		// Get led values
		ElementIterator i = value.getChild("leds").iterator();

		// Ready
		final Element readyElement = (Element) i.next();
		// The LEDs are read in a fixed order: ready, toner, load paper, paper jam, error, press
		// button. A list with fewer than six children throws from next().
		String state = ((Element)readyElement.getChild("state")).stringValue();
		final ImageIcon readyIcon;
		// Ready shows green when on, while the fault LEDs below show yellow when on.
		if (state.equals("On")) {
			// Set green led on
			readyIcon = _ledGreen; 
		} else if (state.equals("Off")) {
			// Turn led off
			readyIcon = _ledOff;
		} else if (state.equals("Blink")) {
			// Set Blink icon
			readyIcon = _ledBlink;
		} else {
			// Set led yellow to indicate a value or state we're not expecting
			readyIcon = _ledYellow;
		}

		// Toner
		final Element tonerElement = (Element) i.next();
		state = ((Element)tonerElement.getChild("state")).stringValue();
		final ImageIcon tonerIcon;
		// When on, toner uses the same yellow icon as the fallback for an unknown state, so the
		// two cannot be told apart.
		if (state.equals("On")) {
			// Set led to on
			tonerIcon = _ledYellow;
		} else if (state.equals("Off")) {
			// Set led to Off
			tonerIcon = _ledOff;
		} else if (state.equals("Blink")) {
			// Set led to blink
			tonerIcon = _ledBlink;
		} else {
			// Set led yellow to indicate a value or state we're not expecting
			tonerIcon = _ledYellow;
		}

		// Load paper
		final Element paperElement = (Element) i.next();
		state = ((Element)paperElement.getChild("state")).stringValue();
		final ImageIcon loadPaperIcon;
		if (state.equals("On")) {
			// Set led to on
			loadPaperIcon = _ledYellow;
		} else if (state.equals("Off")) {
			// Turn led to off
			loadPaperIcon = _ledOff;
		}  else if (state.equals("Blink")) {
			// Set led to Blink
			loadPaperIcon = _ledBlink;
		} else {
			// Set led to yellow to indicate a value or state we're not expecting
			loadPaperIcon = _ledYellow;
		}

		// Paper jam
		final Element paperJamElement = (Element) i.next();
		state = ((Element)paperJamElement.getChild("state")).stringValue();
		final ImageIcon paperJamIcon;
		if (state.equals("On")) {
			// Set led to yellow
			paperJamIcon = _ledYellow;
		} else if (state.equals("Off")) {
			// Turn led to off
			paperJamIcon = _ledOff;
		} else if (state.equals("Blink")) {
			// Set led to Blink
			paperJamIcon = _ledBlink;
		} else {
			// Set led to yellow to indicate a value or state we are not expecting
			paperJamIcon = _ledYellow;
		}

		// Error
		final Element errorElement = (Element) i.next();
		state = ((Element)errorElement.getChild("state")).stringValue();
		final ImageIcon errorIcon;
		if (state.equals("On")) {
			// Set led to yellow
			errorIcon = _ledYellow;
		} else if (state.equals("Off")) {
			// Turn led to off
			errorIcon = _ledOff;
		} else if (state.equals("Blink")) {
			// Set led to blink
			errorIcon = _ledBlink;
		} else {
			// Set led to yellow to indicate a value or state we're not expecting
			errorIcon = _ledYellow;
		}

		// Press button
		final Element pressButtonElement = (Element) i.next();
		state = ((Element)pressButtonElement.getChild("state")).stringValue();
		final ImageIcon pressButtonIcon;
		// Press button turns green when on, like Ready, not yellow like the fault LEDs.
		if (state.equals("On")) {
			// Set led to green
			pressButtonIcon = _ledGreen;
		} else if (state.equals("Off")) {
			// Turn led to off
			pressButtonIcon = _ledOff;
		} else if (state.equals("Blink")) {
			// Set led to blink
			pressButtonIcon = _ledBlink;
		} else {
			// Set led to yellow to indicate a value or state we are not expecting
			pressButtonIcon = _ledYellow;
		}

		// Update the components on the event thread
		SwingUtilities.invokeLater(new Runnable() {
			// Icons are chosen on the calling thread and captured as finals; only the label
			// updates run on the event thread.
			public void run() {
				// Set leds icons
				_ready.setIcon(readyIcon);
				_toner.setIcon(tonerIcon);
				_loadPaper.setIcon(loadPaperIcon);
				_paperJam.setIcon(paperJamIcon);
				_error.setIcon(errorIcon);
				_pressButton.setIcon(pressButtonIcon);

				// Layout the components
				revalidate();
				repaint();
			}
		});
	}

	/**
	 * Initialize this view. This method should be used to set up the proxy
	 * between the view and model, and set listeners.
	 */
	public void initialize() {
		// The observer is registered before the seed read, so a change between the two is still
		// delivered. A failure in either step is swallowed and leaves the LEDs as built.
		try {
			// Add an observer to handle user interface events
			_conduit.addObserver(_printer, "panelData", this);
			// And seed the view with the current data
			event(_printer, "panelData", _conduit.getData(_printer +
					".remoteOpPanel.panelData"));
		} catch (OutputConduitException ocx) {
		}
	}

	/**
	 * Called to permit the visual element to perform any actions
	 * necessary at time of shutdown.
	 *
	 * eg: Ask the visual element to save off any preferences, disconnect
	 * from the system and remove any listeners on the output conduit.
	 *
	 * This may still be called on instances that have not yet been added
	 * to any UI a period of time after they have been added, so removal or
	 * deletion of local data should not be performed here.
	 */
	public void shutDown() {
		// The observer is removed under the same printer and key used in initialize.
		super.shutDown();

		// Remove the observer started during initialize
		_conduit.removeObserver(_printer, "panelData", this,
				new RemoveObserverAdapter());
	}

	/**
	 * Class Constructor.
	 * Builds the interface.
	 */
	public LexNpa40(OutputConduit conduit, String printer) {
		super(conduit, printer);

		// Set layout
		this.setLayout(new GridBagLayout());

		// Add a border
		this.setBorder(BorderFactory.createCompoundBorder(BorderFactory.
				createLineBorder(Color.gray, 2), BorderFactory.
				createEmptyBorder(10, 10, 10, 10)));

		// Set background color
		this.setBackground(BACKGROUND);

		// Set up constraints for grid bag components
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.NONE;
		gbc.ipadx = 0;
		gbc.ipady = 0;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;

		// Build the components and add them
		_ready = new JLabel(_ledGreen);
		// Rows step by two from 2 so each LED sits in column 1 and its text in column 2. The odd
		// rows stay empty.
		gbc.gridx = 1;
		gbc.gridy = 2;
		this.add(_ready, gbc);
		PanelLabel panelLabel = new PanelLabel(VisualProxy._labels.getString("Ready")
				+ "/" + VisualProxy._labels.getString("Data"));
		gbc.gridx = 2;
		this.add(panelLabel, gbc);
		_toner = new JLabel(_ledOff);
		gbc.gridx = 1;
		gbc.gridy = gbc.gridy + 2;
		this.add(_toner, gbc);
		panelLabel = new PanelLabel(VisualProxy._labels.getString("TonerLow"));
		gbc.gridx = 2;
		this.add(panelLabel, gbc);
		_loadPaper = new JLabel(_ledOff);
		gbc.gridx = 1;
		gbc.gridy = gbc.gridy + 2;
		this.add(_loadPaper, gbc);
		panelLabel = new PanelLabel(VisualProxy._labels.getString("LoadPaper"));
		gbc.gridx = 2;
		this.add(panelLabel, gbc);
		_paperJam = new JLabel(_ledOff);
		gbc.gridx = 1;
		gbc.gridy = gbc.gridy + 2;
		this.add(_paperJam, gbc);
		panelLabel = new PanelLabel(VisualProxy._labels.getString("PaperJam"));
		gbc.gridx = 2;
		this.add(panelLabel, gbc);
		_error = new JLabel(_ledOff);
		gbc.gridx = 1;
		gbc.gridy = gbc.gridy + 2;
		this.add(_error, gbc);
		panelLabel = new PanelLabel(VisualProxy._labels.getString("Error"));
		gbc.gridx = 2;
		this.add(panelLabel, gbc);
		// A blank label in column 2 leaves a visible gap between the status LEDs and the press
		// button row.
		JLabel label = new JLabel(" ");
		gbc.gridy = gbc.gridy + 2;
		this.add(label, gbc);
		_pressButton = new JLabel(_ledOff);
		gbc.gridx = 1;
		gbc.gridy = gbc.gridy + 2;
		this.add(_pressButton, gbc);
		panelLabel = new PanelLabel(VisualProxy._labels.getString("PressButton"));
		gbc.gridx = 2;
		this.add(panelLabel, gbc);
		PanelButton button = new PanelButton(_menuButton, _buttonPressed, 
				_buttonRollover);
		button.addActionListener(new ActionListener() {
			// Every button shares the same three images; only the name passed to onButtonPress
			// tells them apart.
			public void actionPerformed(ActionEvent ae) {
				// Simulate Continue button press
				onButtonPress("Continue");
			}
		});
		gbc.gridx = 1;
		gbc.gridy = gbc.gridy + 2;
		this.add(button, gbc);
		panelLabel = new PanelLabel(VisualProxy._labels.getString("Continue"));
		gbc.gridx = 2;
		this.add(panelLabel, gbc);
		button = new PanelButton(_menuButton, _buttonPressed, 
				_buttonRollover);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Simulate Detail button press
				onButtonPress("Detail");
			}
		});
		gbc.gridx = 1;
		gbc.gridy = gbc.gridy + 2;
		this.add(button, gbc);
		panelLabel = new PanelLabel(VisualProxy._labels.getString("Detail"));
		gbc.gridx = 2;
		this.add(panelLabel, gbc);
		button = new PanelButton(_menuButton, _buttonPressed, 
				_buttonRollover);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Simulate Reset button press
				onButtonPress("Reset");
			}
		});
		gbc.gridx = 1;
		gbc.gridy = gbc.gridy + 2;
		this.add(button, gbc);
		panelLabel = new PanelLabel(VisualProxy._labels.getString("Reset"));
		gbc.gridx = 2;
		this.add(panelLabel, gbc);
	}
}
