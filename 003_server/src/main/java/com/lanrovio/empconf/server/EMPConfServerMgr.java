/*
 * Server-side singleton that loads the server configuration, starts the ZooKeeper connection and
 * records the configured root path, then publishes cache-refresh notices. Each notice serialises a
 * list of business keys and writes it under the child path for a given node name; init must
 * succeed first so ZookeeperMgr is ready.
 */
package com.lanrovio.empconf.server;

import com.lanrovio.empconf.core.config.load.ConfigMgr;
import com.lanrovio.empconf.core.config.model.EMPConf;
import com.lanrovio.empconf.core.exception.EMPConfExcepton;
import com.lanrovio.empconf.core.utils.PathUtils;
import com.lanrovio.empconf.core.utils.ZKDataUtils;
import com.lanrovio.empconf.core.zookeeper.ZookeeperMgr;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EMPConfServerMgr {
	protected final static Logger logger = LoggerFactory.getLogger(EMPConfServerMgr.class);
	//是否启用调试模式 
	protected boolean debug = false;

	/**
	 * 初始化，加载配置文件并初始化ZK
	 * @param debug 是否开启Debug模式
	 * @throws EMPConfExcepton
	 */
	public void init(boolean debug) throws EMPConfExcepton {
		logger.info("EMPConf服务端开始启动....");
		//加载配置文件
		EMPConf empConf = ConfigMgr.getInstance().init(false, ConfigMgr.EMP_CONF_TYPE_SERVER);
		if(empConf==null){
			throw new EMPConfExcepton("EMPConf 加载配置文件出错...");
		}
		// The debug argument goes only to ZookeeperMgr; the debug field changes only through
		// setDebug.
		ZookeeperMgr.getInstance().init(empConf, debug);
		String rootPath = PathUtils.getRootPath(empConf);
		// Stored statically on PathUtils so later path lookups share it.
		PathUtils.rootPath = rootPath;

	}
	/**
	 * 通知缓存刷新
	 * @param znodeName 节点名称
	 * @param bizKey 缓存的业务主键
	 */
	public void noticeZK(String znodeName,List<String> bizKey) throws EMPConfExcepton {
		//通知指定Key刷新
		String  path = PathUtils.getWriteChildPath(znodeName);
		String data = ZKDataUtils.toZKData(bizKey);
		// A persistent sequential node gives each notice its own numbered node rather than
		// overwriting earlier ones.
		ZookeeperMgr.getInstance().writePersistentSeq(path, data);
	}
	//单实例
	private static class SingletonHolder {
		/**
		 * Created on first getInstance call; JVM class initialisation makes this thread-safe.
		 */
		private static EMPConfServerMgr instance = new EMPConfServerMgr();
	}
	public static EMPConfServerMgr getInstance() {
		return SingletonHolder.instance;
	}

	public boolean isDebug() {
		return debug;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}
	
	/**
	 * Demo run: notifies refresh of two keys under node "org".
	 */
	public static void main(String[] args) throws EMPConfExcepton {
		getInstance().init(false);
		
		List<String> bizKey = new ArrayList<String>();
		bizKey.add("admin");
		bizKey.add("李四");
		getInstance().noticeZK("org", bizKey);
	}
}
