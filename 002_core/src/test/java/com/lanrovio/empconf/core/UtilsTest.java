package com.lanrovio.empconf.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanrovio.empconf.core.config.load.ConfigMgr;
import com.lanrovio.empconf.core.utils.SynFlagUtils;
import com.lanrovio.empconf.core.utils.ZKDataUtils;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class UtilsTest {

	@Test
	public void flagRecordsSyncedIndexAndLockState() throws Exception {
		// SynFlagUtils needs a loaded config (src/test/resources); its file lies in the working directory
		ConfigMgr.getInstance().init(true, ConfigMgr.EMP_CONF_TYPE_SERVER);
		new File("empconf.sysn.flag").delete();
		List<String> children = Arrays.asList("org~20261217~0000000004", "org~20261217~0000000002",
				"org~20261218~0000000010");
		SynFlagUtils flags = SynFlagUtils.getInstance();
		assertEquals(children, flags.getChange("org", children));
		flags.lock("org");
		assertTrue(SynFlagUtils.getInstance().isLock("org"));
		assertEquals(children, flags.getChange("org", children));

		flags.writeNodeInfo("org", "org~20261217~0000000004;unlock");
		assertFalse(SynFlagUtils.getInstance().isLock("org"));
		List<String> newer = Arrays.asList("org~20261218~0000000010");
		assertEquals(newer, flags.getChange("org", children));
		flags.lock("org");
		assertEquals(newer, SynFlagUtils.getInstance().getChange("org", children));
		flags.unLock("org");
		assertFalse(SynFlagUtils.getInstance().isLock("org"));
		assertEquals(newer, SynFlagUtils.getInstance().getChange("org", children));
	}

	@Test
	public void zkDataRoundTrip() {
		List<String> keys = Arrays.asList("admin", "李四");
		assertEquals("admin;李四;", ZKDataUtils.toZKData(keys));
		assertEquals(keys, ZKDataUtils.splitData(ZKDataUtils.toZKData(keys)));
	}
}
