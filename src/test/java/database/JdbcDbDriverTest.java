/*
 * Runs the supply inventory service end to end against an in-memory H2 database loaded with the
 * schema from the classpath. A device with one toner supply is added to deviceFactory.devices, and
 * a writer element is checked with the service's Test action and saved with Set. A Run over that
 * device's id then writes rows, which the test polls for. A second test points the writer at a
 * PostgreSQL URL with nothing behind it and expects ERROR from the setup test.
 */
package database;

import static org.junit.Assert.*;

import core.Element;
import core.ListElem;
import core.MapElem;
import core.ObjectStore;
import core.Task;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.Test;

/**
 * A JDBC database writer (type SqlServer, pointed by its writerParams at an in-process database
 * holding the shipped schema, database/schema.sql) inserts the rows of a supply inventory run; one
 * pointed at a database that is not there fails its setup test.
 */
public class JdbcDbDriverTest {
    /**
     * DB_CLOSE_DELAY=-1 keeps the in-memory database alive after each connection closes, so the
     * schema loaded here is still there for the writer and the later query. NON_KEYWORDS lets
     * those words be used as column names.
     */
    private static final String URL = "jdbc:h2:mem:granite;DB_CLOSE_DELAY=-1;NON_KEYWORDS=YEAR,MONTH,DAY,VALUE";

    /**
     * Builds the _DatabaseWriter element: type SqlServer, the given driver class and URL, user
     * "sa" and an empty password.
     */
    static Element writer(String driver, String url) {
        return new MapElem().add("name", "writerData").add("data", new MapElem().add("writerName", "_DatabaseWriter").add("writerParams",
                new MapElem().add("type", "SqlServer").add("dbDriverClassName", driver).add("url", url).add("userId", "sa").add("userPassword", "")));
    }

    /** The state of the service's setup test of the writer, run as the console runs it (on a core task). */
    static String test(Element writer) {
        // Runs Configure with "Test" and the writer on a core Task, then returns the state child
        // of its result, such as "SUCCESS" or "ERROR".
        Task test = new Task("supplyInventoryService.Configure", new ListElem().add("Test").add(writer));
        test.start();
        return test.getResult().getChild("state").stringValue();
    }

    @Test
    public void insertsTheRowsOfARun() throws Exception {
        try (Connection c = DriverManager.getConnection(URL, "sa", "")) {
            c.createStatement().execute("RUNSCRIPT FROM 'classpath:/database/schema.sql'");
        }
        // Supply "1" appears both under configuration.supplies.id and under status.supplyStatus.
        // This joins the name "Black Toner" with percentFull 40 in one RAWSISUPPLY row.
        ObjectStore.getObject("deviceFactory.devices").addChild("jdbc", new MapElem().add("category", "Printer").add("getAddresses", new MapElem())
                .add("configuration", new MapElem().add("summary", new MapElem().add("modelName", "Stand-in Laser 100").add("serialNumber", "SN7"))
                        .add("supplies", new MapElem().add("id", new MapElem().add("1", new MapElem().add("name", "Black Toner")))))
                .add("status", new MapElem().add("supplyStatus", new MapElem().add("1", new MapElem().add("percentFull", 40)))));
        Element writer = writer("org.h2.Driver", URL);
        assertEquals("SUCCESS", test(writer));
        ObjectStore.callMethod("supplyInventoryService", "Configure", new ListElem().add("Set").add(writer));

        // The printer selection is a deviceIdList holding only the device added above.
        ObjectStore.callMethod("supplyInventoryService", "Control", new ListElem().add("Run").add(new MapElem()
                .add("printerSelection", new MapElem().add("typeName", "deviceIdList").add("typeData", new ListElem().add("deviceFactory.devices.jdbc")))));

        try (Connection c = DriverManager.getConnection(URL, "sa", "")) {
            // Joins each supply row to the inventory row of the same device and start time, to
            // read the model with it.
            PreparedStatement select = c.prepareStatement("SELECT S.NAME, S.PERCENT_FULL, P.MODEL FROM RAWSISUPPLY S, RAWSUPPLYINV P"
                    + " WHERE S.DEVICE_ID = ? AND P.DEVICE_ID = S.DEVICE_ID AND P.START_TIME_UTC = S.START_TIME_UTC");
            select.setString(1, "jdbc");
            String row = "";
            // Polls up to 100 times, 100 ms apart (about ten seconds), because rows may arrive
            // after the Run call returns.
            for (int i = 0; i < 100 && row.isEmpty(); i++, Thread.sleep(100)) {
                ResultSet rows = select.executeQuery();
                if (rows.next())
                    row = rows.getString(1) + " " + rows.getInt(2) + " " + rows.getString(3);
            }
            assertEquals("Black Toner 40 Stand-in Laser 100", row);
        }
    }

    @Test
    public void failsTheSetupTestOfADatabaseThatIsNotThere() throws Exception {
        // Nothing serves this URL at port 1, so the setup test reports ERROR.
        assertEquals("ERROR", test(writer("org.postgresql.Driver", "jdbc:postgresql://127.0.0.1:1/granite")));
    }
}
