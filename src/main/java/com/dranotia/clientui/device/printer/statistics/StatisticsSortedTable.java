package com.dranotia.clientui.device.printer.statistics;

import com.dranotia.clientui.ConvSortedTable;
import com.dranotia.clientui.OutputConduit;

import java.util.LinkedList;
import java.util.StringTokenizer;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumnModel;

// Sorted table whose cells are SettingsCellEditors. For export and printing
// each cell's export string is split on ";" and every token goes on its own
// line.
class StatisticsSortedTable extends ConvSortedTable
{
   private final StatisticsTable statisticsTable;

   @Override
   // Overridden so we can get the editor for a cell.
   public TableCellEditor getCellEditor (int row, int col)
   {
      // Seems as though this type of column contains different cell editors
      // depending on the column and value of the cell. In that case we
      // always get the correct cell by simply getting it from the table
      // cell.
      return (StatisticsTable.SettingsCellEditor)getValueAt(row, col);
   }


   protected void getTableDataForExport ()
   {
      // The export data is built only while the list is empty, so after the first call the result
      // is cached; the list has to be cleared before table changes show up in the export.
      if (_tableDataForExport.size() == 0)
      {
         TableColumnModel     tcm             = getColumnModel();

         // Holds the data of the line currently being filled.
         String[] columnData = null;
         int currentLineNumber = 0;

         // Now we need to iterate through the data and create a new line
         // for every ";" separated token in any of the columns.
         for (int i=0; i<getRowCount(); i++)
         {
            // This list will hold all the String[] lines that are produced
            // by one table row.
            LinkedList<String[]> perPage = new LinkedList<String[]>();

            int devicePosition = -1;
            String deviceName = "";
            // Get the Device name. It is repeated on every line of this row.
            try
            {
               // getColumnIndex throws when no column has this identifier; the empty catch then
               // leaves devicePosition at -1, so no column matches x and every new line starts
               // with empty strings only. A cell that is not a SettingsCellEditor is handled the
               // same way here, but in the column loop below the cast would throw.
               devicePosition = tcm.getColumnIndex("DeviceName");
               StatisticsTable.SettingsCellEditor dne = (StatisticsTable.SettingsCellEditor)getValueAt(i, devicePosition);
               deviceName = dne.getExportString();
            }
            catch (Exception e)
            {}

            // Walk through out columns.
            for (int j=0; j<tcm.getColumnCount(); j++)
            {
               // Need to read the value in. If the character is a semicolon
               // seperator then we have hit our delimiter.
               StatisticsTable.SettingsCellEditor sce = (StatisticsTable.SettingsCellEditor)getValueAt(i,j);

               // StringTokenizer skips empty tokens, so "a;;b" yields two lines, not three, and an
               // empty export string adds no line. A row whose cells are all empty therefore
               // contributes nothing to the output.
               StringTokenizer st = new StringTokenizer(sce.getExportString(), ";");
               // Each token goes on the next line.
               currentLineNumber = 0;
               while (st.hasMoreTokens())
               {
                  // Add a new line when this token goes past the lines
                  // created so far.
                  if (perPage.size()-1 < currentLineNumber)
                  {
                     columnData = new String[tcm.getColumnCount()];
                     for (int x=0; x<columnData.length; x++)
                     {
                        // The device name is written when a line is created, so every line of a
                        // row repeats it. If the DeviceName cell itself holds several tokens, the
                        // column loop later overwrites that column on each line with the matching
                        // token, and any extra lines it creates start out filled with the whole
                        // export string.
                        if (x == devicePosition)
                        {
                           columnData[x] = deviceName;
                        }
                        // Otherwise write an empty string.
                        else
                        {
                           columnData[x] = "";
                        }
                     }
                     // Now add in the row.
                     perPage.add(columnData);
                  }
                  columnData = perPage.get(currentLineNumber);
                  columnData[j] = st.nextToken();
                  currentLineNumber++;
               }
            }

            // Now we need to walk the list and add it.
            for (String[] sArray : perPage)
            {
               // Lines are appended in row order and, within a row, in token order, so the sort
               // order of the view is kept.
               _tableDataForExport.add(sArray);
            }
         }
      }
   }

   protected void getTableDataForPrinting ()
   {
      // Built only while the list is empty, the same as the export data. This method has to stay
      // in step with getTableDataForExport, because both split cells the same way.
      if (_tableDataForPrinting.size() == 0)
      {
         TableColumnModel tcm = getColumnModel();

         // Holds the data of the line currently being filled.
         String[] columnData = null;
         int currentLineNumber = 0;

         // Now we need to iterate through the data and create a new line
         // for every ";" separated token in any of the columns.
         for (int i=0; i<getRowCount(); i++)
         {
            // This list will hold all the String[] lines that are produced
            // by one table row.
            LinkedList<String[]> perPage = new LinkedList<String[]>();

            int devicePosition = -1;
            String deviceName = "";
            // Get the Device name. It is repeated on every line of this row.
            try
            {
               devicePosition = tcm.getColumnIndex("DeviceName");
               StatisticsTable.SettingsCellEditor dne = (StatisticsTable.SettingsCellEditor)getValueAt(i, devicePosition);
               deviceName = dne.getExportString();
            }
            catch (Exception e)
            {}

            // Walk through out columns.
            for (int j=0; j<tcm.getColumnCount(); j++)
            {
               // Need to read the value in. If the character is a semicolon
               // seperator then we have hit our delimiter.
               StatisticsTable.SettingsCellEditor sce = (StatisticsTable.SettingsCellEditor)getValueAt(i,j);

              StringTokenizer st = new StringTokenizer(sce.getExportString(), ";");
               // Each token goes on the next line.
               currentLineNumber = 0;
               while (st.hasMoreTokens())
               {
                  // Add a new line when this token goes past the lines
                  // created so far.
                  if (perPage.size()-1 < currentLineNumber)
                  {
                     columnData = new String[tcm.getColumnCount()];
                     for (int x=0; x<columnData.length; x++)
                     {
                        if (x == devicePosition)
                        {
                           columnData[x] = deviceName;
                        }
                        // Otherwise write an empty string.
                        else
                        {
                           columnData[x] = "";
                        }
                     }
                     // Now add in the row.
                     perPage.add(columnData);
                  }
                  columnData = perPage.get(currentLineNumber);
                  columnData[j] = st.nextToken();
                  currentLineNumber++;
               }
            }

            // Now we need to walk the list and add it.
            for (String[] sArray : perPage)
            {
               _tableDataForPrinting.add(sArray);
            }
         }
      }
   }


   StatisticsSortedTable (StatisticsTable   statTable,
                          OutputConduit     conduit,
                          String            tableDataFilename,
                          String            columnDataFilename,
                          String            tableName,
                          String            cStringKey)
   {
      super(conduit, tableDataFilename, columnDataFilename, tableName, cStringKey);
      statisticsTable = statTable;
      // Runs after statisticsTable is assigned, so initialize can rely on that field being set.
      initialize(statTable, conduit, tableDataFilename, columnDataFilename, tableName, cStringKey);
   }

   private final void initialize (StatisticsTable  statTable,
                                  OutputConduit    conduit,
                                  String           tableDataFilename,
                                  String           columnDataFilename,
                                  String           tableName,
                                  String           cStringKey)
   {
   }
}
