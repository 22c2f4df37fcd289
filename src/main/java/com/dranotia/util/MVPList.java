package com.dranotia.util;

import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.ListModel;

/**
 *  An extension of JList that handles many common tasks for the developer.
 *
 */

public class MVPList extends JList {

	public MVPList() {
		this((String)null);
	}

	public MVPList(String contextMenuName) {
		// Placeholder model with size zero, so getElementAt is never asked for a row and its text
		// is never shown.
		this (new AbstractListModel() {
			public int getSize() { return 0; }
			public Object getElementAt(int index) { return "No Data Model"; }
		}, contextMenuName);
	}
	
	/**
	 * Creates an MVPList with the specified ListModel
	 * @param model  The DataModel for the list
	 */
	public MVPList(ListModel model) {
		// An empty accessible name and a null menu name, so no context menu is added.
		this (model, "", null);
	}
	/**
	 * Creates an MVPList with the specified ListModel and contextMenu
	 * @param model  The DataModel for the list
	 * @param contextMenuName the name to use to get to the PopupMenu in the PopupMenuManager.  If null a PopupMenu will not be added
	 */
	public MVPList(ListModel model, String contextMenuName) {
		this (model, "", contextMenuName);
	}
	/**
	 * Creates an MVPList with the specified ListModel, accessibleName and contextMenu
	 * @param model  The DataModel for the list
	 * @param accessibleName Sets the value returned from getAccessibleName for this list
	 * @param contextMenu the name to use to get to the PopupMenu in the PopupMenuManager.  If null a PopupMenu will not be added
	 */
	public MVPList(ListModel model, String accessibleName, String contextMenu) {
		// The model must be set before initialize, which registers listeners that read the
		// selection.
		super (model);
		initialize();
		AccessibilityHelper.setAccessibleInfo(accessibleName, false, this);
		enableContextMenu(contextMenu);
	}
	
	
	/**
	 * Creates an MVPList with the specified Array
	 * @param listItems A list of items to start the list with
	 * 			elements fo listItems array must implement their toString method
	 */
	public MVPList (Object[] listItems) {
		this (listItems, null);
	}
	/**
	 * Creates an MVPList with the specified Array
	 * @param listItems A list of items to start the list with
	 * 			elements fo listItems array must implement their toString method
	 * @param contextMenuName the name to use to get to the PopupMenu in the PopupMenuManager.  If null a PopupMenu will not be added
	 */
	public MVPList (Object[] listItems, String contextMenuName) {
		this (new AbstractListModel () {
			// Keeps the caller's array, so later changes to it show up on repaint but fire no list
			// events.
			Object [] listData = listItems;
			public int getSize() {return listData.length;}
			public Object getElementAt (int index) {return listData[index];}
		}, contextMenuName);
	}

	/**
	 * Creates an MVPList with the specified Vector
	 * @param listItems A list of items to start the list with
	 * 			elements fo listItems Vector must implement their toString method
	 */
	public MVPList (Vector listItems) {
		this (listItems, null);
	}

	
	/**
	 * Creates an MVPList with the specified Vector
	 * @param listItems A list of items to start the list with
	 * 			elements fo listItems Vector must implement their toString method
	 * @param contextMenuName the name to use to get to the PopupMenu in the PopupMenuManager.  If null a PopupMenu will not be added
	 */
	public MVPList (Vector listItems, String contextMenuName) {
		this (new AbstractListModel () {
				
			// Keeps the caller's Vector; changes to it fire no list events, so selection and size
			// can fall out of step.
			Vector v = listItems;
			public int getSize() { return v.size();}
			public Object getElementAt(int index){ return v.elementAt(index); }
			}, contextMenuName);
	}

	
	/**
	 *  Adds focus, mouse and key listeners to the control.
	 */
	void initialize(){
		
		FocusListener focusListener = new FocusListener(){

			// Repaints when focus comes from outside the window, or when an item is selected, so
			// the selection drawing follows focus.
			public void focusGained(FocusEvent e) {
				//if lost window then don't have a selection at all
				if (e.getOppositeComponent() == null 
						//Or you have to have some kind of selection.
						|| MVPList.this.getSelectedIndex() != -1){

					MVPList.this.repaint();
				}
			}
	
			// A null opposite component means another window took focus, so no repaint is done
			// then.
			public void focusLost(FocusEvent e) {
				//MVPList does not need to repaint if it never had focus anyway
				if (e.getOppositeComponent() != null){ 
					MVPList.this.repaint();
				}
			}
			
		};
		addFocusListener(focusListener);

		MouseAdapter mouseListener = new MouseAdapter() {
			
			public void mouseClicked(MouseEvent e) {
				int selectedIndex = MVPList.this.getSelectedIndex();
				// Runs only on exactly the second click of a double click, only with a selection,
				// and only when an action is set; the event's source is this list and its command
				// is empty.
				if (selectedIndex != -1 && e.getClickCount() == 2 && _doubleClickAction != null){
					_doubleClickAction.actionPerformed(new ActionEvent(MVPList.this, ActionEvent.ACTION_PERFORMED, ""));
				}
			}

		};
		addMouseListener(mouseListener);
		
		// Read only once, while the constructor runs, before any setter can be called, so
		// setEnableAlphaNumericKeySearch has no effect on the key listener of an existing list.
		if (_enableAlphaNumericKeySearch){
			addKeyListener(new AlphaNumericKeySearchListener(this));
		}
		
	}

	Action _doubleClickAction;

	public Action getDoubleClickAction(){
		return _doubleClickAction;
	}
	
	private boolean _enableAlphaNumericKeySearch = true;
	
	public boolean getEnableAlphaNumericKeySearch(){
		return _enableAlphaNumericKeySearch;
	}

	/**
	 * Sets the Action to take place when a value in list is double clicked
	 */
	public void setDoubleClickAction(Action doubleClickAction){
		_doubleClickAction = doubleClickAction;
	}
	
	/**
	 * Takes effect only for lists created later, since the listener is added during construction.
	 */
	public void setEnableAlphaNumericKeySearch(boolean enableAlphaNumericKeySearch){
		_enableAlphaNumericKeySearch = enableAlphaNumericKeySearch;
	}
	
	/**
	 * Associates a PopupMenu with this list with the specified name.  The list will take ownership of the popupMenu 
	 * and add a listener to display it upon Shift+F10 or right click.
	 */
	public void enableContextMenu(String contextMenuName) {
	
		// With a null name nothing is bound; calling this twice adds a second mouse listener and
		// replaces the Shift+F10 action.
		if(contextMenuName != null) {
		
			JPopupMenu contextMenu = PopupMenuManager.getPopupMenu(contextMenuName);
			InputMap inputMap = getInputMap();
			// Shift+F10 works only while the list has focus, as the default input map is used.
			inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F10, KeyEvent.SHIFT_MASK), "contextMenu");
			ActionMap actionMap = getActionMap();
			actionMap.put("contextMenu", new ContextMenuAction(this, contextMenu));
			addMouseListener(new ContextMenuMouseListener(this, contextMenu));
		}
	}
}
