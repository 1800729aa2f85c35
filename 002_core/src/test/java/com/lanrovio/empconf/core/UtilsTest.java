/*
 * Checks the per-znode flag file that SynFlagUtils keeps in the working directory, and the
 * ZKDataUtils key format. The flag test runs in order, starting from a deleted file. With no
 * record, every child is returned. Once a record names a synced child, only children with a higher
 * sequence come back. Locking and unlocking change only the lock state, and the lock stays visible
 * while another thread calls getInstance.
 */
package com.lanrovio.empconf.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanrovio.empconf.core.config.load.ConfigMgr;
import com.lanrovio.empconf.core.utils.SynFlagUtils;
import com.lanrovio.empconf.core.utils.ZKDataUtils;

import java.io.File;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class UtilsTest {

	@Test
	public void flagRecordsSyncedIndexAndLockState() throws Exception {
		// SynFlagUtils needs a loaded config (src/test/resources); its file lies in the working directory
		ConfigMgr.getInstance().init(true, ConfigMgr.EMP_CONF_TYPE_SERVER);
		new File("empconf.sysn.flag").delete();
		// Deliberately unsorted, with sequences 4, 2 and 10.
		List<String> children = Arrays.asList("org~20261217~0000000004", "org~20261217~0000000002",
				"org~20261218~0000000010");
		SynFlagUtils flags = SynFlagUtils.getInstance();
		// With no record, getChange returns every child in the given order.
		assertEquals(children, flags.getChange("org", children));
		flags.lock("org");
		assertTrue(SynFlagUtils.getInstance().isLock("org"));
		assertEquals(children, flags.getChange("org", children));

		// The record has the form "<child>;unlock". After it names sequence 4, children 0002 and
		// 0004 are dropped and only 0010 is returned.
		flags.writeNodeInfo("org", "org~20261217~0000000004;unlock");
		assertFalse(SynFlagUtils.getInstance().isLock("org"));
		List<String> newer = Arrays.asList("org~20261218~0000000010");
		assertEquals(newer, flags.getChange("org", children));
		flags.lock("org");
		assertEquals(newer, SynFlagUtils.getInstance().getChange("org", children));
		flags.unLock("org");
		assertFalse(SynFlagUtils.getInstance().isLock("org"));
		assertEquals(newer, SynFlagUtils.getInstance().getChange("org", children));

		// a sync thread reads the lock while another calls getInstance
		flags.lock("org");
		Thread other = new Thread(() -> {
			for (int i = 0; i < 2000; i++) {
				try {
					SynFlagUtils.getInstance();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		other.start();
		while (other.isAlive()) {
			assertTrue(flags.isLock("org"));
		}
		// and no read or write leaves the file open
		Path flagFile = new File("empconf.sysn.flag").getCanonicalFile().toPath();
		// Each entry of /proc/self/fd is a link to a file this process holds open, and none may
		// point at the flag file; this check needs a system with /proc.
		try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
			for (Path fd : fds) {
				assertFalse(flagFile.equals(Files.readSymbolicLink(fd)));
			}
		}
	}

	@Test
	public void zkDataRoundTrip() {
		List<String> keys = Arrays.asList("admin", "李四");
		// Each key is followed by ";", and splitData restores the list, non-ASCII keys included.
		assertEquals("admin;李四;", ZKDataUtils.toZKData(keys));
		assertEquals(keys, ZKDataUtils.splitData(ZKDataUtils.toZKData(keys)));
	}
}
