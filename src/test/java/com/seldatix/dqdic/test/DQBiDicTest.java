/*
 * Checks that DQSimpleBiDic turns a source of key;value lines into a DCD file, and that
 * DicRepo.getDicOnly reads back a copy that answers key and value lookups like the compiled
 * instance. setUp gives each test a fresh temporary directory. The static compile helper, which
 * DicRepoTest also uses, writes the source and compiles it there. tearDown deletes the files and
 * then the directory.
 */
package com.seldatix.dqdic.test;

import com.seldatix.dqdic.dic.DQBiDic;
import com.seldatix.dqdic.dic.DQSimpleBiDic;
import com.seldatix.dqdic.dic.DicRepo;
import com.seldatix.dqdic.runner.Viewer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;

import junit.framework.TestCase;

/**
 * Compiles small sources with DQSimpleBiDic and reads the DCD files back as the program does.
 */
public class DQBiDicTest extends TestCase {

    /**
     * Keys and values are lowercase here, yet lookups by uppercase keys succeed.
     */
    static final String FRUIT = "apple;red;green|x\nbanana;yellow\ncherry;red\n";

    private File dir;

    protected void setUp() throws IOException {
        dir = Files.createTempDirectory("dqdic").toFile();
    }

    protected void tearDown() {
        // Only plain files are deleted, so the directory delete below works only because no test
        // creates subdirectories.
        for (File f : dir.listFiles())
            f.delete();
        dir.delete();
    }

    /** Writes text as the source name.txt, compiles it into name.dcd and returns that path. */
    static String compile(DQBiDic dic, File dir, String name, String text) throws IOException {
        File source = new File(dir, name + ".txt");
        FileOutputStream out = new FileOutputStream(source);
        out.write(text.getBytes("UTF-8"));
        out.close();
        // The target sits beside the source, so tearDown removes both.
        String target = new File(dir, name + ".dcd").getPath();
        dic.compile(source.getPath(), target);
        return target;
    }

    public void testCompileAndReadBack() throws IOException {
        DQBiDic compiled = new DQSimpleBiDic();
        String dcd = compile(compiled, dir, "fruit", FRUIT);
        // getDicOnly reads the file into a separate instance, so each assert on copy checks the
        // read-back form, not the compiled object.
        DQBiDic copy = (DQBiDic) DicRepo.getDicOnly(dcd);

        assertTrue(copy.searchWord("CHERRY") != -1);
        assertEquals(-1, copy.searchWord("PEAR"));
        assertEquals("RED\nGREEN\n", compiled.getValues("APPLE".toCharArray()));
        assertEquals("RED\nGREEN\n", copy.getValues("APPLE".toCharArray()));
        assertEquals("RED\n", copy.getValues("CHERRY".toCharArray()));
        // A missing key gives an empty string, not null.
        assertEquals("", copy.getValues("PEAR".toCharArray()));
    }

    public void testSkipsBlankLineAndLineWithoutDelimiter() throws IOException {
        // Two lines are expected to be skipped: the empty one and "plum", which has no semicolon.
        String dcd = compile(new DQSimpleBiDic(), dir, "skipped", "apple;red\n\nplum\ncherry;red\n");
        DQBiDic copy = (DQBiDic) DicRepo.getDicOnly(dcd);
        assertEquals("RED\n", copy.getValues("CHERRY".toCharArray()));
        assertEquals(-1, copy.searchWord("PLUM"));
    }

    /** Exposes getValuePos, which only subclasses reach. */
    static class ValuePosDic extends DQSimpleBiDic {
        int[] valuePos(String word) {
            return getValuePos(word);
        }
    }

    public void testValuePosScansOnlyUsedLinks() throws IOException {
        ValuePosDic dic = new ValuePosDic();
        compile(dic, dir, "fruit", FRUIT);
        // GREEN is the second value of apple, and the test expects 1 in slot [1] of the returned
        // array.
        assertEquals(1, dic.valuePos("GREEN")[1]);
        // Null, not an empty array, marks a value that no key holds.
        assertNull(dic.valuePos("PEAR"));
    }

    public void testGetKeysOfValueHeldByLastKey() throws IOException {
        DQBiDic compiled = new DQSimpleBiDic();
        String dcd = compile(compiled, dir, "fruit", FRUIT);
        DQBiDic copy = (DQBiDic) DicRepo.getDicOnly(dcd);

        // The lowercase "red" still finds both keys, listed in source order.
        assertEquals("APPLE\nCHERRY\n", compiled.getKeys("red".toCharArray()));
        assertEquals("APPLE\nCHERRY\n", copy.getKeys("red".toCharArray()));
        assertEquals("BANANA\n", copy.getKeys("YELLOW".toCharArray()));
    }

    public void testViewerCountsKeys() throws IOException {
        String dcd = compile(new DQSimpleBiDic(), dir, "fruit", FRUIT);
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // The Viewer prints to System.out, so output is captured and the old stream is restored in
        // the finally block.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            Viewer.main(new String[] { dcd });
        } finally {
            System.setOut(stdout);
        }
        String stats = printed.toString("UTF-8");
        // Three source lines give three used links and three words.
        assertTrue(stats, stats.contains("used         : 3\n"));
        assertTrue(stats, stats.contains("sum of words : 3\n"));
    }

    public void testOneLineSource() throws IOException {
        // With no trailing newline, the last line must still be compiled.
        String dcd = compile(new DQSimpleBiDic(), dir, "one", "apple;red");
        DQBiDic copy = (DQBiDic) DicRepo.getDicOnly(dcd);
        assertEquals("RED\n", copy.getValues("APPLE".toCharArray()));
    }

    public void testMissingSourceMakesNoTarget() {
        File target = new File(dir, "missing.dcd");
        // The test does not expect compile to throw on a missing source, and it expects no target
        // file to be left behind.
        new DQSimpleBiDic().compile(new File(dir, "missing.txt").getPath(), target.getPath());
        assertFalse(target.exists());
    }
}
