package database;

import core.Element;

/**
 * A database writer of one database type (DbDriverFactory.newDbDriver).
 */
public interface DbDriver
{
  /** Writes the data tree into the database the configuration names. */
  boolean writeToDatabase(String dbDriver, Element conf, Element data) throws Exception;

  /** Whether the database the writer parameters name can be reached. */
  boolean accessDatabase(Element writerParams);
}
