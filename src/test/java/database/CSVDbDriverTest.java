/*
 * Registers a database mapper layout for the RAWDS table in ObjectStore, writes two rows through
 * the CSV driver from DbDriverFactory, and reads the file back. A directory path that is a plain
 * file makes writeToDatabase return false and write nothing. The file holds one quoted header line
 * followed by one line per row.
 */
package database;

import static org.junit.Assert.*;

import core.ListElem;
import core.MapElem;
import core.NullElem;
import core.ObjectStore;
import core.StringElem;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The CSV database writer puts each table's rows into <table>.csv under the table's header. */
public class CSVDbDriverTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writesRowsUnderTheTableHeader() throws Exception {
        // a table layout for the device status writer (RAWDS tables)
        MapElem columns = new MapElem().add("ID VARCHAR2(20)", NullElem.getInstance()).add("STATE VARCHAR2(20)", NullElem.getInstance());
        // The mapper entry gives RAWDS its columns. Each key is a column declaration, and only the
        // part before the space ("ID", "STATE") reaches the header.
        ObjectStore.setAttribute("databaseMapper.DeviceStatus._DatabaseWriter", new MapElem()
                .add("dbTreeStaticData", new ListElem().add(new MapElem().add("RAWDS", columns)))
                .add("exact", new MapElem()).add("pattern", new MapElem()));

        DbDriver csv = DbDriverFactory.getInstance().newDbDriver("CSV");
        File dir = new File(tmp.getRoot(), "csv");
        // The second state contains a comma. Every field is written in double quotes, so it stays
        // one field.
        for (String state : new String[] { "ready", "jam, door open" }) {
            MapElem row = new MapElem().add("ID VARCHAR2(20)", new StringElem("p1")).add("STATE VARCHAR2(20)", new StringElem(state));
            // Both calls append to the same RAWDS.csv, and the header is written once.
            assertTrue(csv.writeToDatabase("RAWDS", new MapElem().add("directory", new StringElem(dir.getPath())),
                    new ListElem().add(new MapElem().add("RAWDS", row))));
        }
        // a directory that is a plain file: nothing written
        assertFalse(csv.writeToDatabase("RAWDS", new MapElem().add("directory", new StringElem(tmp.newFile("plain").getPath())),
                new ListElem()));
        // The header lists STATE before ID, not in the order the mapper declares them.
        assertEquals("\"STATE\",\"ID\"\n\"ready\",\"p1\"\n\"jam, door open\",\"p1\"\n", new String(Files.readAllBytes(new File(dir, "RAWDS.csv").toPath())));
    }
}
