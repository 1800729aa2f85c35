/*
 * Business-process hook that prints the received key list and a fixed marker line, then returns
 * null.
 */
package com.lanrovio.empconf.demo;

import com.lanrovio.empconf.client.bizinvoke.impl.AbstractBizProcess;

import java.util.List;

public class SynOrg extends AbstractBizProcess {

	@Override
	public Object bizProcess(String name, List<String> bizKey) {
		System.out.println(bizKey);
		System.out.println("*************Sorg,数据同步操作");
		return null;
	}

}
