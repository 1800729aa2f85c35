/*
 * Tests the config client end to end against a fresh in-process ZooKeeper, with one client started
 * once for all tests. Before the client starts, setup lays the paths, publishes twelve pending
 * notices under org and a redis value, as the server would. Everything printed goes into one
 * shared buffer. printed() picks out bean output lines, and handled() counts NodeWatch completion
 * lines so a test can wait for asynchronous handling. Each test compares only the lines printed
 * after its own starting count, so the tests do not depend on their order.
 */
package com.lanrovio.empconf.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanrovio.empconf.client.bizinvoke.impl.AbstractBizProcess;
import com.lanrovio.empconf.core.config.load.ConfigMgr;
import com.lanrovio.empconf.core.config.load.ConfigParse;
import com.lanrovio.empconf.core.config.model.EMPConf;
import com.lanrovio.empconf.core.config.model.ZNode;
import com.lanrovio.empconf.core.utils.PathUtils;
import com.lanrovio.empconf.core.utils.SynFlagUtils;
import com.lanrovio.empconf.core.zookeeper.ZookeeperMgr;
import com.lanrovio.empconf.demo.SynOrg;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.zookeeper.server.ServerCnxnFactory;
import org.apache.zookeeper.server.ZooKeeperServer;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.util.ResourceUtils;

/**
 * One client, started once, against a fresh in-process ZooKeeper.
 * What the demo beans print and what NodeWatch logs are read back from the console.
 */
public class EMPConfClientMgrTest {
	/**
	 * Only grows, and every helper rereads it whole, so tests slice from a count taken before they
	 * act.
	 */
	private static final ByteArrayOutputStream CONSOLE = new ByteArrayOutputStream();
	/** Enough pending notices that ZooKeeper rarely lists the newest first. */
	private static final int PENDING = 12;
	/**
	 * Captured before any test publishes, so the init check sees only what init printed.
	 */
	private static List<String> printedAtInit;

	@BeforeClass
	public static void startClientWithPendingNotices() throws Exception {
		// The client config is parsed here only to learn the ZooKeeper port.
		EMPConf conf = ConfigParse.parse(DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(ResourceUtils.getFile("classpath:empconf_client.xml")));
		File dir = Files.createTempDirectory("zk").toFile();
		// The port is the text after the first colon of the hosts string, so "localhost:2181"
		// gives 2181; the factory allows 60 connections and the server ticks every 2000 ms.
		ServerCnxnFactory.createFactory(Integer.parseInt(conf.getZookeeperHosts().split(":")[1]), 60)
				.startup(new ZooKeeperServer(dir, dir, 2000));
		// Removes any flag file a previous run left in the working directory, so the client starts
		// with no record of synced notices.
		new File("empconf.sysn.flag").delete();

		// as the server does, before the client starts: lay the paths, publish notices, set redis
		ZookeeperMgr.getInstance().init(conf, false);
		// Publishes the keys p0 to p11.
		for (int i = 0; i < PENDING; i++) {
			publish("org", "p" + i);
		}
		ZookeeperMgr.getInstance().writePersistent(PathUtils.getRealPath("redis"), "localhost:6379");

		// Autoflush is on so each println reaches the buffer at once; both streams are switched
		// before init so init-time output is caught.
		PrintStream console = new PrintStream(CONSOLE, true, "UTF-8");
		System.setOut(console);
		System.setErr(console);
		EMPConfClientMgr.getInstance().init();
		printedAtInit = printed();
	}

	@Test
	public void initHandsPendingKeysAndNodeValueToBeans() {
		// The first line is one bean call's list, such as "[p3, p0, …]". Brackets are stripped and
		// the keys sorted, because ZooKeeper lists children in no fixed order; as strings "p10"
		// sorts before "p2" on both sides alike.
		List<String> keys = new ArrayList<String>(Arrays.asList(printedAtInit.get(0).replaceAll("[\\[\\]]", "").split(", ")));
		Collections.sort(keys);
		List<String> expected = new ArrayList<String>();
		for (int i = 0; i < PENDING; i++) {
			expected.add("p" + i);
		}
		Collections.sort(expected);
		assertEquals(expected, keys);
		// Exactly two lines: all twelve keys in a single bean call, then the redis value.
		assertEquals(Arrays.asList(printedAtInit.get(0), "key=localhost:6379"), printedAtInit);
	}

	/** Also the first notice after the pending ones, whichever test runs first. */
	@Test
	public void noticesInARowReachBeanOnceEach() throws Exception {
		// Each notice yields one line holding only its own key, so earlier keys are not delivered
		// again.
		assertEquals(Arrays.asList("[n1]"), notice("n1"));
		assertEquals(Arrays.asList("[n2]"), notice("n2"));
	}

	@Test
	public void processWithNothingNewKeepsRecord() throws Exception {
		int from = printed().size();
		// as firstSynData does at a restart with nothing pending
		new SynOrg().process(ConfigMgr.getEmpConf().getZnodeList().get(0));
		notice("r1");
		assertEquals(Arrays.asList("[r1]"), printed().subList(from, printed().size()));
	}

	@Test
	public void nodeValueSetWhileRunningReachesBean() throws Exception {
		int from = printed().size();
		int handled = handled("redis");
		ZookeeperMgr.getInstance().writePersistent(PathUtils.getRealPath("redis"), "localhost:6380");
		awaitHandled("redis", handled);
		assertEquals(Arrays.asList("key=localhost:6380"), printed().subList(from, printed().size()));
	}

	@Test
	public void noticePublishedWhileBeanRunsComesNextTime() throws Exception {
		// A parent node with no data, outside the configured znodes, driven only through process
		// below.
		ZookeeperMgr.getInstance().writePersistent(PathUtils.getRealPath("late"), null);
		publish("late", "a");
		List<String> got = new ArrayList<String>();
		// On its first call (got holds just "a") the bean publishes "b" while it is still running;
		// the second process call must deliver exactly "b", neither losing it nor repeating "a".
		AbstractBizProcess bean = new AbstractBizProcess() {
			public Object bizProcess(String znodeName, List<String> bizKeys) {
				got.addAll(bizKeys);
				try {
					if (got.size() == 1) {
						publish("late", "b");
					}
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				return null;
			}
		};
		ZNode late = new ZNode();
		late.setName("late");
		bean.process(late);
		bean.process(late);
		assertEquals(Arrays.asList("a", "b"), got);
	}

	/** The child that EMPConfServerMgr.noticeZK writes. */
	private static void publish(String znode, String key) throws Exception {
		// The sequence number is appended to the flag, and the data is the key followed by ";",
		// the same form as "admin;李四;".
		String flag = new SynFlagUtils().getNodeFlagWithOutIndex(znode);
		ZookeeperMgr.getInstance().writePersistentSeq(PathUtils.getRealPath(znode) + "/" + flag, key + ";");
	}

	/** Publishes a notice and returns what the beans printed until NodeWatch had handled it. */
	private static List<String> notice(String key) throws Exception {
		// Counts are taken before publishing so the wait and the slice refer only to this notice.
		int from = printed().size();
		int handled = handled("org");
		publish("org", key);
		awaitHandled("org", handled);
		return printed().subList(from, printed().size());
	}

	private static List<String> printed() {
		List<String> lines = new ArrayList<String>();
		for (String line : CONSOLE.toString(StandardCharsets.UTF_8).split("\n")) {
			// Keeps whole lines of the form "[…]" with no inner "]", or lines starting "key=",
			// which drops log output.
			if (line.matches("\\[[^]]*\\]") || line.startsWith("key=")) {
				lines.add(line);
			}
		}
		return lines;
	}

	private static int handled(String znode) {
		// Counts completion lines for one znode by splitting on them: n matches give n+1 pieces.
		// The limit -1 keeps trailing empty pieces, so a match at the very end of the buffer is
		// still counted.
		return CONSOLE.toString(StandardCharsets.UTF_8).split("ZNODE=" + znode + " bean=\\S+处理完成", -1).length - 1;
	}

	private static void awaitHandled(String znode, int before) throws InterruptedException {
		// Polls every 50 ms, at most 200 times, about ten seconds, before asserting the count
		// rose.
		for (int i = 0; i < 200 && handled(znode) == before; i++) {
			Thread.sleep(50);
		}
		assertTrue("NodeWatch did not handle the change of " + znode, handled(znode) > before);
	}
}
