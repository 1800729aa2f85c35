/*
 * Wraps one ZooKeeper session for reading, writing and deleting nodes. connect must run first,
 * since every other method uses the client it creates. Values are stored as UTF-8 bytes, and a
 * null value is stored and read back as null. When debug is on, each call logs its name and path.
 */
package com.lanrovio.empconf.core.zookeeper.inner;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.WatchedEvent;
import org.apache.zookeeper.Watcher;
import org.apache.zookeeper.ZooDefs;
import org.apache.zookeeper.ZooKeeper;
import org.apache.zookeeper.data.Stat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * zookeeper 客户端的存取操作，节点数据以UTF-8文本存放
 * 
 */
public class ZooKeeperStore {
	protected final static Logger LOGGER = LoggerFactory.getLogger(ZooKeeperStore.class);
	private static final int SESSION_TIMEOUT = 30000;

	private boolean debug;
	private ZooKeeper zk;

	public ZooKeeperStore(boolean debug) {
		this.debug = debug;
	}

	/**
	 * 连接zookeeper，会话建立后返回
	 */
	public void connect(String hosts) throws Exception {
		log("connect", hosts);
		// connect blocks on this latch until the session watcher reports SyncConnected; await has
		// no timeout.
		final CountDownLatch connected = new CountDownLatch(1);
		// This watcher stays the session's default watcher; later events are ignored, and counting
		// down an already-open latch does nothing.
		zk = new ZooKeeper(hosts, SESSION_TIMEOUT, new Watcher() {
			public void process(WatchedEvent event) {
				if (event.getState() == Event.KeeperState.SyncConnected) {
					connected.countDown();
				}
			}
		});
		connected.await();
	}

	public boolean exists(String path) throws Exception {
		log("exists", path);
		return zk.exists(path, false) != null;
	}

	/**
	 * 节点不存在时创建，存在时更新数据
	 */
	public void writePersistent(String path, String value) throws Exception {
		log("writePersistent", path);
		// Creates the node when absent, otherwise overwrites it; version -1 matches any current
		// version.
		if (zk.exists(path, false) == null) {
			zk.create(path, toBytes(value), ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.PERSISTENT);
		} else {
			zk.setData(path, toBytes(value), -1);
		}
	}

	/**
	 * 创建顺序节点，zookeeper在path后追加10位序号
	 */
	public void writePersistentSeq(String path, String value) throws Exception {
		log("writePersistentSeq", path);
		// The created name, path plus the sequence, is not returned, so readers find it by listing
		// the parent's children.
		zk.create(path, toBytes(value), ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.PERSISTENT_SEQUENTIAL);
	}

	public void writeEphemeral(String path, String value) throws Exception {
		log("writeEphemeral", path);
		// ZooKeeper removes an ephemeral node when this session ends.
		zk.create(path, toBytes(value), ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.EPHEMERAL);
	}

	public String read(String path, Watcher watcher, Stat stat) throws Exception {
		log("read", path);
		byte[] data = zk.getData(path, watcher, stat);
		return data == null ? null : new String(data, StandardCharsets.UTF_8);
	}

	public List<String> getChildren(String path, Watcher watcher, Stat stat) throws Exception {
		log("getChildren", path);
		return zk.getChildren(path, watcher, stat);
	}

	public void deleteNode(String path) throws Exception {
		log("deleteNode", path);
		// Version -1 deletes whatever version exists; ZooKeeper refuses to delete a node that
		// still has children.
		zk.delete(path, -1);
	}

	private byte[] toBytes(String value) {
		return value == null ? null : value.getBytes(StandardCharsets.UTF_8);
	}

	private void log(String call, String path) {
		if (debug) {
			LOGGER.info("zookeeper " + call + "：" + path);
		}
	}
}
