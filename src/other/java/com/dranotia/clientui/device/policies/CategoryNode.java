package com.dranotia.clientui.device.policies;

import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.device.settings.ControlFactory;
import com.dranotia.util.ImageLoader;
import com.dranotia.util.SortedLinkedList;

import core.Element;
import core.MapElem;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;

/**
 * A tree node that represents a policy category in the apply device policies
 * dialog.
 */

class CategoryNode extends Node {
    
    /* Icon shown when the category is collapsed. */
    static Icon _collapsedIcon = new DefaultTreeCellRenderer().getDefaultClosedIcon();

    /* Icon shown when the category is expanded. */
    static Icon _expandedIcon = new DefaultTreeCellRenderer().getDefaultOpenIcon();

    /* Icon marking a category that contains incomplete policies. */
    public static ImageIcon WARNING_ICON = null;

    static {
        try {
            WARNING_ICON = new ImageIcon(ImageLoader.getImage("/graphics/yellow.gif"));
        }
        catch (IOException e) {
            System.out.println("Error loading warning icon");
        }
    }

    /* Icon to use when rendering this node. */
    JLabel _iconLabel = new JLabel();

    /* Text to use when rendering this node. */
    JLabel _textLabel;

    /* Reports logs and notices. */
    OutputConduit _conduit;

    /**
     * Returns the label text of this node.
     */

    public String toString() {
        return _textLabel.getText();
    }

    /**
     * Adds children to this node.
     * @param map Maps ids to policy elements or to nested category maps.
     * @param property Passed on to the created policy nodes.
     * @param factory Generates the dialog to be displayed to the user.
     * @param nodes Fast lookup table, associating ids with tree nodes.
     * @param listener Receives updates as the selection state of
     * corresponding options changes.
     */

    protected void addChildren(HashMap map, String property, ControlFactory factory,
                               PolicyTree nodes, ActionListener listener) {
        // Starts at the warning icon's size plus two pixels of height, so no policy label is sized
        // smaller than the icon it may show; WARNING_ICON must have loaded or this throws.
        Dimension preferredSize = new Dimension(WARNING_ICON.getIconWidth(),
                                                WARNING_ICON.getIconHeight() + 2);
        SortedLinkedList categories = new SortedLinkedList();
        SortedLinkedList policies = new SortedLinkedList();
        String description;
        Iterator entries = map.keySet().iterator();

        while (entries.hasNext()) {
            description = (String)entries.next();
            Object value = map.get(description);
            if (value instanceof Element) {
                PolicyNode n = new PolicyNode(description, _model, (Element)value, property,
                                        factory, listener, _conduit);
                // Only policy nodes go into the lookup table, keyed by their description;
                // categories are never registered there.
                nodes.addEntry(description, n);
                policies.add(n);
                // Categories are kept ahead of policies, so a policy's tree index is the category
                // count plus its sorted position; with 2 categories, a policy sorted at 0 goes in
                // at index 2.
                _model.insertNodeInto(n, this, categories.size() + policies.indexOf(n));
                // Only policy labels add to the common size; category labels keep their own size.
                Dimension size = n.getLabelPreferredSize();
                preferredSize.width = Math.max(size.width, preferredSize.width);
                preferredSize.height = Math.max(size.height, preferredSize.height);
            } else {
                CategoryNode n = new CategoryNode(description, _model, _conduit);
                categories.add(n);
                // A category's index is its sorted position among categories alone, which keeps it
                // in front of every policy inserted so far.
                _model.insertNodeInto(n, this, categories.indexOf(n));
                // Children are added only after this node is in the model, so the nested inserts
                // reach an attached parent; nested maps recurse to any depth.
                n.addChildren((HashMap)value, property, factory, nodes, listener);
            }
        }

        /* reset all the text labels to be the same size */
        preferredSize.setSize(preferredSize.getWidth()+WARNING_ICON.getIconWidth(),
                              preferredSize.getHeight());
        // A second pass is needed because the widest label is known only once every entry has been
        // seen; the width gets one more icon width of room, so all policies line up.
        Iterator it = policies.iterator();
        while (it.hasNext()) {
            PolicyNode node = (PolicyNode)it.next();
            node.setLabelPreferredSize(preferredSize);
            _model.nodeChanged(node);
        }
    }

    /**
     * Checks the status of all children in the tree.
     */

    protected boolean checkSelections() {
        // Every child is visited without stopping early, so each child also refreshes its own font
        // even once a selection has been found.
        boolean selected = false;
        for (int i = 0; i < getChildCount(); i++) {
            selected |= ((Node)getChildAt(i)).checkSelections();
        }
        boolean bold = _textLabel.getFont().isBold();
        // The font is changed, and the model told, only when the bold state really flips, which
        // saves needless repaints.
        if ((selected && !bold) || (!selected && bold)) {
            _textLabel.setFont(selected ? Node.BOLD_FONT : Node.NORMAL_FONT);
            _model.nodeChanged(this);
        }
        return selected;
    }

    /**
     * Clears the settings of all children.
     */

    protected void clearSettings() {
        for (int i = 0; i < getChildCount(); i++) {
            ((Node)getChildAt(i)).clearSettings();
        }
    }

    /**
     * Returns the rendering component for this node.
     * @param selected Flag determining whether the node is currently
     * selected in the tree.
     * @param expanded Flag determining whether the node is currently expanded in
     * the tree.
     * @return Component used to draw the node, based on the selection state.
     */
    
    protected JComponent getRenderer(boolean selected, boolean expanded) {
        // The shared renderer panel is recoloured on each call, so colours must be set for both
        // states and never left from the last node drawn.
        _textLabel.setBackground(UIManager.getColor(selected ? "Tree.selectionBackground" : "Tree.textBackground"));
        _textLabel.setForeground(UIManager.getColor(selected ? "Tree.selectionForeground" : "Tree.textForeground"));
        _iconLabel.setIcon(expanded ? _expandedIcon : _collapsedIcon);
        return _renderer;
    }

    /**
     * Returns the settings chosen by the user.
     */

    protected void getSettings(MapElem settings) {
        for (int i = 0; i < getChildCount(); i++) {
            ((Node)getChildAt(i)).getSettings(settings);
        }
    }

    protected boolean isComplete() {
        boolean complete = true;
        // Stops at the first incomplete child, so later children are not checked and do not
        // refresh their own warning icons.
        for (int i = 0; i < getChildCount() && complete; i++) {
            complete = ((Node)getChildAt(i)).isComplete();
        }
        if (!complete) {
            _textLabel.setIcon(WARNING_ICON);
        } else {
            _textLabel.setIcon(null);
        }
        // The model is told every time, since the icon may have changed either way.
        _model.nodeChanged(this);
        return complete;
    }

    /**
     * Resets the settings for this node to their defaults.
     */

    protected void setDefaults() {
        for (int i = 0; i < getChildCount(); i++) {
            ((Node)getChildAt(i)).setDefaults();
        }
    }

    /**
     * Updates device settings to reflect choices made by the user.
     */

    protected void updateSettings(Element changes) {
        for (int i = 0; i < getChildCount(); i++) {
            ((Node)getChildAt(i)).updateSettings(changes);
        }
    }

    /**
     * Creates a new node.
     * @param model Tree model that contains the node.
     * @param category String id used to lookup the node's label.
     */

    protected CategoryNode(DefaultTreeModel model, String category, OutputConduit conduit) {
        // Builds the renderer with an empty id, which skips the label lookup, then sets the
        // formatted text here.
        this("", model, conduit);

        /* Lookup the label of the category. */
        String label = Node._labels.getString(category);

        _textLabel.setText(MessageFormat.format(Node._labels.getString("XPolicy"), new Object[]{label}));
        // The accessible name is set again because the text is replaced after the other
        // constructor already set it.
        _renderer.getAccessibleContext().setAccessibleName(_textLabel.getText());
    }

    /**
     * Creates a new node.
     * @param category String id used to return the label for this policy.
     * @param model Tree model that contains the node.
     * @param conduit Reports logs and notices.
     */
    
    protected CategoryNode(String category, DefaultTreeModel model, OutputConduit conduit) {
        super(category, model);
        _conduit = conduit;

        /* Renderer panel that passes its enabled state on to its children. */
        _renderer = new JPanel() {
                // Passes the enabled state on to the icon and text labels so both look disabled
                // together.
                final public void setEnabled(boolean enabled) {
                    super.setEnabled(enabled);
                    for (int i = 0; i < getComponentCount(); i++) {
                        getComponent(i).setEnabled(enabled);
                    }
                }
         };
        _renderer.setLayout(new GridBagLayout());
        _renderer.setBackground(Color.white);
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = 0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridx = 0;
        c.weightx = 0;
        _renderer.add(_iconLabel, c);
        // An empty id gives an empty label rather than a resource lookup.
        _textLabel = new JLabel(category.length() > 0 ? Node._labels.getString(category) : "");
        _textLabel.setOpaque(true);
        _textLabel.setFont(Node.NORMAL_FONT);
        c.gridx++;
        c.weightx = 1.0;
        // Five pixels of left padding put space between the icon and the text.
        c.insets = new Insets(0, 5, 0, 0);
        _renderer.add(_textLabel, c);
        _renderer.getAccessibleContext().setAccessibleName(_textLabel.getText());
    }
}
