package com.dranotia.util;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class MVPTable extends JTable
{
	/*
	 * Attaches the popup menu with the given id to the table, opened by Shift+F10
	 * or by the platform popup trigger on a row.
	 */
	public void enableContextMenu(String id)
	{
		final JPopupMenu popupMenu = PopupMenuManager.getPopupMenu(id);
		// Shift+F10 opens the menu at the table centre, because there is no mouse point.
		getInputMap().put(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F10, java.awt.event.InputEvent.SHIFT_MASK), "contextMenu");
		getActionMap().put("contextMenu",
			new AbstractAction()
			{
				public void actionPerformed(ActionEvent event)
				{
					// Empty menus are never shown.
					if (popupMenu.getComponentCount() > 0)
						popupMenu.show(MVPTable.this, getWidth() / 2, getHeight() / 2);
				}
			});
		addMouseListener(
			new MouseAdapter()
			{
				public void mousePressed(MouseEvent e)
				{
					// Popup trigger may fire on press or on release depending on platform, so both
					// are checked.
					mouseReleased(e);
				}
				public void mouseReleased(MouseEvent e)
				{
					if (e.isPopupTrigger() && e.getClickCount()==1 && isEnabled() && popupMenu.getComponentCount() > 0)
					{
						// if there is a row at the point of the context menu
						int row = rowAtPoint(e.getPoint());
						// Clicks below the last row show no menu.
						if (row != -1)
						{
							if (!MVPTable.this.hasFocus())
								MVPTable.this.requestFocus();
							// A right-click on an already selected row keeps the multi-row
							// selection; otherwise selection follows Ctrl (add) or Shift (range
							// from anchor).
							if (!MVPTable.this.isRowSelected(row))
							{
								int anchor = MVPTable.this.getSelectionModel().getAnchorSelectionIndex();
								if (e.isControlDown())
									MVPTable.this.addRowSelectionInterval(row, row);
								else if (e.isShiftDown() && anchor != -1)
								{
									MVPTable.this.setRowSelectionInterval(anchor, row);
								}
								else
								{
									MVPTable.this.setRowSelectionInterval(row, row);
								}
							}
							
							popupMenu.show(MVPTable.this, e.getX(), e.getY());
						}
					}
				}
			});
		
	}
	/**
	 * Constructs a default <code>JTable</code> that is initialized with a default
	 * data model, a default column model, and a default selection
	 * model.
	 *
	 * @see #createDefaultDataModel
	 * @see #createDefaultColumnModel
	 * @see #createDefaultSelectionModel
	 */
	public MVPTable()
	{
		this(null, null, null, null);
	}
	/**
	 * Constructs a default table with the given accessible id. 
	 * 
	 */
	public MVPTable(String accessibleId)
	{
		this(null, null, null, accessibleId);
	}
	/**
	 * Constructs a <code>JTable</code> that is initialized with
	 * <code>dm</code> as the data model, a default column model,
	 * and a default selection model.
	 *
	 * @param dm	the data model for the table
	 * @see #createDefaultColumnModel
	 * @see #createDefaultSelectionModel
	 */
	public MVPTable(TableModel dm)
	{
		this(dm, null, null, null);
	}
	/**
	 * Constructs a table with the given data model and accessible id. 
	 * 
	 */
	public MVPTable(TableModel dm, String accessibleId)
	{
		this(dm, null, null, accessibleId);
	}
	/**
	 * Constructs a <code>JTable</code> that is initialized with
	 * <code>dm</code> as the data model, <code>cm</code>
	 * as the column model, and a default selection model.
	 *
	 * @param dm	the data model for the table
	 * @param cm	the column model for the table
	 */
	public MVPTable(TableModel dm, TableColumnModel cm)
	{
		this(dm, cm, null, null);
	}
	/**
	 * Constructs a table with the given data model, column model and accessible id. 
	 * 
	 */
	public MVPTable(TableModel dm, TableColumnModel cm, String accessibleId)
	{
		this(dm, cm, null, accessibleId);
	}
	/**
	 * Constructs a <code>JTable</code> that is initialized with
	 * <code>dm</code> as the data model, <code>cm</code> as the
	 * column model, and <code>sm</code> as the selection model.
	 * If any of the parameters are <code>null</code> this method
	 * will initialize the table with the corresponding default model.
	 * The <code>autoCreateColumnsFromModel</code> flag is set to false
	 * if any of the parameters are <code>null</code>.
	 *
	 * @param dm	the data model for the table
	 * @param cm	the column model for the table
	 * @param sm	the row selection model for the table
	 */
	public MVPTable(TableModel dm, TableColumnModel cm, ListSelectionModel sm)
	{
		this(dm, cm, sm, null);
	}
	/**
	 * Constructs a <code>JTable</code> that is initialized with
	 * <code>dm</code> as the data model, <code>cm</code> as the
	 * column model, and <code>sm</code> as the selection model.
	 * If any of the parameters are <code>null</code> this method
	 * will initialize the table with the corresponding default model.
	 * The <code>autoCreateColumnsFromModel</code> flag is set to false
	 * if any of the parameters are <code>null</code>.
	 *
	 * @param dm	the data model for the table
	 * @param cm	the column model for the table
	 * @param sm	the row selection model for the table
	 */
	public MVPTable(TableModel dm, TableColumnModel cm, ListSelectionModel sm, String accessibleId)
	{
		super(dm, cm, sm);
		// Runs for every constructor, including those passing a null accessibleId.
		AccessibilityHelper.setAccessibleInfo(accessibleId, false, this);
		
		// In the case the table is used with a scrolling container, add a resizing listener to the header
		// so as to allow horizontal scrolling under certain circumstances only.
		// In the case the table is not tied with a scrolling container, the autoresize mode stays
		// as defined in the super constructor.
		this.getTableHeader().addComponentListener(
			new ComponentListenerAdapter()
			{
				protected void resizingAction()
				{
					Component container = MVPTable.this.getParent();
              // Only inside a scroll pane: columns shrink to fit when there is room, and are
              // turned into horizontal scrolling when the viewport is narrower than the table.
              if ( container instanceof JViewport )
              {
                  if ( container.getSize().getWidth() 
										< MVPTable.this.getPreferredSize().getWidth() )
												MVPTable.this.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
                  else
                      MVPTable.this.setAutoResizeMode( JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS );
						
              }
				}
			}
		);
	}
	/**
	 * Constructs a <code>JTable</code> with <code>numRows</code>
	 * and <code>numColumns</code> of empty cells using 
	 * <code>DefaultTableModel</code>.  The columns will have
	 * names of the form "A", "B", "C", etc.
	 *
	 * @param numRows	the number of rows the table holds
	 * @param numColumns	the number of columns the table holds
	 * @see javax.swing.table.DefaultTableModel
	 */
	public MVPTable(int numRows, int numColumns)
	{
		this(numRows, numColumns, null);
	}
	/**
	 * Constructs a <code>JTable</code> with <code>numRows</code>
	 * and <code>numColumns</code> of empty cells using 
	 * <code>DefaultTableModel</code>.  The columns will have
	 * names of the form "A", "B", "C", etc.
	 * @see javax.swing.table.DefaultTableModel
	 */
	public MVPTable(int numRows, int numColumns, String accessibleId)
	{
		this(new DefaultTableModel(numRows, numColumns), accessibleId);
	}
	/**
	 * Constructs a <code>JTable</code> to display the values in the <code>Vector</code>
	 * of <code>Vectors</code>, <code>rowData</code>, with column names, <code>columnNames</code>.
	 * The <code>Vectors</code> contained in <code>rowData</code>
	 * should contain the values for that row. In other words,
	 * the value of the cell at row 1, column 5 can be obtained
	 * with the following code:
	 *
	 * <pre>((Vector)rowData.elementAt(1)).elementAt(5);</pre>
	 *
	 * @param rowData	the data for the new table
	 * @param columnNames	names of each column
	 */
	public MVPTable(Vector rowData, Vector columnNames)
	{
		this(rowData, columnNames, null);
	}
	/**
	 * Constructs a <code>JTable</code> to display the values in the <code>Vector</code>
	 * of <code>Vectors</code>, <code>rowData</code>, with column names, <code>columnNames</code>.
	 * The <code>Vectors</code> contained in <code>rowData</code>
	 * should contain the values for that row. In other words,
	 * the value of the cell at row 1, column 5 can be obtained
	 * with the following code:
	 *
	 * <pre>((Vector)rowData.elementAt(1)).elementAt(5);</pre>
     * @param accessibleId the local Id to be used as the key name by the label resource manager.
     */
	public MVPTable(Vector rowData, Vector columnNames, String accessibleId)
	{
		this(new DefaultTableModel(rowData, columnNames), accessibleId);
	}
	/**
	 * Constructs a <code>JTable</code> to display the values in the two dimensional array,
	 * <code>rowData</code>, with column names, <code>columnNames</code>.
	 * <code>rowData</code> is an array of rows, so the value of the cell at row 1,
	 * column 5 can be obtained with the following code:
	 *
	 * <pre> rowData[1][5]; </pre>
	 *
	 * All rows must be of the same length as <code>columnNames</code>.
	 * <p>
	 * The values are displayed using their <code>toString</code> function.
	 *
	 * @param rowData	the data for the new table
	 * @param columnNames	names of each column
	 */
	public MVPTable(Object[][] rowData, Object[] columnNames)
	{
		this(rowData, columnNames, null);
	}
	/**
	 * Constructs a <code>JTable</code> to display the values in the two dimensional array,
	 * <code>rowData</code>, with column names, <code>columnNames</code>.
	 * <code>rowData</code> is an array of rows, so the value of the cell at row 1,
	 * column 5 can be obtained with the following code:
	 *
	 * <pre> rowData[1][5]; </pre>
	 *
	 * All rows must be of the same length as <code>columnNames</code>.
	 * <p>
	 * The values are displayed using their <code>toString</code> function.
	 *
	 * @param rowData	the data for the new table
	 * @param columnNames	names of each column
     */
	public MVPTable(Object[][] rowData, Object[] columnNames, String accessibleId)
	{
		// Uses its own read-only model instead of DefaultTableModel; the arrays are kept as given,
		// not copied into vectors.
		this(new MVPTable.MyTableModel(columnNames, rowData), accessibleId);
	}
	
	private static class MyTableModel extends AbstractTableModel
	{
		private Object[] _columnNames;
		private Object[][] _rowData;
		public MyTableModel(Object[] columnNames, Object[][] rowData)
		{
			this._columnNames = columnNames;
			this._rowData = rowData;		
		}
		public String getColumnName(int column)
		{
			// Column names must be Strings or this cast fails.
			return (String) _columnNames[column];
		}
		public int getRowCount()
		{
			return _rowData.length;
		}
		public int getColumnCount()
		{
			return _columnNames.length;
		}
		public Object getValueAt(int row, int col)
		{
			return _rowData[row][col];
		}
	}

	private abstract class ComponentListenerAdapter implements ComponentListener
	{
		protected abstract void resizingAction();
		/**
		 * Every component event, including moves, re-evaluates the resize mode.
		 */
		public void componentResized( ComponentEvent e )
		{
				resizingAction();
		}
		
		public void componentMoved( ComponentEvent e )
		{
				resizingAction();
		}
		
		public void componentShown( ComponentEvent e )
		{
				resizingAction();
		}
		
		public void componentHidden( ComponentEvent e )
		{
				resizingAction();
		}
	}


}
