/*
 * Shows a setup step with a logo and a scrolling, bulleted list of localized feature texts, read
 * one by one from numbered label keys. The constructor stores the extra info and builds the whole
 * layout once. The fonts, step text and step name all come from that table. When the step's own
 * name is selected, the panel reports completion instead of passing the selection on. The
 * initialize and synchronize methods do nothing, so this step changes nothing on the server.
 */
package com.dranotia.clientui.setup;

import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.SynchronizationListener;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.ImageLoader;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.SystemColor;
import java.io.IOException;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 *Lists all new features in this version of MarkVision.
 */
public class NewFeaturesPanel extends MVPanel {

  //Class variables.
  static ImageIcon _icon = null;
  static String _newFeatures;

  //Instance variables.
  Hashtable _extraInfo;

  static {
    try {
      // The icon is loaded once for the class; if loading fails, the error is printed and _icon
      // stays null.
      _icon = new ImageIcon(ImageLoader.getImage("/graphics/MV_logo_only.gif"));
      }
    catch(IOException e) {
      System.err.println("Error loading NewFeaturesPanel icon: " + e.getMessage());
    }
  }

  public boolean eventOccurred(Object sp, Object ep, int eventType) {
    switch(eventType) {
      case MVEventListener.EVENT_SELECTION:
        // A selection whose value equals the "Step" entry, for example "3" when the step is "3",
        // reports EVENT_COMPLETE. Any other selection falls through to the default case and is
        // passed on unchanged.
        if (ep instanceof String && ep.equals((String) _extraInfo.get("Step"))) {
          return(super.eventOccurred(this, new String(""), MVEventListener.EVENT_COMPLETE));
          }
      default:
        return(super.eventOccurred(sp, ep, eventType));
      }
    }

  public void initialize() {
    }

  public void synchronize(SynchronizationListener l) {
    }

  //Build the main panel.
  private void buildPanel() {
    setLayout(new GridBagLayout());
    setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

    GridBagConstraints c = new GridBagConstraints();
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.NORTHWEST;

    Font regularFont = (Font) _extraInfo.get("font");
    Font bigFont = (Font) _extraInfo.get("bigFont");
    String stepText = (String) _extraInfo.get("stepText");

    //Label on top of the panel.
    JLabel titleLabel = new JLabel(stepText + VisualProxy._labels.getString("Setup.NewFeatures"));
    titleLabel.setFont(bigFont);
    c.weightx = 1;
    c.gridx = 0;
    c.gridy = 0;
    add(titleLabel, c);

    //Build the icon and list panels.
    JPanel iconAndListPanel = new JPanel(new BorderLayout());

    JPanel mvIconPanel = new JPanel();
    mvIconPanel.setBorder(BorderFactory.createEmptyBorder(0,7,0,7));
    mvIconPanel.add(new JLabel(_icon, JLabel.LEFT));
    iconAndListPanel.add(mvIconPanel, BorderLayout.WEST);

    JPanel listPanel = new JPanel();
    listPanel.setLayout(new BoxLayout(listPanel, BoxLayout.Y_AXIS));
    listPanel.setBorder(BorderFactory.createEmptyBorder());
    listPanel.setBackground(SystemColor.control);

    //Build list panel.
    String curItem = VisualProxy._labels.getString("SetupDescr.NewFeature1");
    // Starts at 2 because the first item has already been read, so the keys go NewFeature1,
    // NewFeature2, NewFeature3 and so on.
    int count = 2;

    //Read features until one starting with "***".
    while(!curItem.startsWith("***")) {
      // Each item gets its own one-row grid, so a wrapped text area keeps its bullet aligned at
      // the top left.
      JPanel innerFlow = new JPanel(new GridBagLayout());
      GridBagConstraints cc = new GridBagConstraints();
      cc.fill = GridBagConstraints.NONE;
      cc.anchor = GridBagConstraints.NORTHWEST;
      cc.weightx = 0;
      cc.weighty = 0;
      cc.gridx = 0;
      cc.gridy = 0;

      JTextArea showItem = new JTextArea(curItem);
      showItem.setFont(regularFont);
      showItem.setWrapStyleWord(true);
      showItem.setLineWrap(true);
      showItem.setEditable(false);
      showItem.setBorder(BorderFactory.createEmptyBorder(0,0,0,20));
      showItem.setBackground(this.getBackground());
      // The bullet goes in column 1 and the text in column 2, which alone takes extra width
      // (weightx 1) so that long texts wrap.
      cc.gridx++;
      cc.insets = new Insets(3,0,0,0);
      JLabel bulletPoint = new JLabel("  -  ");

      //Could be an empty line.  If so, don't show anything.
      if (curItem.length() != 0) {
        innerFlow.add(bulletPoint, cc);
        cc.gridx++;
        cc.fill = GridBagConstraints.HORIZONTAL;
        cc.anchor = GridBagConstraints.NORTHWEST;
        cc.weightx = 1;
        innerFlow.add(showItem, cc);

        listPanel.add(innerFlow);
        }

      // The count advances even for an empty item, so a blank entry only leaves a gap in the
      // numbering. A value starting with "***" is the loop's only exit.
      curItem = VisualProxy._labels.getString("SetupDescr.NewFeature" + count);
      count++;
    }

    JScrollPane scrollPane = new JScrollPane(listPanel);
    scrollPane.setBorder(BorderFactory.createEmptyBorder());
    scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
    scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    scrollPane.setBorder(BorderFactory.createEmptyBorder());
    scrollPane.setAutoscrolls(false);
    // Starts the view at the top, so the first feature shows first.
    scrollPane.getViewport().setViewPosition(new Point(0, 0));
    iconAndListPanel.add(scrollPane, BorderLayout.CENTER);

    // The second row takes all spare height (weighty 1), so the title stays pinned at the top.
    c.insets = new Insets(20,20,0,20);
    c.gridy++;
    c.weighty = 1;
    c.fill = GridBagConstraints.BOTH;
    add(iconAndListPanel, c);
    }


  public NewFeaturesPanel(OutputConduit i, Hashtable h) {
    super(i);
    // Must be set before buildPanel, which reads the fonts and step text from this table.
    _extraInfo = h;
    buildPanel();
    }
  }
