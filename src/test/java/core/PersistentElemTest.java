package core;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

import util.Parameter;

public class PersistentElemTest {

    /** What is stored under a persistent element is read back when the script makes it again. */
    @Test
    public void childrenAreReadBackFromDisk() {
        // Deletes any file left by an earlier run, so only what this run stores is read back.
        new File(Parameter.get("directories.dataDir", "."), "persistent/root.persistentTest.elm").delete();
        Element root = ObjectStore.getRoot();
        PersistentElem first = new PersistentElem(new MapElem());
        // Attaching gives the element the full name root.persistentTest, which also names its
        // file.
        root.addChild("persistentTest", first);
        first.addChild("alice", new MapElem().add("password", new StringElem("pw")));
        // Detaching stands in for a shutdown; the stored file stays.
        root.removeChild("persistentTest");

        // the next start: a fresh element with the script's own child
        MapElem fresh = new MapElem().add("default", new StringElem("d"));
        // Attaching the new element reads the stored children in beside the script's own.
        root.addChild("persistentTest", new PersistentElem(fresh));
        try {
            assertEquals("pw", fresh.getChild("alice").getChild("password").stringValue());
            assertEquals("root.persistentTest.alice", fresh.getChild("alice").getFullName());
            assertEquals("d", fresh.getChild("default").stringValue());
        } finally {
            // Removed in finally so later tests find the root unchanged.
            root.removeChild("persistentTest");
        }
    }
}
