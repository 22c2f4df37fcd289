/*
 * Builds the Discovery Manager welcome page: a white panel with the splash image on top and, below
 * it, a scrollable block of localized message labels. The constructor creates all the labels and
 * places them once. Each bold heading is followed by one or more indented plain lines. setEnabled
 * passes the enabled state to every label that the constructor stored in a field.
 */
package com.dranotia.clientui.device.discovery;

import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.ImageLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

/**
 * The Welcome Tab of the Discovery Manager.
 *
 */
public class WelcomeTab extends MVPanel {
  /** Image icon. */
  JLabel _title;
  /** Welcome message. */
  JLabel _welcomeMvpIs;
  /** Additional Info. */
  JLabel _welcomeMvpIs2;
  /** Welcome message. */
  JLabel _welcomeMvpTheFirstStep;
  /** Additional Info. */
  JLabel _welcomeMvpTheFirstStep2;
  /** Welcome message. */
  JLabel _welcomeMvpDiscovering;
  /** Additional Info. */
  JLabel _welcomeMvpDiscovering2;
  /** Additional Info. */
  JLabel _welcomeMvpDiscovering3;
  /** Welcome message. */
  JLabel _welcomeMvpGettingBack;
  /** Additional Info. */
  JLabel _welcomeMvpGettingBack2;


  /**
   * Passes the state to each stored label in field order. If the call comes before the constructor
   * has assigned the labels, the first null field throws and the catch swallows it, so that label
   * and the ones after it keep their current state.
   */
  public void setEnabled(boolean b) {
      super.setEnabled(b);

      try {
        _title.setEnabled(b);
        _welcomeMvpIs.setEnabled(b);
        _welcomeMvpIs2.setEnabled(b);
        _welcomeMvpTheFirstStep.setEnabled(b);
        _welcomeMvpTheFirstStep2.setEnabled(b);
        _welcomeMvpDiscovering.setEnabled(b);
        _welcomeMvpDiscovering2.setEnabled(b);
        _welcomeMvpDiscovering3.setEnabled(b);
        _welcomeMvpGettingBack.setEnabled(b);
        _welcomeMvpGettingBack2.setEnabled(b);
      }
      catch(NullPointerException e)
      {
      }
  }
  
  /**
   * Creates a new Welcome Tab
   * @param conduit use when communicating with the data server.
   */
  public WelcomeTab(OutputConduit conduit) {
    // The conduit goes to MVPanel; nothing else in this class uses it.
    super(conduit);

    // The frame is a BorderLayout: the title panel goes to NORTH and the scrolling message panel
    // to CENTER, so extra height goes to the messages.
    setBackground(Color.white);
    setLayout(new BorderLayout());
     
    GridBagConstraints c = new GridBagConstraints();
    c.anchor = GridBagConstraints.NORTHWEST;
    c.fill = GridBagConstraints.BOTH;
    c.insets = new Insets(10,0,0,0);
    c.gridx = 0;
    c.gridy = 0;
    c.gridwidth = 1;

    ImageIcon image = null;
    try {
      // If loading throws IOException, image stays null and _title is built with no icon, so the
      // page still opens with an empty title area.
      image = new ImageIcon(ImageLoader.getImage("/graphics/splash.gif"));
    } catch (IOException ioe) {}

    _title = new JLabel(image, SwingConstants.LEFT);
    JPanel titlePanel = new JPanel(new BorderLayout());
    titlePanel.setBackground(Color.white);
    // The 10-pixel side margins here match those of messagePanel, so the image lines up with the
    // message block.
    titlePanel.setBorder(BorderFactory.createEmptyBorder(10,10,5,10));
    titlePanel.add(_title, BorderLayout.CENTER);
    add(titlePanel, BorderLayout.NORTH);

    JPanel welcomePanel = new JPanel(new GridBagLayout());
    welcomePanel.setBackground(new Color(208,224,248));

    GridBagConstraints welcomePanelConstraints = new GridBagConstraints();
    welcomePanelConstraints.fill = GridBagConstraints.BOTH;
    welcomePanelConstraints.anchor = GridBagConstraints.WEST;
    welcomePanelConstraints.gridx = 0;
    welcomePanelConstraints.gridy = 0;

    // This needs the icon from the step above; a null icon gives a width of 0.
    // Example: a 200-pixel-wide icon gives 350. The result is not read again.
    int imageIconWidth = (image == null) ? 0 : (int)(image.getIconWidth()*1.75);

    // This first label only supplies the default label font size for boldFont. It is replaced a
    // few lines later by the label that is actually added.
    _welcomeMvpIs = new JLabel(VisualProxy._labels.getString("WelcomeMvpIs"));
    Font boldFont = new Font("SansSerif", Font.BOLD, _welcomeMvpIs.getFont().getSize());
    // gridy is incremented before every add, so the first label sits in row 1 and each later label
    // takes the next row in the order written.
    welcomePanelConstraints.gridy++;
    _welcomeMvpIs = new JLabel(VisualProxy._labels.getString("WelcomeMvpIs"));
    _welcomeMvpIs.setFont(boldFont);
    welcomePanel.add(_welcomeMvpIs, welcomePanelConstraints);

    // Insets alternate by role: headings get a 10-pixel top gap and no indent, and detail lines
    // get a 10-pixel left indent and no gap. Each pair of lines therefore reads as a heading with
    // its indented text.
    welcomePanelConstraints.insets = new Insets(0,10,0,0);
    welcomePanelConstraints.gridy++;
    _welcomeMvpIs2 = new JLabel(VisualProxy._labels.getString("WelcomeMvpIs2"));
    welcomePanel.add(_welcomeMvpIs2, welcomePanelConstraints);

    welcomePanelConstraints.insets = new Insets(10,0,0,0);
    welcomePanelConstraints.gridy++;
    _welcomeMvpTheFirstStep = new JLabel(VisualProxy._labels.getString("WelcomeMvpTheFirstStep"));
    _welcomeMvpTheFirstStep.setFont(boldFont);
    welcomePanel.add(_welcomeMvpTheFirstStep, welcomePanelConstraints);

    welcomePanelConstraints.insets = new Insets(0,10,0,0);
    welcomePanelConstraints.gridy++;
    _welcomeMvpTheFirstStep2 = new JLabel(VisualProxy._labels.getString("WelcomeMvpTheFirstStep2"));
    welcomePanel.add(_welcomeMvpTheFirstStep2, welcomePanelConstraints);

    welcomePanelConstraints.insets = new Insets(10,0,0,0);
    welcomePanelConstraints.gridy++;
    _welcomeMvpDiscovering = new JLabel(VisualProxy._labels.getString("WelcomeMvpDiscovering"));
    _welcomeMvpDiscovering.setFont(boldFont);
    welcomePanel.add(_welcomeMvpDiscovering, welcomePanelConstraints);

    welcomePanelConstraints.insets = new Insets(0,10,0,0);
    welcomePanelConstraints.gridy++;
    _welcomeMvpDiscovering2 = new JLabel(VisualProxy._labels.getString("WelcomeMvpDiscovering2"));
    welcomePanel.add(_welcomeMvpDiscovering2, welcomePanelConstraints);

    // No insets are set here, so this second detail line reuses the indent set for the line above.
    welcomePanelConstraints.gridy++;
    _welcomeMvpDiscovering3 = new JLabel(VisualProxy._labels.getString("WelcomeMvpDiscovering3"));
    welcomePanel.add(_welcomeMvpDiscovering3, welcomePanelConstraints);

    welcomePanelConstraints.insets = new Insets(10,0,0,0);
    welcomePanelConstraints.gridy++;
    _welcomeMvpGettingBack = new JLabel(VisualProxy._labels.getString("WelcomeMvpGettingBack"));
    _welcomeMvpGettingBack.setFont(boldFont);
    welcomePanel.add(_welcomeMvpGettingBack, welcomePanelConstraints);

    welcomePanelConstraints.insets = new Insets(0,10,0,0);
    welcomePanelConstraints.gridy++;
    _welcomeMvpGettingBack2 = new JLabel(VisualProxy._labels.getString("WelcomeMvpGettingBack2"));
    welcomePanel.add(_welcomeMvpGettingBack2, welcomePanelConstraints);

    c.gridy++;

    // Scroll bars appear only when the labels do not fit, so long translated strings stay readable
    // in a small window.
    JScrollPane messageScroll = new JScrollPane(welcomePanel,
                                                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                                                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    messageScroll.setBorder(null);

    JPanel messagePanel = new JPanel(new BorderLayout());
    messagePanel.setBackground(Color.white);
    messagePanel.setBorder(BorderFactory.createEmptyBorder(5, 10, 10, 10));
    messagePanel.add(messageScroll, BorderLayout.CENTER);

    add(messagePanel, BorderLayout.CENTER);
  }
}
