/*
 * Provides a two-list picker panel in which items move between a left list and a right list
 * through arrow buttons, double-clicks and arrow keys. Both lists are backed by sorted models that
 * double as their selection models. The panel also keeps a baseline copy of each side's contents,
 * so it can report which items the user has moved. Registered listeners get itemAdded when an item
 * moves to the right and itemRemoved when one moves to the left or is deleted by key. A bit mask
 * chosen at construction decides which of the four move buttons exist.
 */
package com.dranotia.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Lays out the left list in column 0, the button column in column 2 and the right list in column
 * 3, with labels on row 0 and the lists on row 1.
 */
public class ListPickPanel 
extends javax.swing.JPanel {

     /**
      * Bits of the buttonFlags constructor argument, one per button; the code tests them as the
      * literals 1, 2, 4 and 8.
      */
     public static final int REMOVEALL_BIT = 1<<3;
     public static final int ADDALL_BIT = 1<<2;
     public static final int REMOVE_BIT = 1<<1;
     public static final int ADD_BIT = 1<<0;
     /**
      * Sets all four button bits, plus higher bits that no test reads.
      */
     public static final int ALLBUTTON_BITS = 255;
     JList _leftList;
     JList _rightList;
     WrappedLabel _leftLabel;
     WrappedLabel _rightLabel;
     /**
      * Baseline contents of each side, set by setLeftList/setRightList and by the add/remove item
      * methods; user moves never change them, so comparing the live models with them yields the
      * user's changes.
      */
     Vector _orgLeftData = new Vector();
     Vector _orgRightData = new Vector();
     /**
      * ListPickPanelListener instances, notified in registration order.
      */
     Vector _listeners = new Vector();
     /**
      * Button mask kept after construction; every handler that touches a button first tests that
      * button's bit, because a button is only created when its bit is set.
      */
     int _buttonFlags;
     javax.swing.JButton _addButton;
     JButton _addAllButton;
     JButton _removeButton;
     JButton _removeAllButton;
     JPanel _buttonPane = new JPanel();
     /**
      * Style 1 is bold.
      */
     static final java.awt.Font BUTTON_FONT = new java.awt.Font("SansSerif", 1, 12);
     FixedWidthScrollPane _leftPane;
     FixedWidthScrollPane _rightPane;
     JPanel _rightListPanel;

 
     /**
      * Adds the item to the model and to the baseline, so it never shows up in getItemsAddedToLeft
      * and fires no listener event.
      */
     public void addItemToLeft(Object obj)
     {
          _orgLeftData.addElement(obj);
          onAddItemToLeft(obj);
     }



     public void addItemToRight(Object obj)
     {
          _orgRightData.addElement(obj);
          onAddItemToRight(obj);
     }

     /**
      * Replays the user's pending moves to the new listener before registering it: itemAdded for
      * each item on the right that is not in the right baseline, then itemRemoved for each item on
      * the left that is not in the left baseline. The new listener therefore starts in step with
      * the panel's current state.
      */
     public void addListener(ListPickPanelListener listener)
     {
          java.util.Enumeration e;
          for(e = getItemsAddedToRight().elements(); e.hasMoreElements(); listener.itemAdded(this, e.nextElement()));
          for(e = getItemsAddedToLeft().elements(); e.hasMoreElements(); listener.itemRemoved(this, e.nextElement()));
          _listeners.addElement(listener);
     }

     /**
      * Walks the live left model and keeps the items that the left baseline does not contain,
      * using equals. Example: baseline left {a,b}, baseline right {c}; the user moves c left and a
      * right; the result is {c}. A value listed twice in the model is reported twice.
      */
     public Vector getItemsAddedToLeft()
     {
          Vector vector = new Vector();
          ListModel listmodel = _leftList.getModel();
          for(int i = 0; i < listmodel.getSize(); i++)
          {
               Object obj = listmodel.getElementAt(i);
               if(!_orgLeftData.contains(obj))
                    vector.addElement(obj);
          }

          return vector;
     }

     /**
      * Same as getItemsAddedToLeft but compares the right model with the right baseline; in the
      * example there it returns {a}.
      */
     public Vector getItemsAddedToRight()
     {
          Vector vector = new Vector();
          ListModel listmodel = _rightList.getModel();
          for(int i = 0; i < listmodel.getSize(); i++)
          {
               Object obj = listmodel.getElementAt(i);
               if(!_orgRightData.contains(obj))
                    vector.addElement(obj);
          }

          return vector;
     }

     public JList getLeftList()
     {
          return _leftList;
     }

     /**
      * Returns a new Vector holding the model's elements in display order; changing it does not
      * touch the list.
      */
     public Vector getLeftListContents()
     {
          Vector vector = new Vector();
          ListModel listmodel = _leftList.getModel();
          for(int i = 0; i < listmodel.getSize(); i++)
               vector.addElement(listmodel.getElementAt(i));

          return vector;
     }

     public JList getRightList()
     {
          return _rightList;
     }

     public Vector getRightListContents()
     {
          Vector vector = new Vector();
          ListModel listmodel = _rightList.getModel();
          for(int i = 0; i < listmodel.getSize(); i++)
               vector.addElement(listmodel.getElementAt(i));

          return vector;
     }

     /**
      * Builds a full copy of the list on each call and then searches it linearly.
      */
     public boolean leftListContains(Object obj)
     {
          return getLeftListContents().contains(obj);
     }

     /**
      * Drops the item from the baseline (first occurrence only, as Vector.removeElement does) and
      * from the model, without notifying listeners.
      */
     public void removeItemFromLeft(Object obj)
     {
          _orgLeftData.removeElement(obj);
          onRemoveItemFromLeft(obj);
     }

     public void removeItemFromRight(Object obj)
     {
          _orgRightData.removeElement(obj);
          onRemoveItemFromRight(obj);
     }

     /**
      * Does not undo events already delivered to this listener.
      */
     public void removeListener(ListPickPanelListener listener)
     {
          _listeners.removeElement(listener);
     }

     public boolean rightListContains(Object obj)
     {
          return getRightListContents().contains(obj);
     }

     /**
      * Pushes the colour down through every child container, but JButtons keep their own
      * background.
      */
     public void setBackground(Color color)
     {
          super.setBackground(color);
          for(int i = 0; i < getComponentCount(); i++)
             this.setComponentBackground(this.getComponent(i), color);
          // If this runs while _buttonPane is still null, for example before this class's field
          // initializers have run, the NullPointerException is swallowed.
          try
          {
          _buttonPane.setBackground(color);
          }
          catch(NullPointerException e) {}
     }
     /**
      * A container with no children is colored like a leaf. A container with children is colored
      * and then recursed into, even when it is a JButton.
      */
     public void setComponentBackground(Component comp, Color color){
    	 // Recurse into non-empty containers; leaf buttons keep their own background
    	 if (comp instanceof Container && ((Container)comp).getComponentCount() > 0 ){
    		 comp.setBackground(color);
    		 for(int i =0; i < ((Container)comp).getComponentCount() ; i ++){
    			 this.setComponentBackground(((Container)comp).getComponent(i), color);    			
    		 }
    		 return;
    	 }
    	 if (! (comp instanceof JButton )){
    		 comp.setBackground(color);
    	 }
     }

     /**
      * Each existing button is enabled only if the panel is enabled and its action has something
      * to act on: a selection for > and <, a non-empty list for >> and <<. The border title turns
      * black or gray; the cast throws if the border is no longer the TitledBorder set by the
      * constructor.
      */
     public void setEnabled(boolean flag)
     {
          super.setEnabled(flag);
          _leftLabel.setEnabled(flag);
          _rightLabel.setEnabled(flag);
          _leftList.setEnabled(flag);
          _rightList.setEnabled(flag);
          ((TitledBorder)getBorder()).setTitleColor(flag ? Color.black : Color.gray);
          // Bits 1, 4, 2 and 8 are ADD_BIT, ADDALL_BIT, REMOVE_BIT and REMOVEALL_BIT.
          if((_buttonFlags & 1) != 0)
               _addButton.setEnabled(flag && !_leftList.isSelectionEmpty());
          if((_buttonFlags & 4) != 0)
               _addAllButton.setEnabled(flag && _leftList.getModel().getSize() != 0);
          if((_buttonFlags & 2) != 0)
               _removeButton.setEnabled(flag && !_rightList.isSelectionEmpty());
          if((_buttonFlags & 8) != 0)
               _removeAllButton.setEnabled(flag && _rightList.getModel().getSize() != 0);
     }

     public void setLeftLabel(String text)
     {
          _leftLabel.setText(text);
          _leftLabel.invalidate();
          _leftLabel.revalidate();
          _leftLabel.repaint();
     }

     /**
      * Empties the model by removing element 0 until its size is zero, then adds each element of
      * the vector. This loop ends only if onRemoveItemFromLeft shrinks the model on every call,
      * which overriders must keep true.
      */
     public void setLeftList(Vector vector)
     {
          for(ListModel listmodel = _leftList.getModel(); listmodel.getSize() > 0; onRemoveItemFromLeft(listmodel.getElementAt(0)));
          java.util.Enumeration e;
          for(e = vector.elements(); e.hasMoreElements(); onAddItemToLeft(e.nextElement()));
          // The clone is a shallow copy, so later changes to the caller's Vector do not shift the
          // baseline, and getItemsAddedToLeft is empty right after this call.
          _orgLeftData = (Vector)vector.clone();
     }

     public void setRightLabel(String text)
     {
          _rightLabel.setText(text);
          _rightLabel.invalidate();
          _rightLabel.revalidate();
          _rightLabel.repaint();
     }

     public void setRightList(Vector vector)
     {
          for(ListModel listmodel = _rightList.getModel(); listmodel.getSize() > 0; onRemoveItemFromRight(listmodel.getElementAt(0)));
          java.util.Enumeration e;
          for(e = vector.elements(); e.hasMoreElements(); onAddItemToRight(e.nextElement()));
          _orgRightData = (Vector)vector.clone();
     }

     /**
      * Factory hook called from the constructor. Whatever it returns must also implement
      * ListSelectionModel, and must be a SortedListModel unless the onAdd/onRemove item hooks are
      * overridden, because of the casts elsewhere.
      */
     protected ListModel getLeftListModel()
     {
          return new SortedListModel();
     }

     /**
      * Reuses the list's own model as its selection model. It must run after the JList is built
      * with its model, and the cast throws ClassCastException if the model is not also a
      * ListSelectionModel.
      */
     protected ListSelectionModel getLeftListSelectionModel()
     {
          return (ListSelectionModel)_leftList.getModel();
     }

     protected ListModel getRightListModel()
     {
          return new SortedListModel();
     }

     protected ListSelectionModel getRightListSelectionModel()
     {
          return (ListSelectionModel)_rightList.getModel();
     }

     /**
      * Snapshots the selected left values, clears the selection, then for each value adds it to
      * the right, removes it from the left, and fires itemAdded. Each listener call therefore sees
      * both models already updated for that item.
      */
     protected void onAdd()
     {
          Object aobj[] = _leftList.getSelectedValues();
          // Clearing before the models change keeps selection indices from pointing at shifted
          // entries while items are removed.
          _leftList.clearSelection();
           for(int i = 0; i < aobj.length; i++)
          {
               onAddItemToRight(aobj[i]);
               onRemoveItemFromLeft(aobj[i]);
               java.util.Enumeration e;
               for(e = _listeners.elements(); e.hasMoreElements(); ((ListPickPanelListener)e.nextElement()).itemAdded(this, aobj[i]));
          }

     }

     /**
      * Moves every left item to the right, one itemAdded per item, in the left model's order.
      */
     protected void onAddAll()
     {
          Object obj = null;
          _leftList.clearSelection();
          // The loop takes element 0 each time, so it ends only when each onRemoveItemFromLeft
          // call removes that element.
          for(ListModel listmodel = _leftList.getModel(); listmodel.getSize() > 0;)
          {
               obj = listmodel.getElementAt(0);
               onAddItemToRight(obj);
               onRemoveItemFromLeft(obj);
               java.util.Enumeration e;
               for(e = _listeners.elements(); e.hasMoreElements(); ((ListPickPanelListener)e.nextElement()).itemAdded(this, obj));
          }

     }

     /**
      * Hooks through which every model change passes, including setLeftList and the key-delete
      * branch. Subclasses can override them, but the move loops depend on the remove hooks
      * shrinking the model.
      */
     protected void onAddItemToLeft(Object obj)
     {
          ((SortedListModel)_leftList.getModel()).addItem(obj);
     }

     protected void onAddItemToRight(Object obj)
     {
          ((SortedListModel)_rightList.getModel()).addItem(obj);
     }

     /**
      * Mirror of onAdd for the right list: it moves the selected right values back to the left and
      * fires itemRemoved for each.
      */
     protected void onRemove()
     {
          Object aobj[] = _rightList.getSelectedValues();
          _rightList.clearSelection();
          for(int i = 0; i < aobj.length; i++)
          {
               onAddItemToLeft(aobj[i]);
               onRemoveItemFromRight(aobj[i]);
               java.util.Enumeration e;
               for(e = _listeners.elements(); e.hasMoreElements(); ((ListPickPanelListener)e.nextElement()).itemRemoved(this, aobj[i]));
          }

     }

     /**
      * Mirror of onAddAll: it drains the right model from index 0 and fires itemRemoved per item.
      */
     protected void onRemoveAll()
     {
          Object obj = null;
          _rightList.clearSelection();
          for(ListModel listmodel = _rightList.getModel(); listmodel.getSize() > 0;)
          {
               obj = listmodel.getElementAt(0);
               onAddItemToLeft(obj);
               onRemoveItemFromRight(obj);
               java.util.Enumeration e;
               for(e = _listeners.elements(); e.hasMoreElements(); ((ListPickPanelListener)e.nextElement()).itemRemoved(this, obj));
          }

     }

     /**
      * Assumes the right and left models are SortedListModel, as the default factories return.
      */
     protected void onRemoveItemFromLeft(Object obj)
     {
          ((SortedListModel)_leftList.getModel()).removeItem(obj);
     }

     protected void onRemoveItemFromRight(Object obj)
     {
          ((SortedListModel)_rightList.getModel()).removeItem(obj);
     }

     /**
      * Builds the grid in a fixed order: left label and optional help button on row 0, the left
      * list on row 1 spanning two columns, the button column at column 2, then the right label and
      * optional help on row 0 and the right list at column 3 on row 1. A single GridBagConstraints
      * object is reused, so each add depends on the fields set before it.
      */
     public ListPickPanel(String title, String leftLabel, String rightLabel, int buttonFlags, String leftHelpId, String rightHelpId)
     {
          setLayout(new GridBagLayout());
          setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), title));
          GridBagConstraints gridbagconstraints = new GridBagConstraints();
          _buttonFlags = buttonFlags;
          _leftLabel = new WrappedLabel(leftLabel);
          gridbagconstraints.gridx = 0;
          gridbagconstraints.weightx = 1.0D;
          gridbagconstraints.gridy = 0;
          gridbagconstraints.weighty = 0.0D;
          gridbagconstraints.anchor = GridBagConstraints.NORTHWEST;
          gridbagconstraints.fill = GridBagConstraints.HORIZONTAL;
          gridbagconstraints.insets = new Insets(0, 0, 5, 0);
          add(_leftLabel, gridbagconstraints);
          // With no help id, column 1 of row 0 stays empty, and the left pane's gridwidth of 2
          // still covers it.
          if(leftHelpId != null)
          {
               gridbagconstraints.gridx++;
               gridbagconstraints.weightx = 0.0D;
               gridbagconstraints.fill = GridBagConstraints.NONE;
               gridbagconstraints.insets = new Insets(0, 5, 5, 0);
               add(new ChicletHelpButton(_leftLabel, leftHelpId), gridbagconstraints);
          }
          // The model must be installed before getLeftListSelectionModel runs, because that method
          // reads it back from the list.
          _leftList = new JList(getLeftListModel());
	  _leftList.getAccessibleContext().setAccessibleName("LeftList");
	  
          _leftList.setSelectionModel(getLeftListSelectionModel());
          _leftList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
          // Keeps > in step with the left selection; the listener may run before the button
          // exists, but it only touches the button when bit 1 is set.
          _leftList.addListSelectionListener(new ListSelectionListener() {

               public void valueChanged(ListSelectionEvent listselectionevent)
               {
                    if((_buttonFlags & 1) != 0)
                         _addButton.setEnabled(isEnabled() && !_leftList.isSelectionEmpty());
               }

          });
          // A double-click release that is not a popup trigger moves the selection to the right.
          _leftList.addMouseListener(new MouseAdapter() {

               public void mouseReleased(MouseEvent mouseevent)
               {
                    if(!mouseevent.isPopupTrigger() && mouseevent.getClickCount() == 2)
                         onAdd();
               }

          });
          // Listens to the model itself, so any add or remove, whether by the user or through the
          // API, re-evaluates the >> button.
          _leftList.getModel().addListDataListener(new ListDataListener() {

               public void contentsChanged(ListDataEvent listdataevent)
               {
                    if((_buttonFlags & 4) != 0)
                         _addAllButton.setEnabled(isEnabled() && _leftList.getModel().getSize() > 0);
               }

               public void intervalAdded(ListDataEvent listdataevent)
               {
                    contentsChanged(listdataevent);
               }

               public void intervalRemoved(ListDataEvent listdataevent)
               {
                    contentsChanged(listdataevent);
               }

          });
          // Left/right arrows move the selection in either direction, whichever list has focus.
          // Backspace/Delete removes the selected left items from the left model only, without
          // putting them on the right, and fires itemRemoved for each.
          _leftList.addKeyListener(new KeyAdapter() {

               public void keyReleased(KeyEvent keyevent)
               {
                    switch(keyevent.getKeyCode())
                    {
                    default:
                         return;

                    case 37: // left arrow
                         onRemove();
                         return;

                    case 39: // right arrow
                         onAdd();
                         return;

                    case 8: // backspace
                    case 127: // delete
                         // This branch is gated by REMOVE_BIT, the same bit as the < button.
                         if((_buttonFlags & 2) != 0)
                         {
                              Object aobj[] = _leftList.getSelectedValues();
                              // The adjusting flag marks the selection changes from these removals
                              // as one batch for selection listeners.
                              _leftList.getSelectionModel().setValueIsAdjusting(true);
                              for(int i = 0; i < aobj.length; i++)
                              {
                                   onRemoveItemFromLeft(aobj[i]);
                                   Enumeration enumeration;
                                   for(enumeration = _listeners.elements(); enumeration.hasMoreElements(); ((ListPickPanelListener)enumeration.nextElement()).itemRemoved(ListPickPanel.this, aobj[i]));
                              }

                              _leftList.getSelectionModel().setValueIsAdjusting(false);
                         }
                         break;
                    }
               }

          });
          // The left pane is built while _rightPane is still null, so its size getters fall back
          // to plain JScrollPane values until both panes exist.
          _leftPane = new FixedWidthScrollPane(_leftList);
          gridbagconstraints.gridx = 0;
          gridbagconstraints.weightx = 1.0D;
          // gridy goes from 0 to 1, putting the list below its label.
          gridbagconstraints.gridy++;
          gridbagconstraints.weighty = 1.0D;
          gridbagconstraints.gridwidth = 2;
          gridbagconstraints.fill = GridBagConstraints.BOTH;
          gridbagconstraints.insets = new Insets(0, 0, 0, 0);
          add(_leftPane, gridbagconstraints);
          _buttonPane = new JPanel();
          _buttonPane = new JPanel(new GridLayout(0, 1, 2, 2));
          // Each button starts disabled; the list selection and data listeners enable it later.
          if((_buttonFlags & 1) != 0)
          {
               _addButton = new javax.swing.JButton(">");
               _addButton.setEnabled(false);
               _addButton.setFont(BUTTON_FONT);
               _addButton.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent actionevent)
                    {
                         onAdd();
                    }

               });
               _buttonPane.add(_addButton);
          }
          if((_buttonFlags & 4) != 0)
          {
               _addAllButton = new JButton(">>");
               _addAllButton.setEnabled(false);
               _addAllButton.setFont(BUTTON_FONT);
               _addAllButton.addActionListener(new ActionListener() {

                     public void actionPerformed(ActionEvent actionevent)
                     {
                          onAddAll();
                     }

               });
               _buttonPane.add(_addAllButton);
          }

          if((_buttonFlags & 2) != 0)
          {
               _removeButton = new JButton("<");
               _removeButton.setEnabled(false);
               _removeButton.setFont(BUTTON_FONT);
               _removeButton.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent actionevent)
                    {
                         onRemove();
                    }

               });
               _buttonPane.add(_removeButton);
          }
          if((_buttonFlags & 8) != 0)
          {
               _removeAllButton = new JButton("<<");
               _removeAllButton.setEnabled(false);
               _removeAllButton.setFont(BUTTON_FONT);
               _removeAllButton.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent actionevent)
                    {
                         onRemoveAll();
                    }

               });
               _buttonPane.add(_removeAllButton);
          }
          // gridx was reset to 0 for the left pane, so the button column lands at column 2 on row
          // 1, vertically centered between the lists.
          gridbagconstraints.gridx += 2;
          gridbagconstraints.weightx = 0.0D;
          gridbagconstraints.weighty = 0.0D;
          gridbagconstraints.gridwidth = 1;
          gridbagconstraints.anchor = GridBagConstraints.CENTER;
          gridbagconstraints.fill = GridBagConstraints.NONE;
          gridbagconstraints.insets = new Insets(0, 5, 0, 5);
          add(_buttonPane, gridbagconstraints);
          _rightLabel = new WrappedLabel(rightLabel);
          // Column 3, back on row 0; the optional right help button goes in column 4.
          gridbagconstraints.gridx++;
          gridbagconstraints.weightx = 1.0D;
          gridbagconstraints.gridy = 0;
          gridbagconstraints.weighty = 0.0D;
          gridbagconstraints.fill = GridBagConstraints.HORIZONTAL;
          gridbagconstraints.insets = new Insets(0, 0, 5, 0);
          add(_rightLabel, gridbagconstraints);
          if(rightHelpId != null)
          {
               gridbagconstraints.gridx++;
               gridbagconstraints.weightx = 0.0D;
               gridbagconstraints.fill = GridBagConstraints.NONE;
               gridbagconstraints.insets = new Insets(0, 5, 5, 0);
               add(new ChicletHelpButton(_rightLabel, rightHelpId), gridbagconstraints);
          }
          // Same model and selection-model setup as the left list, so getRightListModel has the
          // same rules as getLeftListModel.
          _rightList = new JList(getRightListModel());
	  _rightList.getAccessibleContext().setAccessibleName("RightList");
          _rightList.setSelectionModel(getRightListSelectionModel());
          _rightList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
          _rightList.addListSelectionListener(new ListSelectionListener() {

               public void valueChanged(ListSelectionEvent listselectionevent)
               {
                    if((_buttonFlags & 2) != 0)
                         _removeButton.setEnabled(isEnabled() && !_rightList.isSelectionEmpty());
               }

          });
          _rightList.addMouseListener(new MouseAdapter() {

               public void mouseReleased(MouseEvent mouseevent)
               {
                    if(!mouseevent.isPopupTrigger() && mouseevent.getClickCount() == 2)
                         onRemove();
               }

          });
          _rightList.getModel().addListDataListener(new ListDataListener() {

               public void contentsChanged(ListDataEvent listdataevent)
               {
                    if((_buttonFlags & 8) != 0)
                         _removeAllButton.setEnabled(isEnabled() && _rightList.getModel().getSize() > 0);
               }

               public void intervalAdded(ListDataEvent listdataevent)
               {
                    contentsChanged(listdataevent);
               }

               public void intervalRemoved(ListDataEvent listdataevent)
               {
                    contentsChanged(listdataevent);
               }

          });
          // Same key map as the left list; arrows act on both lists, and Backspace/Delete removes
          // the selected right items without returning them to the left.
          _rightList.addKeyListener(new KeyAdapter() {

               public void keyReleased(KeyEvent keyevent)
               {
                    switch(keyevent.getKeyCode())
                    {
                    default:
                         return;

                    case 37: // left arrow
                         onRemove();
                         return;

                    case 39: // right arrow
                         onAdd();
                         return;

                    case 8: // backspace
                    case 127: // delete
                         if((_buttonFlags & 2) != 0)
                         {
                              Object aobj[] = _rightList.getSelectedValues();
                              _rightList.getSelectionModel().setValueIsAdjusting(true);
                              for(int i = 0; i < aobj.length; i++)
                              {
                                   onRemoveItemFromRight(aobj[i]);
                                   Enumeration enumeration;
                                   for(enumeration = _listeners.elements(); enumeration.hasMoreElements(); ((ListPickPanelListener)enumeration.nextElement()).itemRemoved(ListPickPanel.this, aobj[i]));
                              }

                              _rightList.getSelectionModel().setValueIsAdjusting(false);
                         }
                         break;
                    }
               }

          });
          _rightPane = new FixedWidthScrollPane(_rightList);
          // gridy goes from 0 to 1, and the pane spans columns 3 and 4 under the right label and
          // help button.
          gridbagconstraints.gridx = 3;
          gridbagconstraints.weightx = 1.0D;
          gridbagconstraints.gridy++;
          gridbagconstraints.weighty = 1.0D;
          gridbagconstraints.gridwidth = 2;
          gridbagconstraints.fill = GridBagConstraints.BOTH;
          gridbagconstraints.insets = new Insets(0, 0, 0, 0);
          add(_rightPane, gridbagconstraints);
     }

     /**
      * Builds the panel without help buttons.
      */
     public ListPickPanel(String title, String leftLabel, String rightLabel, int buttonFlags)
     {
          this(title, leftLabel, rightLabel, buttonFlags, ((String) (null)), ((String) (null)));
     }

     /**
      * 255 creates all four buttons.
      */
     public ListPickPanel(String title, String leftLabel, String rightLabel)
     {
          this(title, leftLabel, rightLabel, 255, ((String) (null)), ((String) (null)));
     }

     /**
      * Empty title, all buttons, no help buttons.
      */
     public ListPickPanel(String leftLabel, String rightLabel)
     {
          this("", leftLabel, rightLabel, 255, ((String) (null)), ((String) (null)));
     }

     public ListPickPanel(String title)
     {
          this(title, "", "", 255, ((String) (null)), ((String) (null)));
     }

     public ListPickPanel()
     {
          this("", "", "", 255, ((String) (null)), ((String) (null)));
     }

	// Scroll pane that reports the larger of both panes' sizes so the two lists stay equally wide
	class FixedWidthScrollPane extends JScrollPane{
		/**
		 * Cached shared sizes; they stay null until both panes exist and a getter is first called,
		 * and nothing here resets them.
		 */
		Dimension _maximumSize;
		Dimension _minimumSize;
		Dimension _preferredSize;

		/**
		 * Reports the larger width and larger height of the two panes' own maximum sizes, so both
		 * panes claim the same space and GridBagLayout gives them equal widths.
		 */
		public Dimension getMaximumSize() {
			int maxW = -1;
			int maxH = -1;
			// During construction one pane field is still null, so the plain value is returned and
			// nothing is cached.
			if (_leftPane == null || _rightPane == null) {
				return super.getMaximumSize();
			}
			// Computed once; later changes to the list contents do not alter the reported size.
			if (_maximumSize == null) {
				Dimension max1 = _leftPane.getSuperMaximumSize();
				Dimension max2 = _rightPane.getSuperMaximumSize();
				maxW = max1.width > max2.width ? max1.width : max2.width;
				maxH = max1.height > max2.height ? max1.height : max2.height;
				_maximumSize = new Dimension(maxW, maxH);
			}
			return _maximumSize;
		}

		public Dimension getMinimumSize() {
			int minW = -1;
			int minH = -1;
			if (_leftPane == null || _rightPane == null) {
				return super.getMinimumSize();
			}
			if (_minimumSize == null) {
				Dimension min1 = _leftPane.getSuperMinimumSize();
				Dimension min2 = _rightPane.getSuperMinimumSize();
				minW = min1.width > min2.width ? min1.width : min2.width;
				minH = min1.height > min2.height ? min1.height : min2.height;
				_minimumSize = new Dimension(minW, minH);
			}
			return _minimumSize;
		}

		/**
		 * Example: left's own preferred size 120x200 and right's 180x150 give 180x200 for both
		 * panes.
		 */
		public Dimension getPreferredSize() {
			int prefW = -1;
			int prefH = -1;
			if (_leftPane == null || _rightPane == null) {
				return super.getPreferredSize();
			}
			if (_preferredSize == null) {
				Dimension pref1 = _leftPane.getSuperPreferredSize();
				Dimension pref2 = _rightPane.getSuperPreferredSize();
				prefW = pref1.width > pref2.width ? pref1.width : pref2.width;
				prefH = pref1.height > pref2.height ? pref1.height : pref2.height;
				_preferredSize = new Dimension(prefW, prefH);
			}
			return _preferredSize;
		}

		/**
		 * Returns this pane's own JScrollPane size until its cache is filled, then the cached
		 * combined size. Once the other pane has cached the maximum, using it here yields the same
		 * result.
		 */
		protected Dimension getSuperMaximumSize() {
			if (_maximumSize == null) {
				return super.getMaximumSize();
			}
			return _maximumSize;
		}

		protected Dimension getSuperMinimumSize() {
			if (_minimumSize == null) {
				return super.getMinimumSize();
			}
			return _minimumSize;
		}

		protected Dimension getSuperPreferredSize() {
			if (_preferredSize == null) {
				return super.getPreferredSize();
			}
			return _preferredSize;
		}

		/**
		 * The caches start null, so the first size query after both panes exist does the
		 * comparison.
		 */
		protected FixedWidthScrollPane(JList list) {
			super(list);
			_maximumSize = null;
			_minimumSize = null;
			_preferredSize = null;
			setAlignmentX(LEFT_ALIGNMENT);
		}
	}

}
