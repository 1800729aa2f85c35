package com.lanrovio.empconf.core.bizinvoke;

import com.lanrovio.empconf.core.config.model.ZNode;
import com.lanrovio.empconf.core.exception.EMPConfExcepton;

/**
 * Implementations receive the configured znode and report failures only as EMPConfExcepton.
 */
public interface IBizProcess {
	/**
	 * 业务处理
	 * @param znode 需要同步的节点配置
	 * @throws EMPConfExcepton
	 */
	public Object process(ZNode znode) throws EMPConfExcepton;
}
