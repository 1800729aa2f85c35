/*
 * Watches one configured znode and, on each notification, reruns the znode's business bean. The
 * constructor resolves the ZooKeeper path and creates it as a persistent node when absent, so a
 * watch can always be set. watchChildren and watch register this object through getChildren or
 * read. process calls the bean on child or data changes, logs disconnection and session expiry,
 * and always registers a new NodeWatch for the next event.
 */
package com.lanrovio.empconf.client.watch;

import com.lanrovio.empconf.core.bizinvoke.IBizProcess;
import com.lanrovio.empconf.core.config.model.ZNode;
import com.lanrovio.empconf.core.exception.EMPConfExcepton;
import com.lanrovio.empconf.core.utils.PathUtils;
import com.lanrovio.empconf.core.zookeeper.ZookeeperMgr;

import org.apache.zookeeper.WatchedEvent;
import org.apache.zookeeper.Watcher;
import org.apache.zookeeper.data.Stat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 用于监听每一个znode的数据变化通知，并回调业务处理类
 *
 */
public class NodeWatch implements Watcher
{    
	protected static final Logger logger = LoggerFactory.getLogger(NodeWatch.class);
	
	private String path  = null;
	private String name  = null;
	private String bean  = null;
	private ZNode znode  = null;
	
	public NodeWatch(ZNode znode) throws EMPConfExcepton
	{
		// The constructor talks to ZooKeeper, so ZookeeperMgr must be initialised before any
		// NodeWatch is created.
		this.znode = znode;
		name = znode.getName();
		bean = znode.getBean();
		path = PathUtils.getRealPath(name);
	
		boolean exist = ZookeeperMgr.getInstance().exists(path);
		if(!exist)
		{
			// The path is created with null data, so an "02" read before anything is written sees
			// no value.
			ZookeeperMgr.getInstance().writePersistent(path, null);
		}
	}
	
	/**
	 * 监听的事件类型包括znode下的子节点变化(01)
	 * @throws EMPConfExcepton 
	 */
	public void watchChildren() throws EMPConfExcepton
    { 
		logger.debug("watch："+path);
		Stat stat = new Stat();
		// The Stat is filled but unused; the call is made to register this watcher.
		ZookeeperMgr.getInstance().getChildren(path, this, stat);
    }
	
	/**
	 * 监听的事件类型包括znode节点的数据更新(02)
	 * @throws EMPConfExcepton 
	 */
	public void watch() throws EMPConfExcepton
	{ 
		logger.debug("watch："+path);
		Stat stat = new Stat();
		ZookeeperMgr.getInstance().read(path, this, stat);
	}
     
	/**
	 * 事件处理
	 */
	public void process(WatchedEvent watchedEvent)
    {   
		logger.info("ZNODE="+name+" watch事件触发，开始回调bean="+bean);
		try
		{
			// type包括节点创建(NodeCreated)、删除(NodeDelete)、数据变化(NodeDataChanged)、子节点变化(NodeChildrenChanged)
			if(watchedEvent.getType() == Watcher.Event.EventType.NodeChildrenChanged  || 
			   watchedEvent.getType() == Watcher.Event.EventType.NodeDataChanged  )
			{
				// A new bean instance per event, so no bean state is shared between notifications.
				Class bizClass = Class.forName(bean);
				IBizProcess bizProcess = (IBizProcess)bizClass.newInstance();
				bizProcess.process(znode);
			}

			// 若是客户端状态改变，不做具体的业务操作，而是通知，否则继续监听
			if(watchedEvent.getState() == Watcher.Event.KeeperState.Disconnected)
			{
				logger.error("zookeeper连接已经断，业务处理不能进行...");
			}
			
			if(watchedEvent.getState() == Watcher.Event.KeeperState.Expired)
			{
				logger.error("zookeeper session过期，业务处理不能进行...");
			}
			
		} catch (Exception e)
		{
			logger.error("ZNODE="+name+" bean="+bean+"处理出错.",e);
		}finally
		{
			try
			{
				// ZooKeeper watches fire once, so every event re-registers here, even when the
				// bean fails, the way EMPConfClientMgr.init registers: children for 01, data otherwise.
				NodeWatch nodeWatch = new NodeWatch(znode);
				if(znode.getSynType().equals("01"))
				{
					nodeWatch.watchChildren();
				}else
				{
					nodeWatch.watch();
				}
			} catch (EMPConfExcepton e1)
			{
				logger.error("ZNODE="+name+"追加watch失败",e1);
			}
		}
		// Logged even after a failure, because the catch block absorbs bean errors.
		logger.info("ZNODE="+name+" bean="+bean+"处理完成.");
    }	
}
