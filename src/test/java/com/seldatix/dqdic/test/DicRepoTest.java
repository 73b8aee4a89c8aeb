/*
 * Checks how DicRepo shares one loaded dictionary per DCD path, tells recorded DicUser objects to
 * reload, and drops the dictionary when its last user is freed. Each setUp compiles a fresh copy
 * of DQBiDicTest.FRUIT, so state the repo keeps from earlier tests never points at the same file.
 */
package com.seldatix.dqdic.test;

import com.seldatix.dqdic.dic.DQSimpleBiDic;
import com.seldatix.dqdic.dic.DicRepo;
import com.seldatix.dqdic.dic.DicUser;
import com.seldatix.dqdic.transmitable.Transmitable;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import junit.framework.TestCase;

/**
 * DicRepo keeps its slots for the whole JVM, so each test compiles a DCD file of its own.
 */
public class DicRepoTest extends TestCase {

    /**
     * The user counts reloadDics calls and registers nothing on its own.
     */
    static class CountingUser extends DicUser {
        int reloads = 0;

        protected void registDics() {
        }

        protected void reloadDics() {
            reloads++;
        }
    }

    private File dir;

    private String dcd;

    protected void setUp() throws IOException {
        dir = Files.createTempDirectory("dqdic").toFile();
        dcd = DQBiDicTest.compile(new DQSimpleBiDic(), dir, "fruit", DQBiDicTest.FRUIT);
    }

    protected void tearDown() {
        for (File f : dir.listFiles())
            f.delete();
        dir.delete();
    }

    public void testGetDicLoadsOnce() {
        Transmitable first = DicRepo.getDic(dcd);
        // A path with "./" in it is still expected to return the same instance.
        assertSame(first, DicRepo.getDic(new File(dir, "./fruit.dcd").getPath()));
    }

    public void testReloadReachesRecordedUsers() {
        Transmitable first = DicRepo.getDic(dcd);
        CountingUser user = new CountingUser();
        DicRepo.recordDic(dcd, user);

        // reloadDic is expected to return true and to call reloadDics once on each recorded user.
        assertTrue(user.reloadDic(dcd));
        assertEquals(1, user.reloads);
        Transmitable second = DicRepo.getDic(dcd);
        assertNotSame(first, second);
        // The expected status line holds the path, the new instance's hash code, the user count
        // and the user's class.
        assertTrue(DicRepo.printStatus().contains(
                dcd + " hashcode:" + second.hashCode() + " users:1 DicRepoTest$CountingUser@"));
    }

    public void testFreeDicOfLastUser() {
        DicRepo.getDic(dcd);
        CountingUser user = new CountingUser();
        DicRepo.recordDic(dcd, user);
        DicRepo.freeDic(dcd, user);
        // After its only user is freed, the repo is expected to drop the loaded dictionary.
        assertFalse(DicRepo.hasInstance(dcd));
    }

    public void testUnloadedFile() {
        CountingUser user = new CountingUser();
        // If getDic has never loaded this path, reloading gives false and recording a user throws.
        assertFalse(user.reloadDic(dcd));
        try {
            DicRepo.recordDic(dcd, user);
            fail("RuntimeException expected");
        } catch (RuntimeException e) {
        }
    }
}
