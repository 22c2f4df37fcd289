package com.dranotia.clientui.device.find;

import com.dranotia.clientui.MethodAdapter;
import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.RegularExpression;
import com.dranotia.util.WrappedLabel;

import core.ElementIterator;
import core.ListElem;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.MessageFormat;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

/** This component provides a GUI for searching for managed printers based on
 *  property tags.
 */
public class FindByPropertyTag extends FindByFilter {
	/** The label to be displayed next to the property tag field. */
	WrappedLabel _tagLabel;

	/** The field where property tags are entered. */
	JComboBox _tag;

	/** Initializer. */
	public void initialize() {
		// The parent initializer runs first, so _pulldownSize, _conduit and _persistentData are
		// taken as set up by it before the saved entries are read.
		super.initialize();

		try {
			// stash the most recent entries until we can create the list later.
			final Vector recentEntries = new Vector(_pulldownSize, 2);

			for (final ElementIterator it =
					 _conduit.callMethod(_persistentData,
														 "getData",
														 new ListElem().add(
																"MarkVision")
															 .add(
																"FindByPropertyTag")).iterator();
					 it.hasNext(); ) {
				recentEntries.addElement(it.next().stringValue());
			}

			// The combo box model is filled on the event thread; recentEntries is final so the
			// deferred task can read it after initialize returns.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					DefaultComboBoxModel model =
						(DefaultComboBoxModel) _tag.getModel();
					int numEntries = recentEntries.size();
					// Saved entries beyond the current pulldown size are dropped, e.g. 12 saved
					// with a size of 10 loads only the first 10.
					int floor = (numEntries > _pulldownSize) ? _pulldownSize : numEntries;

					for (int i = 0; i < floor; i++) {
						String val = (String) recentEntries.elementAt(i);
						model.addElement(val);
					}

					// Clearing the selection leaves the editor empty, so the first saved entry is
					// not shown as if it had been typed.
					_tag.setSelectedItem(null);
					_tag.setEnabled(isEnabled());
				}
			});
		} catch (MethodException mE) {
			// When the saved list cannot be read, the field is still enabled to match this
			// component, just with an empty pulldown.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					_tag.setEnabled(isEnabled());
				}
			});
		} catch (NullPointerException npE) {
		}
	}

	/** Enables or disables this component and its fields. */
	public void setEnabled(boolean enable) {
		super.setEnabled(enable);
		_tag.setEnabled(enable);
		_tagLabel.setEnabled(enable);
	}

	/** @Return the JComponent presenting the user with a property tag input
	  * field.
	  */
	protected JComponent getDataEntryPanel() {
		JPanel bodyPnl = new JPanel();

		bodyPnl.setBackground(Color.white);
		bodyPnl.setLayout(new GridBagLayout());
		GridBagConstraints g = new GridBagConstraints();
		g.anchor = GridBagConstraints.NORTHWEST;
		g.gridx = 0;
		g.weightx = 1.0;
		g.fill = GridBagConstraints.HORIZONTAL;
		g.insets = new Insets(0, 0, 5, 0);
		_tag = new JComboBox();
		_tag.setEditable(true);
		_tag.setEnabled(false);
		_tag.getAccessibleContext().setAccessibleName("TagComboBox");
		_tagLabel =
			new WrappedLabel(VisualProxy._labels.getString(
																		 "SelectOrTypeAPropertyTag"));
		g.gridy = 0;
		g.weighty = 0.0;
		bodyPnl.add(_tagLabel, g);

		// watch the document for changes and enable or disable the Find button
		// accordingly
		final JTextField textField =
			(JTextField) _tag.getEditor().getEditorComponent();
		Document document = textField.getDocument();

		document.addDocumentListener(new DocumentListener() {
						String oldValue = "";

					public void insertUpdate(DocumentEvent e) {
						changedUpdate(e);
					}

					public void removeUpdate(DocumentEvent e) {
						changedUpdate(e);
					}

					public void changedUpdate(DocumentEvent e) {
						String newValue = textField.getText();

						// Find is enabled only for non-empty text that differs from the previous
						// text seen by this listener.
						enableFind(newValue.length() > 0 &&
											 !newValue.equals(oldValue));
						oldValue = newValue;
					}
			});
		g.gridy++;
		g.weighty = 1.0;
		bodyPnl.add(_tag, g);

		return bodyPnl;
	}

	/** @Return the currently entered search text. */
	protected String getSearchText() {
		return (String) _tag.getSelectedItem();
	}

	/** Returns the string to be displayed above the search result tabs. */
	protected String getFindString() {
		return MessageFormat.format(VisualProxy._labels.getString(
																				"QuickFindByPropertyTag"),
																new Object[] {getSearchText()});
	}

	/** Returns any property tag specific filter parameters. */
	protected ListElem getFilterParameters() {
		ListElem retElem = new ListElem();

		retElem.add("configuration.summary.propertyTag");
		// The entered tag is turned into a pattern with a trailing ".*", so a tag matches any
		// stored tag that starts with it.
		retElem.add(RegularExpression.convertToRegularExpression(
										(String) _tag.getSelectedItem()) + ".*");
		retElem.add("EQUAL");

		return retElem;
	}

	/** This method is invoked whenever the user wants to initiate a search. */
	protected void onFind() {
		// store the initial find criteria in persistent data
		String newValue = (String) _tag.getEditor().getItem();
		DefaultComboBoxModel model = (DefaultComboBoxModel) _tag.getModel();
		int size = model.getSize();
		boolean newEntry = true;
		int i;

		// The loop stops one past the first match, so after it i - 1 is the index of the existing
		// copy of the value.
		for (i = 0; i < size && newEntry; i++) {
			newEntry = !newValue.equals(model.getElementAt(i));
		}

		if (newEntry) {
			// A new value with a full list drops the last, oldest entry so the list stays at
			// _pulldownSize after the insert.
			if (model.getSize() == _pulldownSize) {
				model.removeElementAt(_pulldownSize - 1);
			}
		} else {
			// A repeated value is removed from its old place and reinserted at the top, so the
			// list holds no duplicates and is ordered most recent first.
			i--;
			model.removeElementAt(i);
		}

		model.insertElementAt(newValue, 0);

		_tag.setSelectedIndex(0);

		ListElem elem = new ListElem();

		for (i = 0; i < model.getSize(); i++) {
			elem.add(model.getElementAt(i));
		}

		// The whole list is saved under the same keys that initialize reads, in top-to-bottom
		// order.
		_conduit.callMethod(_persistentData,
												"putData",
												new ListElem().add("MarkVision")
													.add("FindByPropertyTag")
													.add(elem),
												new MethodAdapter());

		super.onFind();
	}

	/** Trims the pulldown to the new maximum number of saved entries. */
	protected void setPullDownSize(int newSize) {
		super.setPullDownSize(newSize);

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				DefaultComboBoxModel model =
					(DefaultComboBoxModel) _tag.getModel();

				// Entries are removed from the end, so the most recent ones at the top are kept
				// when the size shrinks.
				while (model.getSize() > _pulldownSize) {
					model.removeElement(model.getElementAt(model.getSize() - 1));
				}
			}
		});
	}

	/** This method is invoked by shared forms in the user interface to
	  * determine whether the find button should be enabled at the current
	  * point in time.  Returns true when a property tag has been entered.
	  */
	protected boolean shouldEnableFind() {
		JTextField textField =
			(JTextField) _tag.getEditor().getEditorComponent();

		return (textField.getText().length() > 0);
	}

	/** Constructor for the FindByPropertyTag class. */
	public FindByPropertyTag(OutputConduit conduit) {
		super(conduit);
	}
}
