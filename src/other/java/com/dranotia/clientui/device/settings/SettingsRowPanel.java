/*
 * Lays out the setting editors built by createComponents for the target as rows of a
 * GridBagLayout: a name label in column 0 and the editor in column 1, in the order of _params. An
 * editor gets a help button when the core configuration has a helpID for its parameter. The panel
 * reports zero size while every child is flagged Discardable, as the name labels are, so it takes
 * no space in that case. Background, foreground and enabled changes are pushed to the direct
 * children.
 */
package com.dranotia.clientui.device.settings;

import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.ConfigResource;
import com.dranotia.util.MVPHelpButton;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class SettingsRowPanel extends SettingsPanel {

    /**
     * A child without a true Discardable property is real content, and the normal size is
     * returned; with none, as in an empty panel, it is 0 by 0.
     */
    public Dimension getMaximumSize() {
        for (int i = 0; i < getComponentCount(); i++) {
            Boolean discardable = (Boolean) ((JComponent) getComponent(i)).getClientProperty("Discardable");
            if (discardable == null || !discardable.booleanValue()) {
                return super.getMaximumSize();
            }
        }
        return new Dimension();
    }

    /**
     * Same Discardable rule as getMaximumSize.
     */
    public Dimension getMinimumSize() {
        for (int i = 0; i < getComponentCount(); i++) {
            Boolean discardable = (Boolean) ((JComponent) getComponent(i)).getClientProperty("Discardable");
            if (discardable == null || !discardable.booleanValue()) {
                return super.getMinimumSize();
            }
        }
        return new Dimension();
    }

    /**
     * Same Discardable rule, so layouts give the panel no preferred space while only labels
     * remain.
     */
    public Dimension getPreferredSize() {
        for (int i = 0; i < getComponentCount(); i++) {
            Boolean discardable = (Boolean) ((JComponent) getComponent(i)).getClientProperty("Discardable");
            if (discardable == null || !discardable.booleanValue()) {
                return super.getPreferredSize();
            }
        }
        return new Dimension();
    }

    /**
     * Only direct children change; a help wrapper panel changes its own color, not the editor or
     * button inside it.
     */
    public void setBackground(Color color) {
        super.setBackground(color);
        for (int i = 0; i < getComponentCount(); i++) {
            getComponent(i).setBackground(color);
        }
    }

    public void setEnabled(boolean enable) {
        super.setEnabled(enable);
        for (int i = 0; i < getComponentCount(); i++) {
            getComponent(i).setEnabled(enable);
        }
    }

    public void setForeground(Color color) {
        super.setForeground(color);
        for (int i = 0; i < getComponentCount(); i++) {
            getComponent(i).setForeground(color);
        }
    }

    /**
     * The listener given to createComponents only re-lays out the panel. When components exist,
     * the rows are built on the event thread after this method returns.
     */
    protected void onInitialize() throws OutputConduitException {
        final HashMap components = createComponents(_target, new MVEventListener() {

            public boolean eventOccurred(Object source, Object msg, int msgType) {
                revalidate();
                repaint();
                return true;
            }
        });
        if (components.size() > 0) {
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    int index = 0;
                    GridBagConstraints constraints = new GridBagConstraints();
                    constraints.anchor = GridBagConstraints.NORTHWEST;
                    constraints.insets = new Insets(5, 0, 0, 20);
                    constraints.gridwidth = 1;
                    for (String param : (LinkedList<String>) _params) {
                        if (components.containsKey(param)) {
                            constraints.gridy = index;
                            // Only the row whose index equals the component count minus one takes
                            // the spare height. Example: with 3 editors, rows 0 and 1 get weight 0
                            // and row 2 gets 1, pushing the rows to the top.
                            constraints.weighty = index < components.size() - 1 ? 0 : 1;
                            constraints.gridx = 0;
                            constraints.weightx = 0;
                            JLabel nameLabel = new JLabel(getParameterDisplay(param));
                            nameLabel.putClientProperty("Discardable", new Boolean(true));
                            add(nameLabel, constraints);
                            constraints.gridx = 1;
                            constraints.weightx = 1;
                            JComponent obj = (JComponent) components.get(param);
                            // An editor with zero minimum height keeps its row but loses its
                            // label, so nothing is shown beside it.
                            if (obj.getMinimumSize().getHeight() == 0) {
                                nameLabel.setPreferredSize(new Dimension(0, 0));
                                remove(nameLabel);
                            }
                            if (VisualProxy._core.containsKey("SettingsPanel.settings." + param + ".helpID")) {
                                String helpId = VisualProxy._core.getValue("SettingsPanel.settings." + param + ".helpID");
                                JPanel help = new JPanel(new GridBagLayout());
                                help.setBackground(Color.white);
                                GridBagConstraints helpConstraints = new GridBagConstraints();
                                helpConstraints.anchor = GridBagConstraints.NORTHWEST;
                                helpConstraints.insets = new Insets(0, 0, 0, 7);
                                helpConstraints.gridx = 0;
                                helpConstraints.gridy = 0;
                                helpConstraints.weightx = 0;
                                help.add(obj, helpConstraints);
                                helpConstraints.gridx = 1;
                                helpConstraints.weightx = 1;
                                JComponent button = new MVPHelpButton(obj, helpId);
                                button.setBackground(Color.white);
                                help.add(button, helpConstraints);
                                add(help, constraints);
                            } else {
                                add(obj, constraints);
                            }
                            // Advances only for parameters that have an editor, so the grid rows
                            // stay contiguous.
                            index++;
                        }
                    }
                    revalidate();
                    repaint();
                }
            });
        }
    }

    /**
     * The ConfigResource parameter is optional and falls back to the shared core configuration.
     */
    public SettingsRowPanel(OutputConduit conduit, Hashtable params) {
        this(conduit, (String) params.get("Target"), (String) params.get("Settings"),
                params.containsKey("ConfigResource") ? (ConfigResource) params.get("ConfigResource") : VisualProxy._core);
    }

    protected SettingsRowPanel(OutputConduit conduit, String target, String settingsList, ConfigResource settingsResource) {
        super(conduit, target, settingsList, settingsResource, false, false);
        setLayout(new GridBagLayout());
        setBackground(Color.white);
    }
}
