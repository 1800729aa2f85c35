/*
 * Base class for business beans that turns znode notifications into lists of business keys for the
 * subclass's bizProcess. Sync type "02" reads the znode's single data value and passes it as a
 * one-element list. Sync type "01" treats the znode's children as data nodes, each holding several
 * keys. Under a SynFlagUtils lock, it reads only the children not yet recorded, calls bizProcess,
 * and then writes the newest child it read as the record. readNodeList carries the read set from
 * getBizChangeKeys to getMaxNodeName within one run.
 */
package com.lanrovio.empconf.client.bizinvoke.impl;

import com.lanrovio.empconf.core.bizinvoke.IBizProcess;
import com.lanrovio.empconf.core.config.model.ZNode;
import com.lanrovio.empconf.core.exception.EMPConfExcepton;
import com.lanrovio.empconf.core.utils.PathUtils;
import com.lanrovio.empconf.core.utils.SynFlagUtils;
import com.lanrovio.empconf.core.utils.ZKDataUtils;
import com.lanrovio.empconf.core.zookeeper.ZookeeperMgr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.zookeeper.data.Stat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 业务逻辑处理抽象类，业务逻辑处理类将继承此抽象类
 * 并实现bizProcess方法，用于具体的业务处理
 *
 */
public abstract class AbstractBizProcess implements IBizProcess
{
	protected static final Logger logger = LoggerFactory.getLogger(AbstractBizProcess.class);
	
	// 本次已读取业务键值的数据节点
	private List<String> readNodeList = new ArrayList<String>();
	
	/**
	 * ZNOD类型为01，每次通知返回的数据包含多个键值，进入branch逻辑
	 */
	@Override
	public Object process(ZNode znode) throws EMPConfExcepton 
	{
		// On the "02" path this stays null, and bizProcess's return value is discarded.
		Object retObj = null;
		String znodeName = znode.getName();
		
		if(znode.getSynType().equals("01"))
		{
			return processWithSynTypeData(znode);
		}
		
		// 否则，ZNODE的同步类型是02，每次通知返回的数据包含一个键值，继续下面处理逻辑
		String path = PathUtils.getRealPath(znodeName);
		String configData = ZookeeperMgr.getInstance().read(path, null, new Stat());
		List<String> configDataList = new ArrayList<String>();
		configDataList.add(configData);
		
		// 调用具体的子类完成业务处理
		this.bizProcess(znodeName,configDataList);
		return retObj;
	}
	
	/**
	 * 同步请求包含多个键值，将有逻辑来控制同步推送，避免重复同步
	 * @param znode
	 * @return
	 * @throws EMPConfExcepton 
	 */
	private Object processWithSynTypeData(ZNode znode) throws EMPConfExcepton 
	{
		Object retObj = null;
		String znodeName = znode.getName();
		String path = PathUtils.getRealPath(znodeName);
		boolean flag = false;
		
		//先判断当前ZNODE是否已经在处理,如果处理中等待处理
		int count = 10;
		while(SynFlagUtils.getInstance().isLock(znodeName))
		{
			logger.debug("ZNODE="+znodeName+"已经在处理中，当前线程处理等待处理");
			try {
				Thread.sleep(1000);
				count--;
				if(count<=0)
				{
					logger.error("ZNODE="+znodeName+"节点被锁，已经重试10次，本次业务处理将中断");
					return null;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		try
		{
			//节点锁操作
			SynFlagUtils.getInstance().lock(znodeName);
			// Marks that this call took the lock, so the finally block writes the record only in
			// that case.
			flag = true;
			logger.debug("ZNODE="+znodeName+"节点加锁，待当前业务逻辑处理完成后再释放锁...");

			//需要处理的更新的业务键值
			List<String> bizKey = getBizChangeKeys(znodeName,path);
			//如果不需要更新,则返回，释放锁
			if(bizKey.size()==0)
			{
				logger.debug("从zookeeper中未查询到本次需要处理的业务KEY,本次处理将返回...");
				return null;
			}
			
			//调用具体的子类完成业务处理
			try
			{
				logger.debug("ZNODE="+znodeName+"，业务逻辑处理开始...");
				retObj = bizProcess(znodeName,bizKey);
				logger.debug("ZNODE="+znodeName+"，业务逻辑处理结束");
			} 
			catch (Exception e)
			{
				logger.error("bizProcess出错",e);
			}
			
		}catch(Exception e)
		{
			SynFlagUtils.getInstance().unLock(znodeName);
			throw new EMPConfExcepton(e);
		}finally
		{
			if(flag)
			{
				// 当同步完成后，写入InfoZnode最大的数据节点名称到同步记录节点，并解锁
				String nodeInfo = this.getMaxNodeName(znodeName,path)+SynFlagUtils.PROP_SPLIT_FLAG+"unlock";
				SynFlagUtils.getInstance().writeNodeInfo(znodeName, nodeInfo);
				logger.debug("ZNODE="+znodeName+"节点解锁成功.");
			}
		}
		return retObj;
	}
	
	/**
	 * 不同的系统通过继承此抽象类实现具体的业务处理
	 * @param znodeName
	 * @param bizKeys
	 * @return
	 */
	public abstract Object bizProcess(String znodeName,List<String> bizKeys);
	
	/**
	 * 查询当前节点下的变化的业务数据节点
	 * @param znodeName
	 * @param path
	 * @return
	 * @throws EMPConfExcepton 
	 */
	protected List<String> getBizChangeKeys(String znodeName,String path) throws EMPConfExcepton
	{
		// Keys from each changed data node are appended in the order of changeNodeList, and
		// duplicates across nodes are kept.
		List<String> bizKey = new ArrayList<String>();
		
		// 查询所有的子节点
		List<String> cnodeList = ZookeeperMgr.getInstance().getChildren(path, null, null);
		// 获取需要同步的子节点名称
		List<String> changeNodeList = SynFlagUtils.getInstance().getChange(znodeName, cnodeList);
		
		//读取所需要同步的业务键值
		for(String nodeName : changeNodeList)
		{
			String data = ZookeeperMgr.getInstance().read(path+"/"+nodeName, null, null);
			bizKey.addAll(ZKDataUtils.splitData(data));
		}
		// Remembers exactly which nodes were read, so getMaxNodeName never records a node whose
		// keys were not processed.
		readNodeList = changeNodeList;
		
		return bizKey;
	}
	
	/**
	 * 获取当前节点下的最大的数据节点名称
	 * @param znodeName
	 * @param path
	 * @return
	 * @throws EMPConfExcepton 
	 */
	private String getMaxNodeName(String znodeName,String path) throws EMPConfExcepton
	{
		// 查询所有的子节点
		List<String> cnodeList = ZookeeperMgr.getInstance().getChildren(path, null, null);
		// 获取需要同步的子节点名称
		List<String> changeNodeList = SynFlagUtils.getInstance().getChange(znodeName, cnodeList);
		// 只记录已读取的节点，处理期间新增的节点留给下次通知
		changeNodeList.retainAll(readNodeList);

		// 说明没有新增的数据节点，则取同步记录节点名称，返回
		if(changeNodeList.size()==0)
		{
			// Nothing read means the existing record is returned unchanged. For example, if the
			// children are n1, n2 and n3 but only n1 and n2 were read, the maximum of n1 and n2 is
			// recorded and n3 waits.
			return SynFlagUtils.getInstance().getNodeFlag(znodeName);
		}
		else
		{
			// ZooKeeper lists children in no order; names of the form name~yyyyMMdd~index (10-digit
			// index) sort in publishing order, so the largest is recorded.
			return Collections.max(changeNodeList);
		}
	}
}
