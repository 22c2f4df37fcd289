package com.dranotia.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.basic.BasicArrowButton;

/**
 * OrderedList is a panel holding a JList whose
 * items can be reordered by clicking the up & down
 * arrows.  When an item is moved, any listeners
 * are notified.
 */
public class OrderedList extends JPanel implements ListSelectionListener, ListDataListener
{
    //////////////////////////////////////////////////////////
    //                                                      //
    //     I N S T A N C E   V A R I A B L E S              //
    //                                                      //
    //////////////////////////////////////////////////////////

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
    JPanel _upDownPanel = new JPanel();

    /**
     * List of items.
     */
    JList _list;

    /**
     * List of OrderedListListeners.
     */
    Vector _listeners = new Vector(3, 3);

    //////////////////////////////////////////////////////////
    //                                                      //
    //     P U B L I C   M E T H O D S                      //
    //                                                      //
    //////////////////////////////////////////////////////////

    /**
     * Add an OrderedListListener.
     *
     * @param listen the listener to add.
     */
    public void addListener(OrderedListListener listen)
    {
        _listeners.addElement(listen);
    }

    public void contentsChanged(ListDataEvent e)
    {
        updateUpDown();
    }

    /**
     * Get this OrderedList's JList.
     *
     * @return the JList.
     */
    public JList getList()
    {
        return _list;
    }

    public void intervalAdded(ListDataEvent e)
    {
        contentsChanged(e);
    }

    public void intervalRemoved(ListDataEvent e)
    {
        contentsChanged(e);
    }

    /**
     * Remove an OrderedListListener.
     *
     * @param listen the listener to remove.
     */
    public void removeListener(OrderedListListener listen)
    {
        _listeners.removeElement(listen);
    }

    /**
     * JPanel's own constructor calls setBackground before this class's field initializers run. At
     * that point _upDownPanel is still null, so the exception is caught and ignored.
     */
    public void setBackground(Color color)
    {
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
        // Re-enabling recomputes the arrows from the selection instead of turning both on.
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
     * Move selected item down one row.
     */
    protected void onDown()
    {
        // Precondition: exactly one item is selected and it is not the last one, which
        // updateUpDown enforces through the down button's enabled state.
        int index = _list.getSelectedIndex();
        DefaultListModel model = (DefaultListModel)_list.getModel();
        Object value = model.elementAt(index);
        // removeElement drops the first equal item, so this relies on items being distinct.
        model.removeElement(value);
        model.add(index + 1, value);
        // Reselecting and scrolling to the moved item also fires valueChanged; the explicit call
        // below still refreshes the arrows.
        _list.setSelectedValue(value, true);
        updateUpDown();
        // Listeners are told only after the model and selection are already in their new order.
        Enumeration enumeration = _listeners.elements();
        while (enumeration.hasMoreElements())
        {
            ((OrderedListListener)enumeration.nextElement()).itemReordered(this, value);
        }
    }

    /**
     * Move selected item up one row.
     */
    protected void onUp()
    {
        // Precondition: exactly one item is selected and its index is above 0, which updateUpDown
        // enforces through the up button's enabled state.
        int index = _list.getSelectedIndex();
        DefaultListModel model = (DefaultListModel)_list.getModel();
        Object value = model.elementAt(index);
        // Relies on items being distinct, because removeElement drops the first equal item.
        model.removeElement(value);
        model.add(index - 1, value);
        _list.setSelectedValue(value, true);
        updateUpDown();
        Enumeration enumeration = _listeners.elements();
        while (enumeration.hasMoreElements())
        {
            ((OrderedListListener)enumeration.nextElement()).itemReordered(this, value);
        }
    }

    /**
     * Update the enabling states of the up and down buttons.
     */
    protected void updateUpDown()
    {
        // The arrows are enabled only for a single selection. With 4 items and index 3 selected,
        // up is enabled and down is disabled.
        int[] selected = _list.getSelectedIndices();
        if (selected.length == 1)
        {
            _upButton.setEnabled(selected[0] > 0);
            _downButton.setEnabled(selected[0] < _list.getModel().getSize() - 1);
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
     * Create an OrderedList whose contents are
     * the specified contents.
     *
     * @param contents an array of objects.
     */
    public OrderedList(Object[] contents)
    {
        this(new JList(contents));
    }

    /**
     * Create an OrderedList whose contents are
     * the specified contents.
     *
     * @param contents a vector of objects.
     */
    public OrderedList(Vector contents)
    {
        this(new JList(contents));
    }

    /**
     * Create an OrderedList whose contents are
     * initially empty.
     */
    public OrderedList()
    {
        this(new JList());
    }

    /**
     * Private constructor.
     *
     * @param list a JList.
     */
    private OrderedList(final JList list)
    {
        _list = list;
        DefaultListModel model = new DefaultListModel();
        for (int i = 0; i < _list.getModel().getSize(); i++)
        {
            model.addElement(_list.getModel().getElementAt(i));
        }
        _list.setModel(model);
        setLayout(new BorderLayout());
        _list.addListSelectionListener(this);
        // Listening to the model keeps the arrows correct when items are added or removed
        // externally.
        _list.getModel().addListDataListener(this);
        add(new JScrollPane(_list), BorderLayout.CENTER);
        _upDownPanel.setLayout(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = new Insets(0, 5, 5, 5);
        constraints.gridx = 0;
        _upButton.getAccessibleContext().setAccessibleName("UpButton");
        // Both arrows start disabled until a selection exists.
        _upButton.setEnabled(false);
        _upButton.addActionListener(new ActionListener()
                                    {
                                        public void actionPerformed(ActionEvent event)
                                        {
                                            onUp();
                                        }
                                    });
        constraints.gridy = 0;
        _upDownPanel.add(_upButton, constraints);
        _downButton.getAccessibleContext().setAccessibleName("DownButton");
        _downButton.setEnabled(false);
        _downButton.addActionListener(new ActionListener()
                                      {
                                          public void actionPerformed(ActionEvent event)
                                          {
                                              onDown();
                                          }
                                      });
        constraints.gridy++;
        _upDownPanel.add(_downButton, constraints);
        add(_upDownPanel, BorderLayout.EAST);
    }
}
