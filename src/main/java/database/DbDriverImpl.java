package database;

import core.BooleanElem;
import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.MapElem;
import core.NoSuchElementException;
import core.NonterminalElem;
import core.NullElem;
import core.ObjectStore;
import core.StringElem;
import core.Task;

import java.io.PrintWriter;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.StringTokenizer;

import logging.Severity;
import logging.log;

import services.alertBasedServices.DatabaseWriter;

import util.DataManipulation;
import util.DbConnectionManager;
import util.Parameter;

/**
 * This default implementation of a DbDriver relies on ANSI SQL statments and provides no
 * stored procedure support.
 */

public abstract class DbDriverImpl implements DbDriver
{
  protected static final String LoggingId = "objectModel.services.database";

  /**
   * These are the values for the DATA_READY flag column.
   */
  protected static final StringElem _YES = new StringElem("Y");
  protected static final StringElem _NO  = new StringElem("N");

  // Do we want to use prepared statement to insert the data or do an insert one row at a time
  protected static final boolean _usePreparedStatements = Boolean.valueOf(Parameter.get("databaseWriter.usePreparedStatements", "false")).booleanValue();

  private static Hashtable _markTrackDatabases = new Hashtable(5);

  private String _driverName;

  /**
   * Write data to the specified database tables using the information found
   * in the Element.
   *
   * @param dbDriver the name of the object (eg PrinterInventory) being written to the DB
   * @param conf the configuration tree provided by DbWriter from the config file
   * @param treeAth the tree created by DbWriter
   */
  public boolean writeToDatabase(final String dbDriver, final Element conf, final Element treeAth) throws Exception
  {
    boolean rc = false;

    Connection con   = null;
    Statement  stmt  = null;
    // The stored procedures to be called, if any
    Element storedProcs = null;

    { // Extract the configuration for the driver
      final String jsDriver = conf.getChild("dbDriverClassName").stringValue();

      // Extract the url, userid & password
      final String jsURL = conf.getChild("url").stringValue();
      final String jsUID = conf.getChild("userId").stringValue();
      final String jsPWD = conf.getChild("userPassword").stringValue();

      // Load the JDBC driver
      Class.forName(jsDriver);

      final  int n = treeAth.getNumChildren();  // number of tables' data to be loaded to the database

      // Missing configuration keys or an unknown driver class throw before this point, so no
      // connection has been taken yet.
      try
      {
        con  = DbConnectionManager.getInstance().getConnection(jsURL, jsUID, jsPWD);
        stmt = con.createStatement();

        // The result is cached per url in a static table shared by all drivers. It is never
        // cleared, so shouldCallStoredProcedures runs at most once per url here.
        if (!_markTrackDatabases.containsKey(jsURL)) // Test once per database whether stored procedures are to be called
        {
          if (shouldCallStoredProcedures(con)) {
            _markTrackDatabases.put(jsURL, BooleanElem.TRUE);
          } else {
            _markTrackDatabases.put(jsURL, BooleanElem.FALSE);
          }
        }

        if (((BooleanElem)_markTrackDatabases.get(jsURL)).booleanValue()) {
          storedProcs = getStoredProcedures(treeAth, dbDriver);
        }

        for (int tableNum = 0; tableNum < n; tableNum++) // Iterate through the tables
        {
          // Each tree element contains one asset (device, printer, etc) data to
          // be inserted into the appropriate tables
          for (final ElementIterator iUnused=treeAth.getChild(tableNum).iterator(); iUnused.hasNext();)
          {
            final String table = iUnused.nextName(); // The table name from the mapping config file WITHOUT the database owner prefix

            // Add the table name prefix (to the table from the config file)
            final StringBuffer sbTable = new StringBuffer();
            // Tree table names carry no prefix. createTable adds the same prefix, so both places
            // name the same table.
            sbTable.append(Parameter.get("databaseWriter.tableNamePrefix", ""));
            sbTable.append(table);
            final String jsTable = sbTable.toString();

            Element adata = iUnused.next(); // The asset data to be inserted (as a table row) into the DB

            // Set the data ready flag in the Active Data
            try {
              // This call only tests whether _primaryKey exists. When it is missing, the exception
              // skips the DATA_READY column, so only records with a primary key get
              // DATA_READY='Y'. The probe must run before the key is removed below.
              adata.getChild("_primaryKey").stringValue();
              adata.addChild("DATA_READY VARCHAR2(1)", _YES);
            } catch(NoSuchElementException e) {}

            Element primaryKey; // A record's Primary Key so we can set the DATA_READY flag
            try
            {
              primaryKey = adata.removeChild("_primaryKey");
            }
            catch (Exception e)
            {
              primaryKey = null;
            }

            // Check for 'array' entries (eg devSvc) so we can insert multiple records into the table,
            // 1 record per entry
            Element childKeyTag; // The tag for the (assumed to be grandchild) Primary Key
            Element childTableTag; // The tag for the (assumed to be grandchild) Foreign Table
            try
            {
              // _foreignKey and _foreignTable are handled as a pair. A failure leaves both null,
              // and the record is then written as a single row.
              childKeyTag   = adata.removeChild("_foreignKey");
              childTableTag = adata.removeChild("_foreignTable");
            }
            catch (Exception e)
            {
              childKeyTag   = null;
              childTableTag = null;
            }


            try
            {
              if (childKeyTag != null)
              {
                // With the key tags removed, every remaining child is one entry and becomes its
                // own row.
                for (final ElementIterator iUnused2=adata.iterator(); iUnused2.hasNext();)
                {
                  final Element partialData = iUnused2.next();
                  addRow(con, stmt, jsTable, partialData); // The function that actually writes the data (Assume 1 per entry)
                }
              }
              else // No entries, write just a single row (eg switchsvc)
              {
                addRow(con, stmt, jsTable, adata); // The function that actually writes the data
              }
            }
            // Put the removed children back into the map before going on to next tag
            finally
            {
              // The removed tags are put back even when addRow throws, so the tree keeps its keys
              // for later use.
              if (primaryKey != null)
              {
                adata.addChild("_primaryKey", primaryKey);
              }

              if (childKeyTag != null)
              {
                adata.addChild("_foreignKey",   childKeyTag);
                adata.addChild("_foreignTable", childTableTag);
              }
            }

          } // End an asset's data
        } // End of all the assets data to be written

        // Stored procedures run after every row is inserted and before the commit. Their
        // SQLException is swallowed, so the inserted rows are still committed.
        if (storedProcs != null)
        {
          try
          {
            callStoredProcedure(con, storedProcs);
          }
          catch (SQLException e)
          {
            // Ignored; a failing stored procedure does not roll back the inserted data
          }
        }

        // All rows of all tables in this call are committed together. A SQLException that is not
        // ignored rolls back everything not yet committed.
        con.commit();
        rc = true;
      }
      catch(SQLException sqle)
      {
        if (con != null)
        {
          try
          {
            con.rollback();
          }
          catch(SQLException sqle2)
          {
            log.write(LoggingId, Severity.WARNING, "Exception rolling back changes.", sqle2);
          }
        }

        final int ec = sqle.getErrorCode();
        final String msg = sqle.getMessage();
        log.write(LoggingId, Severity.INFORMATION, "SQLException: "+msg+", "+ec);

        // An ignored error still returns false, and the rollback above has already run.
        if ( containsSqlError(ec, msg, "ignoreExceptions") )
        {
          log.write(LoggingId, Severity.WARNING, "Ignoring exception: " + msg + ", " + ec);
          // does not rethrow, just log and ignore
        }
        else
        {
          throw sqle;
        }
      }
      finally
      {
        if (stmt != null) try {stmt.close();} catch(Exception e) {/*ignore*/}
        if (con  != null) try
        {
          DbConnectionManager.getInstance().freeConnection(con, jsURL, jsUID, jsPWD);
        }
        catch (Exception e2)
        {
          // no worries
        }
      }
    }

    return rc;
  }

  /**
   * By using a task to attempt the connection, if an error is thrown, it does not affect
   * the current (i.e main) normal flow of execution.  One can get a result and figure
   * out what happened through this result.  Getting an Exception back is an indication
   * that one could not access the database.
   *
   * @param writerParams the configuration holding the driver class, url, userid and password
   * @return true if a connection to the database could be obtained, otherwise false
   */
  public boolean accessDatabase(final Element writerParams)
  {
    // The connection attempt runs as a blocking invocation. Any exception comes back as the result
    // instead of being thrown, and null means a connection was obtained.
    final Task currentTask = Task.getCurrentTask();
    final Object invocationResult =
            currentTask.invokeBlockingResult(
                    new Task.Runnable()
                    {
                      public Object run()
                      {
                        Object rc = null;

                        Connection con   = null;

                        String jsURL = null;
                        String jsUID = null;
                        String jsPWD = null;

                        final Element dbConnectionManager = ObjectStore.getAttribute("dbConnectionManager");

                        try
                        {
                          // Load the JDBC driver
                          final String jsDriver = writerParams.getChild("dbDriverClassName").stringValue();
                          Class.forName(jsDriver);

                          // Extract the url, userid & password
                          jsURL = writerParams.getChild("url").stringValue();
                          jsUID = writerParams.getChild("userId").stringValue();
                          jsPWD = writerParams.getChild("userPassword").stringValue();

                          // This goes through the object model's dbConnectionManager.
                          // getConnection takes (url, user, password) in that order.
                          con = (Connection)(dbConnectionManager.getChild("getConnection",
                                                                          new ListElem().add(jsURL).add(jsUID).add(jsPWD)).objectValue());
                        }
                        catch(Exception e)
                        {
                          rc = e;
                        }
                        finally
                        {
                          if (con != null)
                          {
                            // freeConnection takes the connection first, then url, user and
                            // password.
                            dbConnectionManager.getChild("freeConnection", new ListElem().add(con).add(jsURL).add(jsUID).add(jsPWD));
                          }
                        }

                        return rc;
                      }
                    });
    if (invocationResult != null) {
      // The cast holds because run returns only null or the caught Exception.
      log.write(LoggingId, Severity.ERROR, "Database could not be accessed.", (Exception)invocationResult);
      return false;
    } else {
      return true;
    }
  }


  /**
   * Subclasses override this to map mapping-file types such as VARCHAR2(255) to their database's
   * names. The default returns the type unchanged.
   */
  protected String convertColumnType(final String columnType) {
    return columnType;
  }

  /**
   * Checks whether a SQLException error code and message contain a SQL error entry
   * which is recognized by the specified key. The default implementation simply passes to
   * DatabaseWriter.containsSqlError()
   *
   * @param errorCode the SQL error code
   * @param message the SQL error message to check for the substring
   * @param key the key which identifies the SQL error codes available
   * @return true if the SQL error set contains an entry recognized by the key, otherwise false
   */
  protected boolean containsSqlError(final int errorCode, final String message, final String key) {
    // The default ignores the message; overriding drivers may match on it.
    return DatabaseWriter.containsSqlError(errorCode, key);
  }

  /**
   * Add a single record for the current asset to the requested Table
   *
   * @param con - the connection to the database
   * @param stmt - the statement to be executed
   * @param table - the database table name to add the data
   * @param aData - the asset data in metadata format
   */
  private void addRow(final Connection con, final Statement stmt,
                      final String table, final Element aData)
          throws SQLException
  {
    if( !_usePreparedStatements )
    {
      final StringBuffer colNames = new StringBuffer(256); // prefer to avoid reallocation of string buffer object
      final StringBuffer colData  = new StringBuffer(256);

      for (final ElementIterator iUnused=aData.iterator(); iUnused.hasNext();)
      {
        // A tag name is "NAME TYPE", e.g. "DATA_READY VARCHAR2(1)". A name without a second token
        // throws from nextToken.
        final StringTokenizer info = new StringTokenizer(iUnused.nextName()); // Tag info from config file
        final String name = info.nextToken();
        final String type = info.nextToken(); // Raw tag data type in mapping file

        final String dataIn = iUnused.next().stringValue();
        // A null value leaves the column out of the INSERT.
        if (dataIn != null)
        {
          final String value = massageData(table, name, type, dataIn);

          if (colNames.length() > 0)
          {
            colNames.append(',');
          }
          colNames.append(name);

          if (colData.length() > 0)
          {
            colData.append(',');
          }
          // Note: VARCHAR2 & VARCHAR data is in single quotes, eg 'this is data'
          if (type.startsWith("VAR"))
          {
            colData.append('\'').append(handleSpecialChars(value)).append('\'');
          }
          else if (isNumericLiteral(value))
          {
            colData.append(value);
          }
          else
          {
            colData.append('\'').append(handleSpecialChars(value)).append('\'');
          }
        }

      }

      // A record with only null values inserts nothing.
      if (colNames.length() > 0)
      {
        // Make the query to add the columns and data
        final StringBuffer query = new StringBuffer();
        query.append("INSERT INTO ").append(table).append(" (").append(colNames.toString()).append(") VALUES (").append(colData.toString()).append(")");
        execute(con, stmt, query.toString(), table, aData);
      }
    }
    else // Deal with data that cannot have quotes inserted into a DB string
    {
      final StringBuffer colNames = new StringBuffer(256); // prefer to avoid reallocation of string buffer object
      final StringBuffer colData  = new StringBuffer(256);

      // build the sql string
      for (final ElementIterator iUnused=aData.iterator(); iUnused.hasNext();)
      {
        final StringTokenizer info = new StringTokenizer(iUnused.nextName()); // Tag info from config file
        final String name = info.nextToken();
        info.nextToken(); // ignore the type for the sql string

        final Element aDatum = iUnused.next();
        // Only NullElem entries are left out here, so the number of '?' equals the number of
        // non-NullElem entries.
        if (!(aDatum instanceof NullElem))
        {
          if (colNames.length() > 0)
          {
            colNames.append(',');
          }
          colNames.append(name);

          if (colData.length() > 0)
          {
            colData.append(',');
          }
          colData.append('?');
        }

      }

      if (colNames.length() > 0)
      {
        // Make the query to add the columns and data
        final String query = new StringBuffer().append("INSERT INTO ").append(table).append(" (").append(colNames.toString()).append(") VALUES (").append(colData.toString()).append(")").toString();

        // execute the query
        for( int tries = 0; tries < 2; ++tries )
        {
          try
          {
            final PreparedStatement ps = DbConnectionManager.getInstance().getPreparedStatement(con, query);

            int i = 1;
            for (final ElementIterator iUnused = aData.iterator(); iUnused.hasNext(); )
            {
              final StringTokenizer info = new StringTokenizer(iUnused.nextName()); // Tag info from config file
              final String name = info.nextToken();
              final String type = info.nextToken(); // Raw tag data type in mapping file

              final Element aDatum = iUnused.next();
              // skip null values
              if (!(aDatum instanceof NullElem))
              {
                if (type.startsWith("VAR"))
                {
                  ps.setString(i, massageData(table, name, type, aDatum.stringValue()));
                }
                else if (type.equals("NUMBER(10)"))
                {
                  ps.setDouble(i, aDatum.numberValue().doubleValue());
                }
                else if (type.startsWith("NUMBER"))
                {
                  ps.setInt(i, aDatum.intValue());
                }
              }
              ++i;
            }

            execute(con, ps, query, table, aData);
            break;
          }
          catch(SQLException se)
          {
            if ( tries == 0 && containsSqlError(se.getErrorCode(), se.getMessage(), "lostPreparedStatements") )
            {
              log.write(LoggingId, Severity.ERROR, "Recreating Prepared Statements", se);
              DbConnectionManager.getInstance().closePreparedStatements(con);
              // and try again
            }
            else
            {
              throw se;
            }
          }
        }
      }
    }
  }

  private void execute(final Connection con, final Statement stmt, final String query, final String table, final Element aData)
          throws SQLException
  {
    try
    {
      log.write(LoggingId, Severity.INFORMATION, query);
      stmt.execute(query);
    }
    catch(SQLException sqle)
    {
      final int ec = sqle.getErrorCode();
      final String msg = sqle.getMessage();
      if ( containsSqlError(ec, msg, "noSuchTable") ||
           containsSqlError(ec, msg, "noSuchColumn") )
      {
        // Rows this write has already inserted are committed here, before switching to autocommit
        // for the DDL. The outer rollback can no longer undo them.
        con.commit();
        try
        {
          con.setAutoCommit(true);

          log.write(LoggingId, Severity.WARNING, "Ignoring exception: "+msg+", "+ec);

          createTable(stmt, table, aData);
        }
        finally
        {
          // This is in a finally block so manual commit is restored for the rest of the write even
          // when createTable throws.
          con.setAutoCommit(false);
        }

        // The insert is retried only once. A second failure propagates as is, without the query
        // added to its message.
        stmt.execute(query); // execute the original query again
      }
      else
      {
        // Rethrow with the failing query added to the message
        final NestedSQLException ne = new NestedSQLException(new StringBuffer()
            .append(sqle.getMessage()).append("\n")
            .append("query = ")
            .append(query).toString(),
            sqle.getSQLState(),
            sqle.getErrorCode());
        ne.initCause(sqle);
        throw ne;
      }
    }
  }

  /**
   * @param con <code>Connection</code> The connection to the database
   * @param ps <code>PreparedStatment</code> The prepared statement to execute
   * @param query <code>String</code> The query used to create the prepared statement
   * @param table <code>String</code> The table to add the data to
   * @param aData <code>Element</code> The asset data for the record to add to the table
   *
   * @throws SQLException
   */
  private void execute(final Connection con, final PreparedStatement ps, final String query, final String table, final Element aData)
          throws SQLException
  {
    try
    {
      log.write(LoggingId, Severity.INFORMATION, query);
      ps.executeUpdate();
    }
    catch(SQLException sqle)
    {
      final int ec = sqle.getErrorCode();
      final String msg = sqle.getMessage();
      if ( containsSqlError(ec, msg, "noSuchTable") ||
           containsSqlError(ec, msg, "noSuchColumn") )
      {
        // Same as the plain-statement path: earlier inserts are committed here, before the DDL,
        // and stay in even if the write later rolls back.
        con.commit();
        Statement stmt = null;
        try
        {
          con.setAutoCommit(true);

          log.write(LoggingId, Severity.WARNING, "Ignoring exception: "+msg+", "+ec);

          stmt = con.createStatement();
          createTable(stmt, table, aData);
        }
        finally
        {
          con.setAutoCommit(false);
          if (stmt != null) stmt.close();
        }

        // The same prepared statement is run again, with the parameters already bound above.
        ps.executeUpdate(); // execute the original query again
      }
      else
      {
        // Rethrow with the failing query added to the message
        final NestedSQLException ne = new NestedSQLException(new StringBuffer()
            .append(sqle.getMessage()).append("\n")
            .append("query = ")
            .append(query).toString(),
            sqle.getSQLState(),
            sqle.getErrorCode());
        ne.initCause(sqle);
        throw ne;
      }
    }
  }

  /**
   * Tests whether stored procedures are to be called on the current database.
   *
   * This method must be overridden by drivers that support stored procedures.
   * The default implementation returns false.
   *
   * @param con the current DB connection
   * @return true if stored procedures are to be called, otherwise false
   */
  protected boolean shouldCallStoredProcedures(final Connection con)
  {
    return false;
  }

  /**
   * Extracts the name of any stored procedures to be executed on the DB.
   * There can be 0, 1 or more stored procedures to call.
   *
   * This method must be overridden by any driver that wants to handle stored procedures.
   * The default implemenation returns null.
   *
   * @param treeAth the tree with the data to be written to the DB
   * @return an Element object with the stored procs, or null if there are none
   */
  protected Element getStoredProcedures(final Element treeAth, final String dbDriver)
  {
    return null;
  }

  /**
   * Execute a stored procedure on the DB.
   * The default implemenation does nothing.
   */
  protected void callStoredProcedure(final Connection con, final Element storedProcs)
          throws SQLException {}


  /**
   * Create a table and add its columns
   */
  private void createTable(final Statement stmt, final String tableDefStr,
                                  final Element aData)
      throws SQLException
  {
    // NOTE: Each asset (device, printer, etc) can write to multiple tables
    //       Therefore, get a list of tables for the current asset and loop
    //       through them
    final Element tables = getTableDefinitions(tableDefStr);

    // Every table in the matching definition is created, not only the one whose insert failed.
    for (final ElementIterator iTable=tables.iterator(); iTable.hasNext();)
    {
      final StringBuffer sbTable = new StringBuffer();
      sbTable.append(Parameter.get("databaseWriter.tableNamePrefix", ""));
      sbTable.append(iTable.nextName());
      final String table = sbTable.toString();  // the table name for DB to which data will be written

      final Element columns = iTable.next();  // The columns in the DB table and their types


      // Make the query to create the table w/o any columns
      // We need to have 1 non-protected name to be able to add another that is missing
      // So we add the default column 'DEVICE_ID varchar2(255)' to the table
      try
      {
        final StringBuffer query = new StringBuffer();
        // CREATE TABLE needs at least one column, so the table starts with DEVICE_ID and the
        // ALTERs below add the rest. An existing table is kept and only gains the columns it
        // lacks.
        query.append("CREATE TABLE ").append(table).append(" (DEVICE_ID ").append(convertColumnType("VARCHAR2(255)")).append(")");

        log.write(LoggingId, Severity.INFORMATION, query.toString());

        stmt.execute(query.toString());
      }
      catch(SQLException sqlCreate)
      {
        final int ec = sqlCreate.getErrorCode();
        final String msg = sqlCreate.getMessage();

        if ( containsSqlError(ec, msg, "tableAlreadyExists") )
        {
          // ignore
          log.write(LoggingId, Severity.WARNING, "Ignoring exception: "+msg+", "+ec);
        }
        else
        {
          throw sqlCreate;
        }
      }

      // Add the columns to the table
      for (final ElementIterator i=columns.iterator(); i.hasNext();)
      {
        final String nextName = i.nextName();

        // Names starting with '_' or '%' are skipped. An empty name would throw on charAt(0).
        boolean skip = nextName.charAt(0) == '_'; // do not load compound entries (e.g. _bin stuff)
        skip        |= nextName.charAt(0) == '%'; // do not load elements that are marked for not loading via the config file

        if (!skip)
        {
          try
          {
            final StringTokenizer info = new StringTokenizer(nextName);
            final String name = info.nextToken();
            final String type = convertColumnType(info.nextToken());

            // Make the query to add the column
            final StringBuffer query = new StringBuffer();
            query.append("ALTER TABLE ").append(table).append(" ADD ").append(name).append(" ").append(type);

            log.write(LoggingId, Severity.INFORMATION, query.toString());

            stmt.execute(query.toString());
          }
          catch(SQLException sqlAlter)
          {
            // assume the column already exists
          }
        }

        // next() runs for skipped entries too; otherwise the iterator would never advance.
        i.next(); // advance to avoid endless loop
      }
    }
  }

  /**
   * DB tables will be created based upon what's in the exact, pattern, and dbTreeStaticData
   * tags.  So the element provided by this method will be reshaped to match what should
   * be in the DB.
   */
  protected static Element getTableDefinitions(final String tableDefStr)
  {

    Element tables = null;

    if (   tableDefStr.endsWith("RAWPRNINV")
        || (tableDefStr.indexOf("RAWPI") >= 0) )
    {
      // Get the table structures for Printer Inventory
      tables = (Element)ObjectStore.getAttribute("databaseMapper.PrinterInventory._DatabaseWriter").clone();
      Element patch = ObjectStore.getAttribute("databaseMapper.PrinterInventory._DatabaseWriterPrintServer");
      DataManipulation.mergeTreeData(tables, patch, true, true);

    }
    else if (   tableDefStr.endsWith("RAWSUPPLYINV")
             || (tableDefStr.indexOf("RAWSI") >= 0) )
    {
      // Get the table structures for Supply Inventory
      tables = (Element)ObjectStore.getAttribute("databaseMapper.SupplyInventory._DatabaseWriter").clone();
    }
    else if (   tableDefStr.endsWith("RAWVARIABLECHANGE")
             || (tableDefStr.indexOf("RAWVC") >= 0) )
    {
      // Get the table structures for Variable Change
      tables = (Element)ObjectStore.getAttribute("databaseMapper.VariableChange._DatabaseWriter").clone();
    }
    else if (tableDefStr.indexOf("RAWJA") >= 0)
    {
      // Get the table structures for Job Accounting
      tables = (Element)ObjectStore.getAttribute("databaseMapper.JobAccounting._DatabaseWriter").clone();
    }
    else if (   tableDefStr.endsWith("RAWDEVICESTATUS")
             || (tableDefStr.indexOf("RAWDS") >= 0) )
    {
      // Get the table structures for Device Status
      tables = (Element)ObjectStore.getAttribute("databaseMapper.DeviceStatus._DatabaseWriter").clone();
    }
    else if (   tableDefStr.endsWith("RAWPRNSTATS")
             || (tableDefStr.indexOf("RAWSTATS") >= 0) )
    {
      // Get the table structures for Statistics
      tables = (Element)ObjectStore.getAttribute("databaseMapper.Statistics._DatabaseWriter").clone();
      Element patch = ObjectStore.getAttribute("databaseMapper.Statistics._DatabaseWriterPrintServer");
      DataManipulation.mergeTreeData(tables, patch, true, true);
    }

    final Element resultE = new MapElem();

    { // add static data values;
      // Each field under dbTreeStaticData becomes a column of its table with a NullElem value.
      final Element staticTag = tables.getChild("dbTreeStaticData");
      final int n = staticTag.getNumChildren();
      for (int i=0; i< n; i++) {
        final ElementIterator staticTagEntriesIter = staticTag.getChild(i).iterator();
        while (staticTagEntriesIter.hasNext()) {
          final String tempName = staticTagEntriesIter.nextName();
          final Element tempE = new MapElem();
          resultE.addChild(tempName, tempE);
          final ElementIterator fieldsIter = staticTagEntriesIter.next().iterator();
          while (fieldsIter.hasNext()) {
            tempE.addChild(fieldsIter.nextName(), NullElem.getInstance());
            fieldsIter.next();
          }
        }
      }
    }

    { // add exact and pattern entries;
      final Element exactTags = tables.getChild("exact");
      addData(resultE, exactTags);

      final Element patternTags = tables.getChild("pattern");
      addData(resultE, patternTags);

      // add dynamic_name fields
      addDynamicColumnNames(resultE);
    }


    return resultE;

  } // End getTableDefinitions

  private static void addData(final Element resultE, final Element tags) {
    final ListElem firstPartAll = new ListElem();
    RecurseColumnElements(firstPartAll, tags);

    final ElementIterator metaDataIter = firstPartAll.iterator();
    while (metaDataIter.hasNext()) {
      final String metaData = metaDataIter.next().stringValue();

      // The second dot-separated part is the table and the last part is the column. "s.T.C" and
      // "s.T.G.C" both give table "T" and column "C". A string with no dot throws from nextToken.
      final StringTokenizer tokens = new StringTokenizer(metaData,".");
      tokens.nextToken(); // skip the first part

      final String tableName = tokens.nextToken();

      Element table;
      // An existing table map is reused, so exact and pattern columns add to the same table.
      try { table = resultE.getChild(tableName); } catch (NoSuchElementException e) {
        table = new MapElem();
        resultE.addChild(tableName, table);
      }

      final int n = metaData.lastIndexOf(".");
      if (n != -1) {
        final String fileName =  metaData.substring(n+1);
        table.addChild(fileName, NullElem.getInstance());
      }
    }
  }

  private static void RecurseColumnElements (final ListElem returnList, final Element tree) {
    for (final ElementIterator iter = tree.iterator(); iter.hasNext();) {
      final Element el = iter.next();
      // Only string leaves become columns. The lookup, convert and _default children are removed
      // first so their strings are not taken as column metadata.
      if (el instanceof StringElem) {
        returnList.add(el);
      } else {
        if (el.hasChild("lookup")) {
          el.removeChild("lookup");
        }

        if (el.hasChild("convert")) {
          el.removeChild("convert");
        }

        if (el.hasChild("_default")) {
          el.removeChild("_default");
        }

        RecurseColumnElements(returnList, el);
      }
    }
  }

  private static void addDynamicColumnNames (final Element tree) {
    for (final ElementIterator iter = tree.iterator(); iter.hasNext();) {
      final String tableName = iter.nextName();
      final Element currentE = iter.next();
      try {
        // A table with no dynamic columns throws NoSuchElementException, which is ignored.
        currentE.addChildren((NonterminalElem)DbDriverManager.getDynamicColumnNames(tableName));
      } catch (NoSuchElementException e) {
        // ignore, not every table has dynamic tags
      }
    }
  }

  protected static String handleSpecialChars(final String data)
  {
    String returnString;
    // Each single quote is doubled for a SQL literal: "O'Neil" becomes "O''Neil". Twice the length
    // is the most the result can need.
    if (data.indexOf("'") != -1) {

      final int length = data.length();
      final StringBuffer returnBuffer = new StringBuffer(length * 2);
      for (int i = 0 ; i < length; i++) {
        final char tempChar = data.charAt(i);
        returnBuffer.append(tempChar);
        if (tempChar == '\'') {
          returnBuffer.append(tempChar);
        }
      }
      returnString = returnBuffer.toString();
    } else {
      returnString = data;
    }
    return returnString;
  }

  private static boolean isNumericLiteral(final String value)
  {
    try
    {
      // The value is trimmed first, so " 42 " counts as numeric. Exponent forms such as "1E3" also
      // pass and are written bare.
      new BigDecimal(value.trim());
      return true;
    }
    catch (NumberFormatException e)
    {
      return false;
    }
  }

  private String buildUpdateQuery(final Element treeAth, final String table,
                                         final String primaryKeys)
  {
    final StringBuffer queryBuffer = new StringBuffer();
    // primaryKeys is a comma list of "NAME TYPE" tags, each looked up in treeAth by its trimmed
    // full tag. "ID NUMBER(10),NAME VARCHAR2(8)" gives "UPDATE T SET DATA_READY='Y' WHERE ID=7 AND
    // NAME='x'".
    queryBuffer.append("UPDATE ").append(table).append(" SET DATA_READY='Y' WHERE ");

    final StringTokenizer keys = new StringTokenizer(primaryKeys, ",");
    while (keys.hasMoreTokens()) {
      final String key = keys.nextToken();
      final StringTokenizer keyInfo = new StringTokenizer(key);
      final String keyPrefix = keyInfo.nextToken();
      keyInfo.nextToken(); // skip datatype info

      queryBuffer.append(keyPrefix).append("=");
      final Element keyE =  treeAth.getChild(key.trim());
      final String keyValue = keyE.stringValue();
      if (keyE instanceof StringElem || keyE instanceof BooleanElem || !isNumericLiteral(keyValue)) {
        queryBuffer.append("'").append(handleSpecialChars(keyValue)).append("' AND ");
      } else {
        queryBuffer.append(keyValue).append(" AND ");
      }
    }

    final String temp = queryBuffer.toString();
    if (temp.endsWith(" AND ")) { // sanity check
      // The 5 removed characters are the trailing " AND ".
      return temp.substring(0, temp.length() - 5);
    } else {
      return temp;
    }
  }

  /**
   * Checks the size length of the data based on the columnType.  This is to accodmodate
   * RDBMs that do not check size.
   *
   * @param tableName - the name of the DB table
   * @param tag - the metadata tag
   * @param columnType - the type, eg VARCHAR(255)
   * @param data - the actual data
   * @return String - the data in the column
   */
  protected static String massageData(final String tableName, final String tag, final String columnType, final String data)
  {
    String rc = data;

    if (columnType.startsWith("VARCHAR2"))
    {
      final StringTokenizer columnData = new StringTokenizer(columnType, " ()");
      columnData.nextToken(); // Skip VARCHAR2
      // "VARCHAR2(255)" splits on space and parentheses into "VARCHAR2" and "255". A VARCHAR2
      // without a length throws here. VARCHAR types are not checked.
      final int maxLength = Integer.parseInt(columnData.nextToken());  // Maximum length of column element can be

      if (data.length() > maxLength)
      {
        final StringBuffer sbMsg = new StringBuffer();
        sbMsg.append("TableName: ").append(tableName);
        sbMsg.append(", truncating ").append(tag);
        sbMsg.append(" data=\"").append(data).append("\"");
        sbMsg.append(" to its maximum length: ").append(maxLength);

        // The warning logs the full untruncated value.
        log.write(LoggingId, Severity.WARNING, sbMsg.toString());

        // Only store up to the maximum length
        rc = data.substring(0, maxLength);
      }
    }

    return rc;
  }

  public DbDriverImpl(final String driverName) {
    _driverName = driverName;
    return;
  }

  /**
   * The cause is kept in a field of its own, and both printStackTrace overloads print its trace
   * after this exception's.
   */
  static final class NestedSQLException extends SQLException
  {
    public void printStackTrace()
    {
      super.printStackTrace();
      if (_cause != null)
        _cause.printStackTrace();
    }

    public void printStackTrace(final PrintWriter p)
    {
      super.printStackTrace(p);
      if (_cause != null)
        _cause.printStackTrace(p);
    }

    public Throwable initCause(final Throwable cause)
    {
      _cause = cause;
      return this;
    }

    public NestedSQLException(final String s, final String state, final int code)
    {
      super(s, state, code);
    }

    public NestedSQLException(final String s, final String state)
    {
      super(s, state);
    }

    public NestedSQLException(final String s)
    {
      super(s);
    }

    private Throwable _cause;
  }
}
