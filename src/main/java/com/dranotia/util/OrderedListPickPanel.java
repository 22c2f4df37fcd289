package com.dranotia.util;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.basic.BasicArrowButton;

/**
 * OrderedListPickPanel is a ListPickPanel that remembers the order
 * in which items are chosen and placed in the right list.  The items
 * can be reordered by clicking the up & down arrows.  When an item is
 * moved, any listeners are notified.
 */
public class OrderedListPickPanel extends ListPickPanel implements ListSelectionListener
{
    //////////////////////////////////////////////////////////
    //                                                      //
    //     I N S T A N C E   V A R I A B L E S              //
    //                                                      //
    //////////////////////////////////////////////////////////

    /**
     * The contents of the right list.
     */
    DefaultListModel _model;

    /**
     * The up arrow button.
     */
    JButton _upButton = new BasicArrowButton(BasicArrowButton.NORTH);

    /**
     * The down arrow button.
     */
    JButton _downButton = new BasicArrowButton(BasicArrowButton.SOUTH);

    /**
     * Panel that contains the up & down buttons.
     */
    JPanel _upDownPanel = new JPanel(new GridLayout(2, 1, 2, 2));

    //////////////////////////////////////////////////////////
    //                                                      //
    //     P U B L I C   M E T H O D S                      //
    //                                                      //
    //////////////////////////////////////////////////////////

    public void setBackground(Color color)
    {
        // The superclass constructor can call this before _upDownPanel is initialised, hence the
        // caught exception.
        super.setBackground(color);
        try
        {
            _upDownPanel.setBackground(color);
        }
        catch (NullPointerException excep)
        {
            // Constructor isn't finished!
        }
    }

    public void setEnabled(boolean flag)
    {
        super.setEnabled(flag);
        if (flag)
        {
            updateUpDown();
        }
        else
        {
            _upButton.setEnabled(false);
            _downButton.setEnabled(false);
        }
    }

    ////////////////////////////////////////////////////
    //     L i s t S e l e c t i o n L i s t e n e r
    ////////////////////////////////////////////////////

    public void valueChanged(ListSelectionEvent e)
    {
        updateUpDown();
    }

    //////////////////////////////////////////////////////////
    //                                                      //
    //     P R O T E C T E D   M E T H O D S                //
    //                                                      //
    //////////////////////////////////////////////////////////

    /**
     * Get the contents of the right list.
     *
     * @return the list model for the right list.
     */
    protected ListModel getRightListModel()
    {
        // Each call creates a new model and makes it _model. Adding, removing and reordering all
        // act on the model most recently returned here.
        _model = new DefaultListModel();
        return _model;
    }

    /**
     * Get the selection model for the right list.
     *
     * @return the selection model for the right list.
     */
    protected ListSelectionModel getRightListSelectionModel()
    {
        // The selection model is the default one, which allows multiple selection; updateUpDown
        // therefore disables both arrows unless exactly one item is selected.
        return new DefaultListSelectionModel();
    }

    /**
     * Add an item to the right list.
     *
     * @param value the item to add to the right list.
     */
    protected void onAddItemToRight(Object value)
    {
        // New items are appended, which preserves the order in which they were chosen.
        _model.addElement(value);
        updateUpDown();
    }

    /**
     * Move selected item down one row.
     */
    protected void onDown()
    {
        // Precondition: exactly one right-list item is selected and it is not the last, as
        // guaranteed by the down button's enabled state.
        int index = getRightList().getSelectedIndex();
        Object value = _model.elementAt(index);
        // removeElement drops the first equal item, so right-list items are assumed distinct.
        _model.removeElement(value);
        _model.add(index + 1, value);
        getRightList().setSelectedValue(value, true);
        updateUpDown();
        // _listeners comes from ListPickPanel, and each entry must be an
        // OrderedListPickPanelListener or the cast fails.
        Enumeration enumeration = _listeners.elements();
        while (enumeration.hasMoreElements())
        {
            ((OrderedListPickPanelListener)enumeration.nextElement()).itemReordered(this, value);
        }
    }

    /**
     * Remove an item from the right list.
     *
     * @param value the item to remove from the right list.
     */
    protected void onRemoveItemFromRight(Object value)
    {
        // Recomputes the arrows because the selected index may now be out of range or may be the
        // new last item.
        _model.removeElement(value);
        updateUpDown();
    }

    /**
     * Move selected item up one row.
     */
    protected void onUp()
    {
        // Precondition: a single selected item whose index is above 0, as guaranteed by the up
        // button's enabled state.
        int index = getRightList().getSelectedIndex();
        Object value = _model.elementAt(index);
        _model.removeElement(value);
        _model.add(index - 1, value);
        getRightList().setSelectedValue(value, true);
        updateUpDown();
        Enumeration enumeration = _listeners.elements();
        while (enumeration.hasMoreElements())
        {
            ((OrderedListPickPanelListener)enumeration.nextElement()).itemReordered(this, value);
        }
    }

    /**
     * Update the enabling states of the up and down buttons.
     */
    protected void updateUpDown()
    {
        int[] selected = getRightList().getSelectedIndices();
        if (selected.length == 1)
        {
            _upButton.setEnabled(selected[0] > 0);
            // Example: with 3 items and index 2 selected, down is disabled because 2 is not below
            // 2.
            _downButton.setEnabled(selected[0] < _model.getSize() - 1);
        }
        else
        {
            _upButton.setEnabled(false);
            _downButton.setEnabled(false);
        }
    }

    //////////////////////////////////////////////////////////
    //                                                      //
    //     C O N S T R U C T O R S                          //
    //                                                      //
    //////////////////////////////////////////////////////////

    /**
     * @param title - the title of the pick panel.
     * @param leftLabel - the prompt text for the "left" list.
     * @param rightLabel - the prompt text for the "right" list.
     * @param maxSize - the maximum size passed on to the ListPickPanel.
     * @param addTip - the tool tip for the "add" button.
     * @param deleteTip - the tool tip for the "delete" button.
     */
    public OrderedListPickPanel(String title,
                                String leftLabel,
                                String rightLabel,
                                int maxSize,
                                String addTip,
                                String deleteTip)
    {
        super(title, leftLabel, rightLabel, maxSize, addTip, deleteTip);
        _upButton.getAccessibleContext().setAccessibleName("UpButton");
        _upButton.setEnabled(false);
        _upButton.addActionListener(new ActionListener()
                                    {
                                        public void actionPerformed(ActionEvent event)
                                        {
                                            onUp();
                                        }
                                    });
        _upDownPanel.add(_upButton);
        _downButton.getAccessibleContext().setAccessibleName("DownButton");
        _downButton.setEnabled(false);
        _downButton.addActionListener(new ActionListener()
                                      {
                                          public void actionPerformed(ActionEvent event)
                                          {
                                              onDown();
                                          }
                                      });
        _upDownPanel.add(_downButton);
        // Fixing the minimum size to the preferred size stops the layout from squeezing the arrows
        // away.
        _upDownPanel.setMinimumSize(_upDownPanel.getPreferredSize());
        GridBagConstraints constraints = new GridBagConstraints();
        // Column 5, row 1 of the ListPickPanel's GridBag layout, with no extra weight so the panel
        // never grows.
        constraints.gridx = 5;
        constraints.gridy = 1;
        constraints.weightx = 0;
        constraints.weighty = 0;
        constraints.insets = new Insets(0, 5, 0, 0);
        add(_upDownPanel, constraints);
        // The listener is added after super returns, once getRightList() is available.
        getRightList().addListSelectionListener(this);
    }

    public OrderedListPickPanel(String title,
                                String leftLabel,
                                String rightLabel,
                                int maxSize)
    {
        this(title, leftLabel, rightLabel, maxSize, null, null);
    }

    public OrderedListPickPanel(String leftLabel,
                                String rightLabel)
    {
        // 255 is the default maximum size passed to ListPickPanel.
        this("", leftLabel, rightLabel, 255, null, null);
    }

    public OrderedListPickPanel(String title)
    {
        this(title, "", "", 255, null, null);
    }

    public OrderedListPickPanel()
    {
        this("", "", "", 255, null, null);
    }
}
