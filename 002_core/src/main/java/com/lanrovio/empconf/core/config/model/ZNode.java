/*
 * Holds one znode entry of the configuration: its name, bean class name, sync delay interval and
 * sync type. Only the sync type has a default, "01"; the other fields stay null until set.
 */
package com.lanrovio.empconf.core.config.model;

/**
 * 节点配置对象，对应配置文件中的znode元素
 *
 */
public class ZNode {
	private String name=null;   //节点名称
	private String bean=null;   //业务处理类
	private Integer interval=null;   //同步节点延时间隔
	/**
	 * 01：子节点携带业务键值；02：节点自身的数据即为参数值。配置文件未指定时为01
	 */
	private String synType="01";
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getBean() {
		return bean;
	}
	public void setBean(String bean) {
		this.bean = bean;
	}
	public Integer getInterval() {
		return interval;
	}
	public void setInterval(Integer interval) {
		this.interval = interval;
	}
	public String getSynType() {
		return synType;
	}
	public void setSynType(String synType) {
		this.synType = synType;
	}
}
