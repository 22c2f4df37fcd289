/*
 * Keeps a registry of database driver descriptions and a per-table cache of dynamic column names
 * in one persistent map held in the object store. Register, unregister and list are exposed as
 * named operations. The static initializer builds a default map whose "drivers" child holds a
 * clone of the "DatabaseSupport" entry for CSV and for each type in the
 * "databaseWriter.supportedTypes" parameter. It then loads that map from the store, or seeds the
 * store with it. eval dispatches on the operation name given at construction, and the static
 * column-cache methods work on the same shared _persistentData.
 */
package database;

import core.Element;
import core.ListElem;
import core.MapElem;
import core.NoSuchElementException;
import core.NullElem;
import core.ObjectStore;
import core.ObjectStoreException;
import core.OperationElem;

import java.util.StringTokenizer;

import logging.Severity;
import logging.log;

import util.Parameter;

public class DbDriverManager
   extends OperationElem
{
   /**
    * Attribute path, under the global persistent-data object, where this manager's map is stored.
    */
   private static final String PERSISTENT_REFERENCE = "_persistentData.Granite._databaseDriverManager";
   /**
    * Template that is only used when nothing is stored yet; a clone of it is written to the store,
    * not the template itself.
    */
   private static final Element _DEFAULT_PERSISTENT_DATA = new MapElem();
   /**
    * Shared by every instance and by the static column-cache helpers; it is assigned once, while
    * the class loads.
    */
   private static Element _persistentData;


   static
   {
      // CSV is registered ahead of the configured types. The parameter is split on commas and each
      // token is trimmed, so "Oracle, SqlServer" adds two more entries. A type missing from
      // DatabaseSupport makes generateDatabaseInfo throw while the class is loading.
      Element drivers = new MapElem();
      drivers.addChild("CSV", generateDatabaseInfo("CSV"));
      String supportedTypes = Parameter.get("databaseWriter.supportedTypes");
      StringTokenizer toker = new StringTokenizer(supportedTypes, ",");
      while (toker.hasMoreTokens()) {
         String type = toker.nextToken().trim();
         drivers.addChild(type, generateDatabaseInfo(type));
      }
      _DEFAULT_PERSISTENT_DATA.addChild("drivers", drivers);


      MapElem dynamicColumns = new MapElem();
      _DEFAULT_PERSISTENT_DATA.addChild("dynamicColumns", dynamicColumns);


      // This must come after the defaults are filled in, because getPersistentData stores a clone
      // of _DEFAULT_PERSISTENT_DATA when the attribute is absent.
      _persistentData = getPersistentData();
   }


   public Element eval(Element context, ListElem params)
      throws ObjectStoreException
   {
      // The operation name comes from the first constructor parameter, not from params; params
      // only carries the arguments of that operation.
      String methodName = _parameters.getChild(0).stringValue();
      Element evaluatedMethod = NullElem.getInstance();

      if (methodName.equals("RegisterDbDriver"))
      {
         String type = params.getChild(0).stringValue();
         try {
            // The second argument is the driver description; when it is absent, the clone held in
            // DatabaseSupport for the type is used instead.
            evaluatedMethod = registerDbDriver(type, params.getChild(1));
         }
         catch (NoSuchElementException ex) {
            evaluatedMethod = registerDbDriver(type, generateDatabaseInfo(type));
         }
      }
      else if (methodName.equals("UnregisterDbDriver"))
      {
         evaluatedMethod = unregisterDbDriver(params.getChild(0).stringValue());
      }
      else if (methodName.equals("ListDbDrivers"))
      {
         evaluatedMethod = listDbDrivers();
      }
      else
      {
         String description = new StringBuffer("DbDriverManager: ").append(methodName).append(" not implemented.").toString();
         // Unknown operation names are only logged, and eval still returns the null element.
         log.write("database", Severity.WARNING, description);
      }

      return evaluatedMethod;
   }


   /**
    * Looks the type up in the "DatabaseSupport" attribute and returns a clone of the entry. A
    * missing type is logged as an error and then raised as ObjectStoreException.
    */
   private static Element generateDatabaseInfo(String type)
   {
      Element typeclass = ObjectStore.getAttribute("DatabaseSupport");
      try
      {
         return (Element) typeclass.getChild(type).clone();
      }
      catch (NoSuchElementException ex)
      {
         log.write("database", Severity.ERROR, new StringBuffer("Unsupported database ").append(type).toString());
         throw new ObjectStoreException(new StringBuffer("Unsupported database ").append(type).toString());
      }
   }


   private Element registerDbDriver(String name, Element driverInfo)
   {
      // Writes into the shared drivers map, so a later ListDbDrivers shows the new entry.
      _persistentData.getChild("drivers").addChild(name, driverInfo);
      log.write("database", Severity.INFORMATION, new StringBuffer("dbDriverManager.registerDbDriver(): ").append(name).toString());
      return NullElem.getInstance();
   }


   /**
    * An unknown name only adds a warning; the informational line at the end is written in both
    * cases, and the null element is returned.
    */
   private Element unregisterDbDriver(String name)
   {
      try
      {
         _persistentData.getChild("drivers").removeChild(name);
      }
      catch (NoSuchElementException ex)
      {
         log.write("database", Severity.WARNING, 
                   new StringBuffer().append("dbDriverManager.unregisterDbDriver(): driver ")
                   .append(name)
                   .append(" not registered.")
                   .toString());
      }
      log.write("database", Severity.INFORMATION, new StringBuffer("dbDriverManager.unregisterDbDriver(): ").append(name).toString());
      return NullElem.getInstance();
   }


   private Element listDbDrivers()
   {
      // Unlike getDynamicColumnNames, no clone is taken here.
      return _persistentData.getChild("drivers");
   }


   private static Element getPersistentData()
   {
      // The "GetPersistentData" rule, called with "global", yields the name of the object that
      // holds the attribute.
      Element object = ObjectStore.callRule("GetPersistentData", new ListElem().add("global"));
      try {
         return ObjectStore.getAttribute(object.stringValue(), PERSISTENT_REFERENCE);
      }
      catch (NoSuchElementException ex) {
         // On first use the defaults are stored and then read back, so the caller receives the
         // element held in the store.
         ObjectStore.setAttribute(object.stringValue(), PERSISTENT_REFERENCE, (Element) _DEFAULT_PERSISTENT_DATA.clone());
         return ObjectStore.getAttribute(object.stringValue(), PERSISTENT_REFERENCE);
      }
   }


   public static Element getDynamicColumnNames(String tableName)
   {
      // Returns a clone of the table's column set; a table that was never cached raises
      // NoSuchElementException.
      return (Element) _persistentData.getChild("dynamicColumns").getChild(tableName).clone();
   }


   public static void cacheDynamicColumnName(String tableName, String columnName)
   {
      // Column names are kept as map keys with null values. A table's map is created on first use.
      Element dynamicColumnNames = null;
      try {
         dynamicColumnNames = _persistentData.getChild("dynamicColumns").getChild(tableName);
      }
      catch (NoSuchElementException ex) {
         dynamicColumnNames = new MapElem();
      }
      dynamicColumnNames.addChild(columnName, NullElem.getInstance());
      // Re-adding the table entry attaches a newly created map; for an existing map it writes the
      // same element back.
      _persistentData.getChild("dynamicColumns").addChild(tableName, dynamicColumnNames);
   }


   public DbDriverManager(ListElem parameters)
   {
      _parameters = parameters;
   }


   /**
    * Its first child names the operation that eval performs.
    */
   private ListElem _parameters;
}
