/*
 * A Swing copy of a printer operator panel: six LED labels mirror the printer's "panelData" and
 * three buttons pass their names to onButtonPress. The icons are loaded once in the static block
 * and shared by every instance. The constructor builds the grid with starting icons. initialize
 * subscribes this object as an observer and then pushes the current data through event(). After
 * that, each update arrives through event(), which picks the icons and hands them to the Swing
 * thread. shutDown removes the observer.
 */
package com.dranotia.clientui.device.printer.oppanel;

import com.dranotia.clientui.EventListener;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.RemoveObserverAdapter;
import com.dranotia.util.ImageLoader;
import com.dranotia.util.MVPLabel;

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
 * A op panel for Dranotia printers supporting NPA/IIO. <BR>
 * <BR>
 */
public class LexNpa40 extends BaseOpPanel implements EventListener {

    // Common icons for LEDs.
    static ImageIcon _ledYellow;
    static ImageIcon _ledGreen;
    static ImageIcon _ledOff;
    static ImageIcon _ledBlink;

    // Common icons for buttons.
    static ImageIcon _menuButton;
    static ImageIcon _buttonPressed;
    static ImageIcon _buttonRollover;

    // Path to OptraE images.
    static final String PATH = "/graphics/oppanel/optrae/";

    // Various LEDs on the panel.
    MVPLabel _ready;
    MVPLabel _toner;
    MVPLabel _loadPaper;
    MVPLabel _paperJam;
    MVPLabel _error;
    MVPLabel _pressButton;

    static {
        // Load all the images we might use.
        try {
            // If any image fails to load, the rest of this block is skipped, so the icons after it
            // keep their default null and the error is only printed.
            _ledYellow = new ImageIcon(ImageLoader.getImage(PATH + "lightyellow.gif"));
            _ledGreen = new ImageIcon(ImageLoader.getImage(PATH + "lightgreen.gif"));
            _ledOff = new ImageIcon(ImageLoader.getImage(PATH + "lightoff.gif"));
            _ledBlink = new ImageIcon(ImageLoader.getImage(PATH + "lightBlink.gif"));
            _menuButton = new ImageIcon(ImageLoader.getImage(PATH + "MenuButton.gif"));
            _buttonPressed = new ImageIcon(ImageLoader.getImage(PATH + "ButtonPressed.gif"));
            _buttonRollover = new ImageIcon(ImageLoader.getImage(PATH + "ButtonRollover.gif"));
        } catch (IOException e) {
            System.err.println("Error loading OptraE images: " + e.getMessage());
        }
    }

    /**
     * Method called when data to be consumed by this object is updated.
     * @param device reporting device
     * @param dataName name of updated data
     * @param data updated data
     */
    public void event(String device, String dataName, final Element data) {
        // The "leds" children are read in a fixed panel order, one next() call per LED: ready,
        // toner, load paper, paper jam, error, press button.
        ElementIterator it = data.getChild("leds").iterator();
        // We will need these put in final references for Runnable.
        final ImageIcon ready, toner, loadPaper, paperJam, error, pressButton;

        // Figure out data for LED #1.
        String state = it.next().getChild("state").stringValue();
        // States are matched case-sensitively against "On", "Off" and "Blink". Any other string,
        // for example "on", falls through to the yellow icon. The ready LED is the only one of the
        // first five that shows green when On.
        if (state.equals("On")) {
            ready = _ledGreen;
        } else if (state.equals("Off")) {
            ready = _ledOff;
        } else if (state.equals("Blink")) {
            ready = _ledBlink;
        } else {
            ready = _ledYellow;
        }

        // Figure out data for LED #2.
        state = it.next().getChild("state").stringValue();
        // Toner, load paper, paper jam and error all show yellow for On, so for these LEDs an
        // unknown state looks the same as On.
        if (state.equals("On")) {
            toner = _ledYellow;
        } else if (state.equals("Off")) {
            toner = _ledOff;
        } else if (state.equals("Blink")) {
            toner = _ledBlink;
        } else {
            toner = _ledYellow;
        }

        // Figure out data for LED #3.
        state = it.next().getChild("state").stringValue();
        if (state.equals("On")) {
            loadPaper = _ledYellow;
        } else if (state.equals("Off")) {
            loadPaper = _ledOff;
        } else if (state.equals("Blink")) {
            loadPaper = _ledBlink;
        } else {
            loadPaper = _ledYellow;
        }

        // Figure out data for LED #4.
        state = it.next().getChild("state").stringValue();
        if (state.equals("On")) {
            paperJam = _ledYellow;
        } else if (state.equals("Off")) {
            paperJam = _ledOff;
        } else if (state.equals("Blink")) {
            paperJam = _ledBlink;
        } else {
            paperJam = _ledYellow;
        }

        // Figure out data for LED #5.
        state = it.next().getChild("state").stringValue();
        if (state.equals("On")) {
            error = _ledYellow;
        } else if (state.equals("Off")) {
            error = _ledOff;
        } else if (state.equals("Blink")) {
            error = _ledBlink;
        } else {
            error = _ledYellow;
        }

        // Figure out data for LED #6.
        state = it.next().getChild("state").stringValue();
        if (state.equals("On")) {
            // Like ready, the press-button LED shows green when On, but it still falls back to
            // yellow for an unknown state.
            pressButton = _ledGreen;
        } else if (state.equals("Off")) {
            pressButton = _ledOff;
        } else if (state.equals("Blink")) {
            pressButton = _ledBlink;
        } else {
            pressButton = _ledYellow;
        }

        // Process on the AWT thread to ensure repainting.
        SwingUtilities.invokeLater(new Runnable() {
            // The icons are chosen on the calling thread and held in final locals. Only the label
            // updates run on the Swing event thread, so event() may be called from the observer's
            // thread or from initialize.
            public void run() {
                _ready.setIcon(ready);
                _toner.setIcon(toner);
                _loadPaper.setIcon(loadPaper);
                _paperJam.setIcon(paperJam);
                _error.setIcon(error);
                _pressButton.setIcon(pressButton);
                // revalidate and repaint run once, after all six icons are set.
                revalidate();
                repaint();
            }
        });
    }

    /**
     * Initialize the op panel.
     */
    public void initialize() {
        try {
            // The observer is added before the current data is fetched, so a change that arrives
            // between the two calls still reaches event(). The manual call brings the LEDs up to
            // date even if no event ever comes. If either step throws OutputConduitException, the
            // panel keeps the constructor's icons.
            _conduit.addObserver(_printer, "panelData", this);
            // Update manually now that we're already listening.
            event(_printer, "panelData",
                  _conduit.getData(_printer + ".remoteOpPanel.panelData"));
        } catch (OutputConduitException e) {
        }
    }

    /**
     * Shut down the op panel.
     */
    public void shutDown() {
        super.shutDown();
        // This removes the same printer, data name and listener that initialize registered.
        _conduit.removeObserver(_printer, "panelData", this, new RemoveObserverAdapter());
    }

    /**
     * Construct a IIO NPA printer op panel.
     * @param conduit the output conduit associated with the printer
     * @param printer the name of the printer
     */
    public LexNpa40(OutputConduit conduit, String printer) {
        super(conduit, printer);
        // Column 1 holds an LED or button and column 2 holds its label. Rows step by 2 from 2: the
        // LEDs take rows 2 to 10, the spacer row 12, press button 14, Continue 16, Detail 18 and
        // Reset 20. The odd rows stay empty.
        this.setLayout(new GridBagLayout());
        this.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createLineBorder(Color.gray, 2),
            BorderFactory.createEmptyBorder(10, 10, 10, 10)));
        this.setBackground(BACKGROUND);

        // Create components.
        GridBagConstraints c = new GridBagConstraints();
        // One constraints object is reused for every add. GridBagLayout keeps its own copy on each
        // add, so changing gridx and gridy afterwards does not move components that were already
        // added.
        c.fill = GridBagConstraints.NONE;
        c.ipadx = 0;
        c.ipady = 0;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.gridwidth = 1;
        c.gridheight = 1;

        // Ready
        _ready = new MVPLabel(_ledGreen, "OpPanelReadyData");
        c.gridx = 1;
        c.gridy = 2;
        this.add(_ready, c);
        PanelLabel readyLabel = new PanelLabel(this, "ReadyData");
        c.gridx = 2;
        this.add(readyLabel, c);

        // Toner
        _toner = new MVPLabel(_ledOff, "OpPanelTonerLow");
        c.gridx = 1;
        c.gridy += 2;
        this.add(_toner, c);
        PanelLabel tonerLabel = new PanelLabel(this, "TonerLow");
        c.gridx = 2;
        this.add(tonerLabel, c);

        // Load Paper
        _loadPaper = new MVPLabel(_ledOff, "OpPanelLoadPaper");
        c.gridx = 1;
        c.gridy += 2;
        this.add(_loadPaper, c);
        PanelLabel loadPaperLabel = new PanelLabel(this, "LoadPaper");
        c.gridx = 2;
        this.add(loadPaperLabel, c);

        // Paper Jam
        _paperJam = new MVPLabel(_ledOff, "OpPanelPaperJam");
        c.gridx = 1;
        c.gridy += 2;
        this.add(_paperJam, c);
        PanelLabel paperJamLabel = new PanelLabel(this, "PaperJam");
        c.gridx = 2;
        this.add(paperJamLabel, c);

        // Error
        _error = new MVPLabel(_ledOff, "OpPanelError");
        c.gridx = 1;
        c.gridy += 2;
        this.add(_error, c);
        PanelLabel errorLabel = new PanelLabel(this, "Error");
        c.gridx = 2;
        this.add(errorLabel, c);

        // Spacer Line
        JLabel spaceLabel = new JLabel(" ");
        // gridx is still 2 from the previous row, so this blank label sits in the label column and
        // only leaves an empty row between the error LED and the press-button LED.
        c.gridy += 2;
        this.add(spaceLabel, c);

        // Press button
        _pressButton = new MVPLabel(_ledOff, "OpPanelPressButton");
        c.gridx = 1;
        c.gridy += 2;
        this.add(_pressButton, c);
        PanelLabel pressButtonLabel = new PanelLabel(this, "PressButton");
        c.gridx = 2;
        this.add(pressButtonLabel, c);

        // Continue
        PanelButton buttonContinue = new PanelButton(this, _menuButton, _buttonPressed, _buttonRollover,
                "OpPanelContinue");
        // Each button sends its own name as a string: "Continue", "Detail" or "Reset".
        buttonContinue.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onButtonPress("Continue");
            }
        });
        c.gridx = 1;
        c.gridy += 2;
        this.add(buttonContinue, c);
        PanelLabel continueLabel = new PanelLabel(this, "Continue");
        c.gridx = 2;
        this.add(continueLabel, c);

        // Detail
        PanelButton buttonDetail = new PanelButton(this, _menuButton, _buttonPressed, _buttonRollover,
                "OpPanelDetail");
        buttonDetail.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onButtonPress("Detail");
            }
        });
        c.gridx = 1;
        c.gridy += 2;
        this.add(buttonDetail, c);
        PanelLabel detailLabel = new PanelLabel(this, "Detail");
        c.gridx = 2;
        this.add(detailLabel, c);

        // Reset
        PanelButton buttonReset = new PanelButton(this, _menuButton, _buttonPressed, _buttonRollover,
                "OpPanelReset");
        buttonReset.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onButtonPress("Reset");
            }
        });
        c.gridx = 1;
        c.gridy += 2;
        this.add(buttonReset, c);
        PanelLabel resetLabel = new PanelLabel(this, "Reset");
        c.gridx = 2;
        this.add(resetLabel, c);
    }
}
