/*
 * Holds the loaded configuration: the global settings plus the list of znodes to synchronise.
 * ConfigParse fills it through the setters and addZnode, ConfigMgr keeps the instance that other
 * classes read, and toString formats it for the load log.
 */
package com.lanrovio.empconf.core.config.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 配置对象
 *
 */
public class EMPConf {
	private String type=null;   //参数配置角色 Client Server 
	private String name=null;   //项目名称
	private String zookeeperHosts=null;   //zookeeper地址
	private String mode=null;   //环境
	private String version=null;   //项目版本	 
	/**
	 * Stays -1 when the configuration has no timer.interval element, because ConfigParse only
	 * overwrites it when that element is present.
	 */
	private int timerInterval=-1;   //同步节点延时间隔，-1为不延时 
	private int serverCleanCycle=30; //服务端定时清理无用节点线程运行 间隔，默认30
	/**
	 * ConfigParse never sets this, so it stays null unless setFlagPath is called, and SynFlagUtils
	 * then falls back to the working directory.
	 */
	private String flagPath=null;
	private List<ZNode> znodeList=new ArrayList<ZNode>();
	
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getMode() {
		return mode;
	}
	public void setMode(String mode) {
		this.mode = mode;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public int getTimerInterval() {
		return timerInterval;
	}
	public void setTimerInterval(int timerInterval) {
		this.timerInterval = timerInterval;
	}
	public int getServerCleanCycle() {
		return serverCleanCycle;
	}
	public void setServerCleanCycle(int serverCleanCycle) {
		this.serverCleanCycle = serverCleanCycle;
	}
	public List<ZNode> getZnodeList() {
		// Returns the live list, so changes made by callers show up in this object.
		return znodeList;
	}
	public void setZnodeList(List<ZNode> znodeList) {
		this.znodeList = znodeList;
	}
	public void addZnode(ZNode znode) {
		// setZnodeList can leave the list null, so the list is recreated when needed.
		if(znodeList==null){
			znodeList = new ArrayList<ZNode>();
		}
		znodeList.add(znode);
	}
	public String getZookeeperHosts() {
		return zookeeperHosts;
	}
	public void setZookeeperHosts(String zookeeperHosts) {
		this.zookeeperHosts = zookeeperHosts;
	}
	public String getFlagPath() {
		return flagPath;
	}
	public void setFlagPath(String flagPath) {
		this.flagPath = flagPath;
	}
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("globle:{\n");
		sb.append("  type:"+getType() + ",zookeeperHost:"+getZookeeperHosts()+ ",name:"+getName() + ",mode=" +getMode() + ",version:" + getVersion()+ ",timerInterval:" + getTimerInterval() + ",serverCleanCycle:"+getServerCleanCycle());
		sb.append(",flagPath=" +getFlagPath());
		sb.append("\n}");		
		// A null or empty list leaves out the NodeList section; synType is not printed for any
		// node.
		if(znodeList!=null&&znodeList.size()>0){
			sb.append(",\nNodeList:{\n");
			for(ZNode znode:znodeList){				
				sb.append("  [name:"+znode.getName() + ",bean:" +znode.getBean() + ",interval:" + znode.getInterval()+"],\n");
			}
			sb.append("}");
		}
		return sb.toString();
	}
}
