/*
 * Builds a LogWriter from Properties and checks isLoggingEnabled against the severity threshold
 * and the state of each category. It then changes both while running, writes one entry and reads
 * the log file after shutdown. The second test shows that an unknown severity name makes the
 * constructor throw LogWriterException.
 */
package logging;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Test;

public class LogWriterTest {

    @Test
    public void severityAndCategoryFilter() throws Exception {
        File file = File.createTempFile("granite", ".log");
        Properties p = new Properties();
        p.setProperty("log.fileName", file.getPath());
        p.setProperty("log.severity", "warning");
        p.setProperty("log.cat.quiet", "off");
        p.setProperty("log.cat.later", "deferred");
        LogWriter writer = new LogWriter(p);
        try {
            // With the threshold at warning, CRITICAL passes for any category, and WARNING passes
            // for the deferred category later, while INFORMATION falls below the threshold and the
            // off category quiet blocks even ERROR.
            assertTrue(writer.isLoggingEnabled(Severity.CRITICAL, "any"));
            assertTrue(writer.isLoggingEnabled(Severity.WARNING, "later"));
            assertFalse(writer.isLoggingEnabled(Severity.INFORMATION, "any"));
            assertFalse(writer.isLoggingEnabled(Severity.ERROR, "quiet"));

            writer.setCategoryStatus(null, LogCatState.OFF);   // the system category
            // With the system category off, the deferred category later is blocked too.
            assertFalse(writer.isLoggingEnabled(Severity.ERROR, "later"));
            writer.setCategoryStatus("later", LogCatState.ON);
            writer.setSeverityLevel(Severity.INFORMATION);
            // Once later is switched on and the threshold is lowered, INFORMATION passes for it.
            assertTrue(writer.isLoggingEnabled(Severity.INFORMATION, "later"));

            writer.write("later", Severity.ERROR, "disk full", null);
        } finally {
            writer.shutdown();
        }
        // The file is read only after shutdown in the finally block has run.
        String text = new String(Files.readAllBytes(file.toPath()));
        file.delete();
        // The entry's fields are padded to one column, each on its own line; the text is the
        // failure message so that a mismatch shows it.
        assertTrue(text, text.contains("Category:     later\nSeverity:     ERROR\nMessage:      disk full"));
    }

    @Test
    public void badSeverityIsRefused() {
        Properties p = new Properties();
        p.setProperty("log.severity", "loud");
        try {
            new LogWriter(p);
            fail();
        } catch (LogWriterException expected) {}
    }
}
