package com.dranotia.util;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.text.Position;

/**
 * Selects the next list item starting with the typed letter or digit.
 */
class AlphaNumericKeySearchListener extends KeyAdapter{
	
	private final MVPList list;
	
	/**
	 * Searches for the typed letter or digit, skipping Alt, Ctrl and Meta combinations so
	 * shortcuts still reach other handlers.
	 */
	public void keyPressed(KeyEvent e){
		if (!e.isAltDown() && !e.isControlDown() && !e.isMetaDown()
			&& Character.isLetterOrDigit(e.getKeyChar())){
			
			// Starts after the current item, so pressing the same key again moves on to the next
			// match; with no selection this is 0.
			int size = list.getModel().getSize();
			int startIndex = list.getSelectedIndex() + 1;
			if (startIndex >= size){
				startIndex = 0;
			}

			String searchString = "" + e.getKeyChar();
			searchString = searchString.toLowerCase();
			int matchedindex = size == 0 ? -1 : list.getNextMatch(searchString, startIndex, Position.Bias.Forward);
			//if we reached end of MVPList without a match then get match from beginning of MVPList
			if (matchedindex == -1 && size > 0){
				// Wraps round to the top when nothing matches below the current item.
				matchedindex = list.getNextMatch(searchString, 0, Position.Bias.Forward);
			}
			if (matchedindex != -1){
				list.setSelectedIndex(matchedindex);
				list.ensureIndexIsVisible(matchedindex);
			}
			
			// Consumed even when nothing matched, so the key does not reach other listeners.
			e.consume();
		}
	}
	
	AlphaNumericKeySearchListener(MVPList list){
		super();
		this.list = list;
		initComponents (list);
	}
	
	private void initComponents(MVPList list) {
	}
}
