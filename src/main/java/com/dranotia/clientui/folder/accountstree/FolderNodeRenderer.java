package com.dranotia.clientui.folder.accountstree;

import com.dranotia.clientui.folder.selectiontree.RootNode;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Draws a folder node as a check box (checked when the folder is selected) followed by this
 * label with the folder's name. Tree reads this label's bounds as the check region.
 */
public class FolderNodeRenderer extends DefaultTreeCellRenderer
{
    JPanel    _panel = new JPanel(new BorderLayout());
    JCheckBox _check = new JCheckBox();

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
                                                  boolean expanded, boolean leaf, int row, boolean hasFocus)
    {
        // The super call sets this label's icon, colours and selection state first; rows that are
        // not RootNodes get that plain label back.
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        if (!(value instanceof RootNode))
            return this;
        RootNode node = (RootNode)value;
        setText(node.getName());
        _check.setSelected(node.isSelected());
        _check.setEnabled(node.isEnabled());
        _check.setBackground(Color.white);
        _panel.setBackground(Color.white);
        _panel.removeAll();
        _panel.add(_check, BorderLayout.WEST);
        // Placed right of the check box, this label's x inside the panel equals the check box
        // width, which Tree adds to the row origin.
        _panel.add(this, BorderLayout.CENTER);
        return _panel;
    }
}
