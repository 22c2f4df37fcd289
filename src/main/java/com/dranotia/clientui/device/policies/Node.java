package com.dranotia.clientui.device.policies;

import com.dranotia.util.LabelResource;
import com.dranotia.util.LabelResourceManager;

import core.Element;
import core.MapElem;

import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Abstract tree node in the apply device policies dialog.
 */

abstract class Node extends DefaultMutableTreeNode {

    /* Standard font used to render nodes without selections. */
    static Font NORMAL_FONT = UIManager.getFont("Tree.font");

    /* Bold font used to render nodes with selections. */
    static Font BOLD_FONT = new Font(NORMAL_FONT.getName(), Font.BOLD, NORMAL_FONT.getSize());

    /* Label resources */
    static LabelResource _labels = LabelResourceManager.getLabelResource("Label");

    /* Id of the associated control. */
    String _id;

    /* Renders this node. */
    JComponent _renderer;

    /* Tree model to which this belongs */
    DefaultTreeModel _model;

    /**
     * Checks the status of all children in the tree.
     */
    
    protected abstract boolean checkSelections();

    /**
     * Clears the settings of this node.
     */

    protected abstract void clearSettings();

    /**
     * Returns the rendering component for this node.
     * @param selected Flag determining whether the node is currently
     * selected in the tree.
     * @param expanded Flag determining whether the node is currently expanded in
     * the tree.
     * @return Component used to draw the node, based on the selection state.
     */
    
    protected abstract JComponent getRenderer(boolean selected, boolean expanded);

    /**
     * Returns the settings chosen by the user.
     */

    protected abstract void getSettings(MapElem settings);

    /**
     * Returns a truth value indicating whether the node's settings
     * are complete.
     */

    protected abstract boolean isComplete();

    /**
     * Resets the settings for this node to their defaults.
     */

    protected abstract void setDefaults();

    /**
     * Updates device settings to reflect choices made by the user.
     */

    protected abstract void updateSettings(Element changes);

    /**
     * Creates a new node.
     * @param id String id used to refer to the associated control.
     * @param model Tree model that contains the node.
     */

    protected Node(String id, DefaultTreeModel model) {
        // The id is stored as given; subclasses use it to find their label text.
        _id = id;
        _model = model;
    }
}
