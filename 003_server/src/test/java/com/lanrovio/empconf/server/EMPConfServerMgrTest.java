/*
 * Starts an in-process ZooKeeper on the port named in the server config and runs
 * EMPConfServerMgr.main once. It then checks that exactly one notice child exists under
 * /app/dev/1.0/org, named org~<today as yyyyMMdd>~ plus the sequence, with the data "admin;李四;".
 */
package com.lanrovio.empconf.server;

import static org.junit.Assert.assertEquals;

import com.lanrovio.empconf.core.config.load.ConfigParse;
import com.lanrovio.empconf.core.config.model.EMPConf;
import com.lanrovio.empconf.core.zookeeper.ZookeeperMgr;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.zookeeper.server.ServerCnxnFactory;
import org.apache.zookeeper.server.ZooKeeperServer;
import org.junit.Test;
import org.springframework.util.ResourceUtils;

public class EMPConfServerMgrTest {

	@Test
	public void mainPublishesNoticeUnderOrg() throws Exception {
		// a fresh ZooKeeper on the port of the server's own config
		EMPConf conf = ConfigParse.parse(DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(ResourceUtils.getFile("classpath:empconf_server.xml")));
		File dir = Files.createTempDirectory("zk").toFile();
		ServerCnxnFactory.createFactory(Integer.parseInt(conf.getZookeeperHosts().split(":")[1]), 60)
				.startup(new ZooKeeperServer(dir, dir, 2000));

		EMPConfServerMgr.main(new String[0]);

		// No watcher and no stat are needed for a one-off read.
		List<String> children = ZookeeperMgr.getInstance().getChildren("/app/dev/1.0/org", null, null);
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		// The first sequential child of a fresh parent gets sequence 0000000000, and a one-element
		// list shows main published exactly one notice.
		assertEquals(Arrays.asList("org~" + today + "~0000000000"), children);
		assertEquals("admin;李四;", ZookeeperMgr.getInstance().read("/app/dev/1.0/org/" + children.get(0), null, null));
	}
}
