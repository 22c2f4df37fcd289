/*
 * Rewrites Oracle column type names for SQL Server and keeps any suffix: "NUMBER(10,2)" becomes
 * "NUMERIC(10,2)", "VARCHAR2(40)" becomes "VARCHAR(40)", and other types pass through unchanged.
 */
package database;

public class SqlServerDbDriver
   extends DbDriverImpl
{
   public SqlServerDbDriver(String identity)
   {
      super(identity);
   }


   protected String convertColumnType(String type)
   {
      if (type.startsWith("NUMBER")) {
         return new StringBuffer("NUMERIC").append(type.substring(6)).toString();
      }
      else if (type.startsWith("VARCHAR2")) {
         return new StringBuffer("VARCHAR").append(type.substring(8)).toString();
      }
      else {
         return type;
      }
   }
}
