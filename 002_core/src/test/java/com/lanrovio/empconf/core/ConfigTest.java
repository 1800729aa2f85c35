/*
 * Checks config loading. A missing client config file raises EMPConfExcepton with a
 * FileNotFoundException cause. A second server init returns the object the first one loaded. A
 * znode without a synType attribute parses as "01".
 */
package com.lanrovio.empconf.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanrovio.empconf.core.config.load.ConfigMgr;
import com.lanrovio.empconf.core.config.load.ConfigParse;
import com.lanrovio.empconf.core.config.model.EMPConf;
import com.lanrovio.empconf.core.config.model.ZNode;
import com.lanrovio.empconf.core.exception.EMPConfExcepton;

import java.io.FileNotFoundException;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.xml.sax.InputSource;

public class ConfigTest {

	@Test
	public void missingConfigFileThrows() {
		// 002_core ships no empconf_client.xml
		try {
			ConfigMgr.getInstance().init(true, ConfigMgr.EMP_CONF_TYPE_CLIENT);
			fail();
		} catch (EMPConfExcepton e) {
			assertTrue(e.getCause() instanceof FileNotFoundException);
		}
	}

	@Test
	public void repeatInitReturnsLoadedConfig() throws Exception {
		// The second call passes false yet must return the very same instance, so the config is
		// loaded once and kept.
		EMPConf loaded = ConfigMgr.getInstance().init(true, ConfigMgr.EMP_CONF_TYPE_SERVER);
		assertSame(loaded, ConfigMgr.getInstance().init(false, ConfigMgr.EMP_CONF_TYPE_SERVER));
	}

	@Test
	public void synTypeDefaultsTo01() throws Exception {
		// The first znode omits synType and the second sets "02", so both the default and an
		// explicit value are checked.
		String xml = "<empconf><globle/><znodes><znode name='org' bean='a.B'/>"
				+ "<znode name='redis' bean='a.R' synType='02'/></znodes></empconf>";
		List<ZNode> znodes = ConfigParse.parse(DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml)))).getZnodeList();
		assertEquals("01", znodes.get(0).getSynType());
		assertEquals("02", znodes.get(1).getSynType());
	}
}
