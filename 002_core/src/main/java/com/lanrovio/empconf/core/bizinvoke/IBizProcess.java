package com.lanrovio.empconf.core.bizinvoke;

import com.lanrovio.empconf.core.exception.EMPConfExcepton;

/**
 * Implementations receive both the type and the payload as strings and report failures only as
 * EMPConfExcepton.
 */
public interface IBizProcess {
	/**
	 * 业务处理
	 * @param bizType 业务数据类型
	 * @param bizData 业务数据
	 * @throws EMPConfExcepton
	 */
	public Object process(String bizType, String bizData) throws EMPConfExcepton;
}
