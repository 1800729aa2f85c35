/*
 * Wraps a single shared ZooKeeperStore behind a lazily built singleton, turning every failure into
 * EMPConfExcepton. init must run first: it creates the store, connects to the configured hosts and
 * calls mkdir to lay the persistent path tree. The read, write, exists, children and delete
 * methods only delegate to that store, so before init they fail with a null store.
 */
package com.lanrovio.empconf.core.zookeeper;

import com.lanrovio.empconf.core.config.model.EMPConf;
import com.lanrovio.empconf.core.config.model.ZNode;
import com.lanrovio.empconf.core.exception.EMPConfExcepton;
import com.lanrovio.empconf.core.utils.PathUtils;
import com.lanrovio.empconf.core.zookeeper.inner.ZooKeeperStore;

import java.util.List;

import org.apache.zookeeper.Watcher;
import org.apache.zookeeper.data.Stat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * zookeeper 管理器
 * 
 */
public class ZookeeperMgr {
	protected final static Logger LOGGER = LoggerFactory.getLogger(ZookeeperMgr.class);

	/**
	 * Stays null until init sets it, and each later init replaces it.
	 */
	private ZooKeeperStore store;

	/**
	 * The JVM builds this holder on the first getInstance call, and class initialisation makes
	 * that creation thread-safe.
	 */
	private static class SingletonHolder {
		private static ZookeeperMgr instance = new ZookeeperMgr();
	}

	public static ZookeeperMgr getInstance() {
		return SingletonHolder.instance;
	}

	/**
	 * 初始化
	 * 
	 * @throws EMPConfExcepton
	 */
	public void init(EMPConf empConf, boolean debug) throws EMPConfExcepton {
		try {
			this.store = new ZooKeeperStore(debug);
			String hosts = empConf.getZookeeperHosts();
			store.connect(hosts);
			mkdir(empConf);

		} catch (Exception e) {
			throw new EMPConfExcepton(e);
		}

	}

	/**
	 * 初始化目录结构
	 * 
	 */
	public void mkdir(EMPConf empConf) throws EMPConfExcepton {
		try {
			// 初始化zookeeper路径
			PathUtils.rootPath = PathUtils.getRootPath(empConf);

			String name = empConf.getName();
			String mode = empConf.getMode();
			String version = empConf.getVersion();

			// Parents are made before children because ZooKeeper rejects a node whose parent is
			// missing; for example, name app, mode dev and version 1.0 give /app, then /app/dev,
			// then /app/dev/1.0. Nodes that already exist are skipped.
			String path = "/" + name;
			boolean exists = store.exists(path);
			if (!exists) {
				store.writePersistent(path, null);
			}
			path = path + "/" + mode;
			exists = store.exists(path);
			if (!exists) {
				store.writePersistent(path, null);
			}
			path = path + "/" + version;
			exists = store.exists(path);
			if (!exists) {
				store.writePersistent(path, null);
			}
			// Each configured znode, such as /app/dev/1.0/org, is laid under the version path the
			// same way, so that either side's init lays the whole structure.
			for (ZNode zNode : empConf.getZnodeList()) {
				path = PathUtils.getRealPath(zNode.getName());
				if (!store.exists(path)) {
					store.writePersistent(path, null);
				}
			}
		} catch (Exception e) {
			throw new EMPConfExcepton(e);
		}
	}

	/**
	 * Like the other delegating methods, this wraps any exception, including a null store before
	 * init, in EMPConfExcepton.
	 */
	public void writePersistent(String path, String value) throws EMPConfExcepton {
		try {
			store.writePersistent(path, value);
		} catch (Exception e) {
			throw new EMPConfExcepton(e);
		}
	}

	public void writePersistentSeq(String path, String value) throws EMPConfExcepton {
		try {
			store.writePersistentSeq(path, value);
		} catch (Exception e) {
			throw new EMPConfExcepton(e);
		}

	}

	public void writeEphemeral(String path, String value) throws EMPConfExcepton {
		try {
			store.writeEphemeral(path, value);
		} catch (Exception e) {
			throw new EMPConfExcepton(e);
		}

	}

	public boolean exists(String path) throws EMPConfExcepton {
		try {
			return store.exists(path);
		} catch (Exception e) {
			throw new EMPConfExcepton(e);
		}
	}

	/**
	 * Passes the watcher and stat straight to the store, which decides how they are filled or
	 * registered.
	 */
	public String read(String path, Watcher watcher, Stat stat) throws EMPConfExcepton {
		try {
			return store.read(path, watcher, stat);
		} catch (Exception e) {
			throw new EMPConfExcepton(e);
		}
	}

	public List<String> getChildren(String path, Watcher watch, Stat stat) throws EMPConfExcepton {
		try {
			return store.getChildren(path, watch, stat);
		} catch (Exception e) {
			throw new EMPConfExcepton(e);
		}
	}

	/**
	 * 删除节点
	 * 
	 * @param path
	 * @throws EMPConfExcepton
	 */
	public void deleteNode(String path) throws EMPConfExcepton {
		try {
			store.deleteNode(path);
		} catch (Exception e) {
			throw new EMPConfExcepton(e);
		}
	}
}
