package database;

import org.apache.oro.text.regex.MalformedPatternException;

import core.Element;
import core.ElementIterator;
import core.NoSuchElementException;
import core.ObjectStoreException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import logging.Severity;
import logging.log;

import util.FileNameOps;
import util.Parameter;

/**
 * Writes objectModel data to Comma Separated Value (CSV) text files.
 *
 *
 */
public class CSVDbDriver extends DbDriverImpl
{
    private final static String _CSV_EXTENSION = ".csv";

    private final static String LOG_CONTEXT = "objectModel.services.database";

    /**
     * Constructor
     *
     * @param name name of this database driver
     */
    public CSVDbDriver(String name)
    {
        super(name);
    }

    /**
     * Handles writing through the DatabaseWriter.
     *
     * @param schemaContents schema of objectModel subject list to store
     * @param masterConfig <code>DatabaseWriter</code> configuration data
     * @param dbConfig this inserter's configuration data
     * @return <code>true</code> if successfully written
     *
     * @exception Exception
     */
    public boolean writeToDatabase(String schemaContents, Element masterConfig, Element dbConfig) throws Exception
    {
        String directoryName = masterConfig.getChild("directory").stringValue();
        return writeFiles(schemaContents, directoryName, dbConfig, true);
    }

    /**
     * Writes CSV files, keeping the column type data in the column names.
     *
     * @param schemaContents schema of objectModel subject list to store
     * @param directoryName name of directory into which files should be written
     * @param dbConfig this inserter's configuration data
     * @return <code>true</code> if successfully written
     */
    public static boolean writeFiles(String schemaContents, String directoryName, Element dbConfig)
    {
        return writeFiles(schemaContents, directoryName, dbConfig, false);
    }

    /**
     * Iterates the children of <tt>dbConfig</tt>, where each <tt>Element</tt> contains a hierarchy
     * of columns hierachically related to other <tt>Elements</tt>.  Column values are extracted and
     * written to CSV text files.  There is a file for each conceptual (logical) table.
     *
     * @param schemaContents schema of objectModel subject list to store
     * @param directoryName name of directory into which files should be written
     * @param dbConfig this inserter's configuration data
     * @param writeToDatabase write through DatabaseWriter indicator
     * @return <code>true</code> if successfully written
     */
    public static boolean writeFiles(String schemaContents, String directoryName, Element dbConfig, boolean writeToDatabase)
    {
        boolean rc = false;

        // Get old or create new file reference
        File file = getFileReference(directoryName);
        if (file == null)
        {
            return rc;
        }

        // Get Element(s)
        try
        {
            int numSchemas = dbConfig.getNumChildren();
            for (int i = 0; i < numSchemas; ++i)
            {
                Element schema = dbConfig.getChild(i);
                ElementIterator i2 = schema.iterator();
                while (i2.hasNext())
                {
                    String tableName = i2.nextName();
                    Element data = i2.next();

                    // Prefix the table name
                    tableName = new StringBuffer().append(Parameter.get("databaseWriter.tableNamePrefix", "")).append(tableName).toString();

                    // Determine ready status
                    try
                    {
					    data.getChild("_primaryKey").stringValue();
						// A DATA_READY flag column is added only when the table has a _primaryKey
						// child; tables without one skip this through the caught exception.
						data.addChild("DATA_READY" + " VARCHAR2(1)", _YES);
                    }
                    catch (NoSuchElementException nse)
                    {
						// Do nothing
                    }

                    // Always make a best effort to restore removed children
                    Element pk = null;
                    // The key children are taken off before writing so that they are not written
                    // as data columns, and they are put back in the finally block below.
                    try
                    {
						pk = data.removeChild("_primaryKey");
                    }
                    catch (Exception e)
                    {
                        // Ignore if no primary key(s)
                    }

                    Element fk = null;
                    Element ft = null;
                    // If _foreignKey is removed but _foreignTable is missing, both references are
                    // cleared, so the removed _foreignKey is never added back.
                    try
                    {
						fk = data.removeChild("_foreignKey");
						ft = data.removeChild("_foreignTable");
                    }
                    catch (Exception e)
                    {
                        // Ignore if no foreign key(s)
                        fk = null;
                        ft = null;
                    }
                    try
                    {
                        // A table carrying a foreign key holds one child element per row, and each
                        // child is written as its own row. Without a foreign key, the element
                        // itself is the single row.
                        if (fk != null)
                        {
                            // Get child Element(s)
                            ElementIterator i3 = data.iterator();
                            while (i3.hasNext())
                            {
								addRow(file, tableName, i3.next(), writeToDatabase);
                            }
                        }
                        else
                        {
							addRow(file, tableName, data, writeToDatabase);
                        }
                    }
                    finally
                    {
                        if (pk != null)
                        {
							data.addChild("_primaryKey", pk);
                        }

                        if (fk != null)
                        {
							data.addChild("_foreignKey", fk);
							data.addChild("_foreignTable", ft);
                        }
                    }
                }
            }
            // Success is reported only if every schema and table was written. An
            // ObjectStoreException from any row stops the whole pass.
            rc = true;
        }
        catch (ObjectStoreException dbe)
        {
            log.write(
                LOG_CONTEXT,
                Severity.ERROR,
                "Problem writing CSV data.",
                dbe
            );
        }
        return rc;
    }

    /**
     * Checks that the configured directory is usable.
     *
     * @param dbConfig this inserter's configuration data
     * @return <code>true</code> if directory is in good order
     */
    public boolean accessDatabase(Element dbConfig)
    {
        boolean rc = false;

        // Get old or create new file reference
        if (getFileReference(dbConfig.getChild("directory").stringValue()) != null)
        {
            rc = true;
        }
        return rc;
    }

    /**
     * Gets directory reference.
     *
     * @param directoryName name of directory into which files should be written
     * @return directory reference
     */
    private static File getFileReference(String directoryName)
    {
		// Returns null after logging the cause when the name can't be normalized, the directory
		// can't be created, is not a directory, or is not writable. Callers treat null as failure.
		try
		{
			// Normalize the path separators
			directoryName = FileNameOps.substitutePathSep(directoryName);
		}
		catch (MalformedPatternException e)
		{
		    log.write(
		        LOG_CONTEXT,
		        Severity.ERROR,
                new StringBuffer().append("Invalid directory name: ")
                                  .append(directoryName)
                                  .toString(),
                e
            );
			return null;
		}
		File directory = new File(directoryName);

		// Create directory if it doesn't exist
		if (! directory.exists())
		{
			if (! directory.mkdirs())
			{
			    log.write(
				    LOG_CONTEXT,
			        Severity.ERROR,
                    new StringBuffer().append("Unable to create directory: ")
                                      .append(directoryName)
                                      .toString()
                );
				return null;
			}
		}

		// Verify directory validity
		if (! directory.isDirectory())
		{
		    log.write(
		        LOG_CONTEXT,
		        Severity.ERROR,
                new StringBuffer().append("Not a directory: ")
                                  .append(directoryName)
                                  .toString()
            );
			return null;
		}
		if (! directory.canWrite())
		{
		    log.write(
		        LOG_CONTEXT,
		        Severity.ERROR,
                new StringBuffer().append("Directory not writeable: ")
                                  .append(directoryName)
                                  .toString()
            );
			return null;
		}
		return directory;
    }

    /**
     * Adds column values of a table <tt>Element</tt> to prescribed CSV text file.
     *
     * @param directory directory containing these files
     * @param tableName name of this table
     * @param table table <tt>Element</tt> containing the data
     * @param writeToDatabase write through DatabaseWriter indicator
     */
    private static void addRow(File directory, String tableName, Element table, boolean writeToDatabase)
    {
        Hashtable dataToInsert = new Hashtable();
		ElementIterator columnIter = table.iterator();
		while (columnIter.hasNext())
		{
			// Extract column attributes
			String key       = columnIter.nextName();
			// Column keys have the form "NAME TYPE", for example "DATA_READY VARCHAR2(1)". A key
			// with no type token makes nextToken throw.
			StringTokenizer st = new StringTokenizer(key);
			String name      = st.nextToken();
			String type      = st.nextToken();

			// Map corresponding data
			String value = columnIter.next().stringValue();
			// Columns with a null value are left out of the map, so the row gets an empty field
			// for them.
			if (value != null)
			{
				// Tweak data to be consistent with the table's type
				value = massageData(tableName, name, type, value);
				// With writeToDatabase the map is keyed by the bare column name, which matches a
				// header written without type data. Otherwise it keeps the full "NAME TYPE" key,
				// which matches a header that kept it. Both sides must use the same mode, or no
				// values match any column.
				if (writeToDatabase)
				{
				    // Strip type data from column name
				    dataToInsert.put(name, handleSpecialChars(value));
				}
				else
				{
				    // Keep type data in column name
				    dataToInsert.put(key, handleSpecialChars(value));
				}
			}
		}

		log.write(
		    LOG_CONTEXT,
		    Severity.INFORMATION,
            new StringBuffer().append("addRow(): Writing to file ")
                              .append("tableName=")
		                      .append(tableName)
		                      .append(", dataToInsert=")
		                      .append(dataToInsert)
		                      .toString()
        );

		// Write to the CSV file
		execute(directory, tableName, dataToInsert, writeToDatabase);
	}

	/**
	 * Opens (creates if necessary) CSV text file.  Inserts data.
	 *
	 * @param directory directory containing these files
     * @param tableName name of this table
     * @param dataToInsert <tt>Hashtable</tt> containing the data
     * @param writeToDatabase write through DatabaseWriter indicator
	 */
	private static void execute(File directory, String tableName, Hashtable dataToInsert, boolean writeToDatabase)
    {
        // Open (create if necessary) file
        File file = new File(new StringBuffer().append(directory.getPath())
                                               .append(File.separator)
                                               .append(tableName)
                                               .append(_CSV_EXTENSION)
                                               .toString());

        // Determine whether to create table(s)
		if (! file.exists())
		{
		    // The header line is written only when the file is first created. After that, the
		    // column order always comes from the existing file's first line.
		    createTables(directory, tableName, writeToDatabase);
		}

		// Obtain the column names and write to file
		writeToFile(file, getColumnNames(file), dataToInsert);
    }

    /**
     * Creates CSV text files from table definitions.
     */
    private static void createTables(File directory, String tableName, boolean writeToDatabase)
    {
        // Creates a header-only file for every table in the definitions, not only tableName, and
        // leaves any file that already exists untouched.
        try
        {
            // Write data for CSV text file creation
            Element definitions = getTableDefinitions(tableName);
            ElementIterator i = definitions.iterator();
            while (i.hasNext())
            {
                String name = i.nextName();

                // Prefix the table name
                name = new StringBuffer().append(Parameter.get("databaseWriter.tableNamePrefix", "")).append(name).toString();
                Element table = i.next();

                // Create file
                File file = new File(new StringBuffer().append(directory.getPath())
                                                       .append(File.separator)
                                                       .append(name)
                                                       .append(_CSV_EXTENSION)
                                                       .toString());
                if (! file.exists())
                {
                    OutputStream os = null;
                    try
                    {
                        // Open OutputStream for writing data
                        os = new BufferedOutputStream(new FileOutputStream(file));

                        // Write out each column name
        				boolean firstTime = true;
        				ElementIterator columns = table.iterator();
                        while (columns.hasNext())
                        {
                            // Strip off the column type information
                            String label = columns.nextName();
                            // Labels starting with '_' or '%' are key information, not columns.
                            // The iterator still has to be advanced past their values.
                            if ((label.charAt(0) == '_') ||
                                (label.charAt(0) == '%'))
                            {
                                // Key information
                                columns.next();
                                continue;
                            }
                            if (writeToDatabase)
                            {
                                // Cuts the label at the first space, so "NAME VARCHAR2(1)" becomes
                                // "NAME". A label without a space makes indexOf return -1 and
                                // substring throw.
                                label = label.substring(0, label.indexOf(' '));
                            }

                            if (firstTime == true)
                            {
    	   					    firstTime = false;
                            }
                            else
                            {
                                // Comma delimit subsequent columns
                                os.write(',');
                            }
       					    os.write('\"');
    				        os.write(label.getBytes());
       					    os.write('\"');
    					    columns.next();
       				    }
                        // Terminate the line
                        os.write('\n');
                    }
                    finally
                    {
                        // Close the output stream
                        try
                        {
                            // If the FileOutputStream could not be opened, os is null here. The
                            // resulting exception is swallowed, and the original exception
                            // propagates.
                            os.flush();
                            os.close();
                        }
                        catch(Exception ignore)
                        {
                            // Ignore
                        }
                    }
                }
                else
                {
    		        log.write(
    		            LOG_CONTEXT,
    		            Severity.ERROR,
                        new StringBuffer().append("createTables(): CSV file ")
                                          .append("already exists: ")
                                          .append(file.getName())
                                          .toString()
                    );
                }
            }
        }
        catch (Exception e)
        {
            // Wrap exception and throw along
            log.write(
                LOG_CONTEXT,
                Severity.ERROR,
                new StringBuffer().append("createTables(): Error creating ")
                                  .append("tables: ")
                                  .append(directory.getName())
                                  .toString(),
                e
            );
            // Any failure, including a stream error, is logged and rethrown as
            // ObjectStoreException, which ends the whole writeFiles pass.
            throw new ObjectStoreException(
                new StringBuffer().append("createTables(): Error creating ")
                                  .append("tables: ")
                                  .append(directory.getName())
                                  .toString(),
                e
            );
        }
    }

    /**
     * Obtains ordered column names in a <tt>Vector</tt>.
     *
     * @param file current file
     * @return an <tt>Enumeration</tt> of table column names
     */
    private static Enumeration getColumnNames(File file)
    {
        Vector columnNames = new Vector();

        // Open the file for reading
        RandomAccessFile raf = null;
        try
        {
            String temp;
            // The file is opened fresh, so its pointer starts at 0. The seek and restore around
            // readLine leave it where it began.
            raf = new RandomAccessFile(file, "r");

            // Remember the current position and rewind to the start
            long start = raf.getFilePointer();
            raf.seek(0);

            // Read column label line
            temp = raf.readLine();

            // Restore the remembered position
            raf.seek(start);

            // Parse column label line
            StringTokenizer st = new StringTokenizer(temp, ",\"");
            // Splits the header on commas and quotes, so '"A","B"' gives A and B. A column name
            // that itself contains a comma or quote would be split wrongly.
            while(st.hasMoreTokens())
            {
                // Add column name to ordered list
                columnNames.add(st.nextToken().trim());
            }
        }
        catch(Exception e)
        {
            // Wrap exception and throw along
            log.write(
                LOG_CONTEXT,
                Severity.ERROR,
                new StringBuffer().append("getColumnNames(): Error reading column names: ")
                                  .append(file.getName())
                                  .toString(),
                e
            );
            throw new ObjectStoreException(
                new StringBuffer().append("getColumnNames(): Error reading column names: ")
                                  .append(file.getName())
                                  .toString(),
                e
            );
        }
        finally
        {
            try
            {
                // If the file could not be opened, raf is null. The close failure is ignored, and
                // the wrapped exception still propagates.
                raf.close();
            }
            catch(Exception ignore)
            {
                // Ignore
            }
        }

        // Return the enumeration of table column names in order
        return columnNames.elements();
    }

    /**
     * Writes data to the prescribed CSV text file.  Each column value is
     * stored in correct order.  Values without a matching column name are
     * not written and are logged as an error.
     *
     * @param file current file
     * @param columnNames columnNames <tt>Enumeration</tt> of table column names
     * @param dataToInsert <tt>Hashtable</tt> of column values
     */
    private static void writeToFile(File file, Enumeration columnNames, Hashtable dataToInsert)
    {
        // Open the file for writing
        OutputStream os = null;
        try
        {
            // Opening with append set to true adds this row after the existing header and rows.
            os = new BufferedOutputStream(new FileOutputStream(file.getPath(), true));

            // Collect (and write out) field data for this row
            // Note, we force the data into the proper column order
            boolean firstTime = true;
            while (columnNames.hasMoreElements())
            {
                String columnName = (String)columnNames.nextElement();
                if (firstTime == true)
                {
                    firstTime = false;
                }
                else
                {
                    // Comma delimit subsequent columns
                    os.write(',');
                }

                // Removing each matched value leaves in the map only values with no column in the
                // header, which are reported below.
                String value = (String)dataToInsert.remove(columnName);
                // A missing value is written as an empty field, with no quotes, so the columns
                // stay aligned.
                if (value == null)
                {
                    // Allow the column value to be null
                }
                else
                {
                    os.write('\"');
                    os.write(value.getBytes());
                    os.write('\"');
                }
            }

            // Terminate the line
            os.write('\n');

            // Leftover values are logged, not written. The row has already been completed without
            // them.
            if (! dataToInsert.isEmpty())
            {
                // Attempting to write additional column data
        	    log.write(
        	        LOG_CONTEXT,
        	        Severity.ERROR,
                    new StringBuffer().append("writeToFile(): Additional ")
                                      .append("information not written to ")
                                      .append("CSV file: ")
                                      .append(file.getName())
                                      .append(", dataToInsert=")
                                      .append(dataToInsert)
                                      .toString()
                );
            }
        }
        catch (Exception e)
        {
            // Wrap exception and throw along
            log.write(
                LOG_CONTEXT,
                Severity.ERROR,
                new StringBuffer().append("writeToFile(): Error writing to ")
                                  .append("file: ")
                                  .append(file.getName())
                                  .toString(),
                e
            );
            throw new ObjectStoreException(
                new StringBuffer().append("writeToFile(): Error writing to ")
                                  .append("file: ")
                                  .append(file.getName())
                                  .toString(),
                e
            );
        }
        finally
        {
            // Close the output stream
            try
            {
                os.flush();
                os.close();
            }
            catch(Exception ignore)
            {
                // Ignore
            }
        }
    }
}
