package com.dranotia.clientui.device.policies;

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
import java.util.Set;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;

/**
 * Represents a branch in the setting hierarchy.
 */

class CategoryNode extends Node {

    /**
     * Cached instances of the collapsed/expanded images.
     */
    static Icon _collapsedIcon = (new DefaultTreeCellRenderer()).getDefaultClosedIcon();
    /**
     * These icons are shared by every category node and switch on the expanded flag only.
     */
    static Icon _expandedIcon = (new DefaultTreeCellRenderer()).getDefaultOpenIcon();

    /**
     * An icon to be used when a category contains at least one invalid value. May be
     * null if it could not be loaded.
     */
    public static ImageIcon WARNING_ICON;

    /**
     * The component that renders the icon.
     */
    JLabel _iconLabel = new JLabel();

    /**
     * The component that renders the category name.
     */
    JLabel _textLabel;


    /**
     * Returns the contents of our text-rendering JLabel.
     */
    public String toString() {
        return _textLabel.getText();
    }


    /**
     * Adds child nodes to the rooted category tree starting at this top-level node.
     */
    protected void addChildren(HashMap children, String category, ControlFactory factory,
        ActionListener listener) {

        // WARNING_ICON is null if the static load failed, and then this line throws; the starting
        // size is the icon's size with 2 extra pixels of height.
        Dimension preferredURLSize = new Dimension(WARNING_ICON.getIconWidth(),
            WARNING_ICON.getIconHeight() + 2);
        SortedLinkedList leaves = new SortedLinkedList();
        SortedLinkedList branches = new SortedLinkedList();
        Set keys = children.keySet();
        // Map values that are Elements are leaf settings, and any other value is taken to be a
        // nested HashMap of subcategories.
        for (String key : (Set<String>)keys) {
            Object spec = children.get(key);
            if (spec instanceof Element) {
                PolicyNode node = new PolicyNode(key, _model, (Element)spec, category, factory,
                    listener);
                leaves.add(node);
                // All branches come before all leaves. Each leaf's index is offset by the current
                // branch count so that both groups stay sorted as nodes arrive in any order.
                _model.insertNodeInto(node, this, branches.size() + leaves.indexOf(node));

                Dimension preferredSize = node.getLabelPreferredSize();
                preferredURLSize.width = Math.max(preferredSize.width, preferredURLSize.width);
                preferredURLSize.height = Math.max(preferredSize.height, preferredURLSize.height);
            }
            else {
                CategoryNode node = new CategoryNode(key, _model);
                branches.add(node);
                _model.insertNodeInto(node, this, branches.indexOf(node));
                node.addChildren((HashMap)spec, category, factory, listener);
            }
        }

        // Give all policy node labels a common size so that they align along a
        // common right-side boundary.
        preferredURLSize.setSize(preferredURLSize.getWidth() + WARNING_ICON.getIconWidth(),
            preferredURLSize.getHeight());
        Iterator policyNodes = leaves.iterator();
        while (policyNodes.hasNext()) {
            PolicyNode node = (PolicyNode)policyNodes.next();
            node.setLabelPreferredSize(preferredURLSize);
            _model.nodeChanged(node);
        }
    }


    /**
     * Returns true if any one of our child leaf nodes has been modified.
     */
    protected boolean checkSelections() {
        boolean modified = false;
        for (int i = 0; i < getChildCount(); ++i) {
            Node n = (Node)getChildAt(i);
            // The |= operator visits every child, not just up to the first modified one, so each
            // child's bold state is refreshed.
            modified |= n.checkSelections();
        }

        boolean isBolded = _textLabel.getFont().isBold();
        // The font is changed and a nodeChanged event fired only when the bold state actually
        // flips.
        if ((modified && !isBolded) || (!modified && isBolded)) {
            _textLabel.setFont(modified ? BOLD_FONT : NORMAL_FONT);
            _model.nodeChanged(this);
        }

        return modified;
    }


    /**
     * Discards all setting selections made over this node and its children.
     */
    protected void clearSettings() {
        for (int i = 0; i < getChildCount(); ++i) {
            Node n = (Node)getChildAt(i);
            n.clearSettings();
        }
    }


    /**
     * Returns the component that is used to render the specified object.
     */
    protected JComponent getRenderer(boolean isSelected, boolean expanded) {
        _textLabel.setBackground(UIManager.getColor(
            isSelected ? "Tree.selectionBackground" : "Tree.textBackground"));
        _textLabel.setForeground(UIManager.getColor(
            isSelected ? "Tree.selectionForeground" : "Tree.textForeground"));
        _iconLabel.setIcon(expanded ? _expandedIcon : _collapsedIcon);

        return _renderer;
    }


    /**
     * Updates the specified Setting element (which is part of a Policy) with all of the
     * user selections made over this node and its children.
     */
    protected void getSettings(MapElem settings) {
        for (int i = 0; i < getChildCount(); ++i) {
            Node n = (Node)getChildAt(i);
            n.getSettings(settings);
        }
    }


    /**
     * Returns true if this node and all of its children have their required and
     * range constraints met.
     */
    protected boolean isComplete() {
        boolean complete = true;
        // This stops at the first incomplete child, so later children are not re-checked and their
        // icons are not refreshed.
        for (int i = 0; i < getChildCount() && complete; ++i) {
            Node n = (Node)getChildAt(i);
            complete = n.isComplete();
        }

        if (!complete) {
            _textLabel.setIcon(WARNING_ICON);
        }
        else {
            _textLabel.setIcon(null);
        }

        // nodeChanged fires every time, even when the icon is unchanged.
        _model.nodeChanged(this);

        return complete;
    }


    /**
     * Resets all modified selections back to the default.
     */
    protected void setDefaults() {
        for (int i = 0; i < getChildCount(); ++i) {
            Node n = (Node)getChildAt(i);
            n.setDefaults();
        }
    }


    /**
     * Updates the rooted settings hierarchy starting at this node with the specified
     * updated value or range.
     */
    protected void updateSettings(Element spec) {
        for (int i = 0; i < getChildCount(); ++i) {
            Node n = (Node)getChildAt(i);
            n.updateSettings(spec);
        }
    }


    protected CategoryNode(DefaultTreeModel model, String category) {
        // The root node is given an empty leaf name so that the lookup in the other constructor is
        // skipped; its title comes from the XPolicy format applied to the category label.
        this(new String(), model);

        _textLabel.setText(MessageFormat.format(_labels.getString("XPolicy"),
            _labels.getString(category)));
        _renderer.getAccessibleContext().setAccessibleName(_textLabel.getText());
    }


    protected CategoryNode(String leaf, DefaultTreeModel model) {
        super(leaf, model);

        // Init the instance rendering stuff here.
        _renderer = new JPanel();
        _renderer.setLayout(new GridBagLayout());
        _renderer.setBackground(Color.white);

        GridBagConstraints gridBag = new GridBagConstraints();
        gridBag.gridy = 0;
        gridBag.weighty = 1;

        // Add the icon-rendering JLabel.
        gridBag.anchor = GridBagConstraints.NORTHWEST;
        gridBag.gridx = 0;
        gridBag.weightx = 0;
        _renderer.add(_iconLabel, gridBag);

        // Add the text-rendering JLabel.
        String sLeft = (leaf.length() > 0 ? _labels.getString(leaf) : new String());
        _textLabel = new JLabel(sLeft);
        _textLabel.setOpaque(true);
        _textLabel.setFont(NORMAL_FONT);

        gridBag.gridx++;
        gridBag.weightx = 1;
        gridBag.insets = new Insets(0, 5, 0, 0);
        _renderer.add(_textLabel, gridBag);

        // The accessible name is set here from the initial text, and again in the root constructor
        // after its text is changed.
        _renderer.getAccessibleContext().setAccessibleName(_textLabel.getText());
    }


    static {
        // If loading fails, WARNING_ICON stays null, and addChildren cannot run without it.
        try {
            String sWarningIcon = "/graphics/yellow.gif";
            WARNING_ICON = new ImageIcon(ImageLoader.getImage(sWarningIcon));
        }
        catch (IOException ie) {
            System.out.println("Error loading warning icon");
        }
    }
}
