/*
 * Starts the client: it loads the client configuration, connects ZooKeeper with the current debug
 * flag, and runs every configured znode's business bean once so local state starts in sync. It
 * then registers a watch per znode, which is a child watch for sync type "01" and a data watch for
 * "02". The manager is a lazily created singleton, and debug must be set before init because init
 * reads it only once.
 */
package com.lanrovio.empconf.client;

import com.lanrovio.empconf.client.watch.NodeWatch;
import com.lanrovio.empconf.core.bizinvoke.IBizProcess;
import com.lanrovio.empconf.core.config.load.ConfigMgr;
import com.lanrovio.empconf.core.config.model.EMPConf;
import com.lanrovio.empconf.core.config.model.ZNode;
import com.lanrovio.empconf.core.exception.EMPConfExcepton;
import com.lanrovio.empconf.core.zookeeper.ZookeeperMgr;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 动态参数维护组件client端，监听znode的变化动态刷新参数完成类
 *
 */
public class EMPConfClientMgr
{	
	protected static final Logger logger = LoggerFactory.getLogger(EMPConfClientMgr.class);
	/**
	 * Read only inside init, so a value set after init never reaches ZookeeperMgr.
	 */
	public boolean debug =  false;
	
	/**
	 * 组件初始化，加载配置文件，并监听znode
	 * @throws EMPConfExcepton
	 */
	public void init() throws EMPConfExcepton
	{
		logger.info("EMPConf客户端开始启动....");
		// 初始化配置文件
		EMPConf empConf = ConfigMgr.getInstance().init(false, ConfigMgr.EMP_CONF_TYPE_CLIENT);
		
		// A missing configuration stops startup before any ZooKeeper connection is made.
		if(empConf==null){
			throw new EMPConfExcepton("EMPConf 加载配置文件出错...");
		}
		
		// 初始化ZOOKEEPER
		ZookeeperMgr.getInstance().init(empConf,debug);
		
		// 先执行所有znode的一次业务处理
		this.firstSynData(empConf);
		
		// watch 所有znode
		List<ZNode> znodeList = empConf.getZnodeList();
		
		// A znode whose sync type is neither "01" nor "02" gets no watch, although firstSynData
		// has already run its bean once.
		for(ZNode zNode : znodeList)
		{
			if(zNode.getSynType().equals("01"))
			{
				NodeWatch nodeWatch = new NodeWatch(zNode);
				nodeWatch.watchChildren();
			}else if(zNode.getSynType().equals("02"))
			{
				NodeWatch nodeWatch = new NodeWatch(zNode);
				nodeWatch.watch();
			}
		}
		
	}
	
	/**
	 * 第一次同步数据，先将所有znode进行业务处理一遍
	 * @param empConf
	 * @throws EMPConfExcepton 
	 */
	private void firstSynData(EMPConf empConf) throws EMPConfExcepton
	{
		List<ZNode> znodeList = empConf.getZnodeList();
		
		for(ZNode zNode : znodeList)
		{
			String name = zNode.getName();
			String bean = zNode.getBean();
			
			try
			{
				logger.info("开始判断ZNOD="+name + "是否需要同步数据...");
				// The bean class named in the configuration is loaded by reflection, so it needs
				// an accessible no-arg constructor; each znode gets a fresh instance.
				Class bizClass = Class.forName(bean);
				IBizProcess bizProcess = (IBizProcess)bizClass.newInstance();
				bizProcess.process(zNode);
			} catch (ClassNotFoundException e)
			{
				// Any reflection failure aborts init for the remaining znodes, and no watch has
				// been registered at that point.
				throw new EMPConfExcepton(e);
			} catch (InstantiationException e)
			{
				throw new EMPConfExcepton(e);
			} catch (IllegalAccessException e)
			{
				throw new EMPConfExcepton(e);
			} 
		}
	}
	
	/**
	 * The holder class is initialised on the first getInstance call, and JVM class initialisation
	 * makes that creation thread-safe.
	 */
	private static class SingletonHolder
	{
		private static EMPConfClientMgr instance = new EMPConfClientMgr(); 
	}
	
	public static EMPConfClientMgr getInstance()
	{
		return SingletonHolder.instance;
	}

	public boolean isDebug() {
		return debug;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}
	
	public static void main(String[] args) throws EMPConfExcepton, InterruptedException{
		EMPConfClientMgr.getInstance().init();
		// Keeps the process alive so the registered watches can go on firing.
		Thread.sleep(10000000);
	}
}
