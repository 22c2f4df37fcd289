/*
 * Oracle-specific stored-procedure hooks for DbDriverImpl. shouldCallStoredProcedures asks the
 * data dictionary whether the procedures are available. getStoredProcedures turns the first value
 * row into a map from procedure name to an ordered list of argument values, using the
 * "<service>StoredProcedureParams" attribute. callStoredProcedure reads that same shape and runs
 * each procedure in turn, stopping at the first SQL failure.
 */
package database;

import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.MapElem;
import core.NoSuchElementException;
import core.ObjectStore;
import core.ObjectStoreException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import logging.Severity;
import logging.log;

public class OracleDbDriver
   extends DbDriverImpl
{
   public OracleDbDriver(String identity)
   {
      super(identity);
   }


   protected boolean shouldCallStoredProcedures(Connection connection)
   {
      // The answer is true only when the count is exactly 2. A SQL error, an empty result or any
      // other count gives false.
      String query = "SELECT COUNT(*) FROM SYS.ALL_OBJECTS WHERE OBJECT_NAME='MT'AND STATUS='VALID'";

      Statement statement = null;
      try
      {
         statement = connection.createStatement();
         ResultSet result = statement.executeQuery(query);
         if (result.next())
         {
            return result.getInt(1) == 2;
         }
      }
      catch (SQLException sqle)
      {
         log.write("objectModel.services.database", Severity.INFORMATION,
            new StringBuffer("Problem executing query: ").append(query).toString(), sqle);
      }
      finally
      {
         // Closing the statement also closes the result set it produced, as JDBC defines.
         try
         {
            if (statement != null)
            {
               statement.close();
            }
         }
         catch (SQLException sqle)
         {
            // best effort
         }
      }

      return false;
   }


   protected Element getStoredProcedures(Element values, String service)
   {
      // Without a descriptor attribute for the service, this empty map is returned and no
      // procedures are called.
      Element result = new MapElem();

      Element procedureDescriptions = null;
      try
      {
         procedureDescriptions = ObjectStore.getAttribute(new StringBuffer().append(service).append("StoredProcedureParams").toString());
      }
      catch (ObjectStoreException objex)
      {
         return result;
      }

      // Only the first child of values is examined.
      Element columnMap = values.getChild(0);
      for (ElementIterator columnIterator = columnMap.iterator(); columnIterator.hasNext();)
      {
         Element desc = null;
         try {
            // Columns without a description are skipped. Because the loop pairs nextName with
            // next(), the skip path must also call next() to move past the value.
            desc = procedureDescriptions.getChild(columnIterator.nextName());
         }
         catch (NoSuchElementException nse) {
            columnIterator.next();
            continue;
         }

         Element value = columnIterator.next();
         String procedure = desc.getChild("procedure").stringValue();
         try
         {
            ListElem params = new ListElem();
            // The argument order follows the descriptor's "params" list, and each entry names a
            // child of the column value. For example, params ["id","name"] with value {id:5,
            // name:"x"} gives [5, "x"].
            for (ElementIterator paramIterator = desc.getChild("params").iterator(); paramIterator.hasNext();)
            {
               params.add(value.getChild(paramIterator.next().stringValue()));
            }
            result.addChild(procedure, params);
         }
         catch (ObjectStoreException objex)
         {
            // A failed lookup drops only this procedure; the remaining columns are still
            // processed.
            log.write("objectModel.services.database", Severity.ERROR,
               new StringBuffer()
                  .append("Unable to query the desired stored MarkTrack procedure parameters for ")
                  .append(procedure)
                  .append(", service: ")
                  .append(service)
                  .append(".")
                  .toString(), objex);
         }
      }

      return result;
   }


   protected void callStoredProcedure(Connection connection, Element procedures)
      throws SQLException
   {
      for (ElementIterator procedureIterator = procedures.iterator(); procedureIterator.hasNext();)
      {
         // The call string is built from the procedure name alone, and the arguments are bound
         // afterwards by position.
         String procedure = new StringBuffer().append("{call ").append(procedureIterator.nextName()).append("}").toString();
         try
         {
            ListElem procedureInfo = (ListElem) procedureIterator.next();
   
            CallableStatement statement = null;
            try
            {
               statement = connection.prepareCall(procedure);
               // JDBC parameter indexes start at 1.
               int index = 1;
               for (ElementIterator pi = procedureInfo.iterator(); pi.hasNext(); index++)
               {
                  String value = pi.next().stringValue();
                  statement.setString(index, value);
               }

               if (log.isLoggingEnabled(Severity.INFORMATION, "objectModel.services.database"))
               {
                  // Builds the message only when it will be written, for example "{call P} VALUES
                  // (a, b)".
                  int i = 1;
                  String message = new StringBuffer().append(procedure).append(" VALUES (").toString();
                  for (ElementIterator pii = procedureInfo.iterator(); pii.hasNext(); i++)
                  {
                     if (i != 1)
                        message = new StringBuffer().append(message).append(", ").toString();
   
                     message = new StringBuffer().append(message).append(pii.next().stringValue()).toString();
                  }
                  message = new StringBuffer().append(message).append(")").toString();
                  log.write("objectModel.services.database", Severity.INFORMATION, new StringBuffer("Stored Procedure Call: ").append(message).toString());
               }

               statement.executeQuery();
            }
            finally
            {
               try
               {
                  // Catching Exception also covers a null statement, which is left when
                  // prepareCall fails.
                  statement.close();
               }
               catch (Exception ex) {
                  // best effort
               }
            }
         }
         catch (SQLException sqle)
         {
            log.write("objectModel.services.database", Severity.WARNING,
               new StringBuffer("Problem calling the stored MarkTrack procedure: ").append(procedure).toString(), sqle);
            // Rethrowing means the first failing procedure stops the rest of the loop.
            throw sqle;
         }
      }
   }
}
