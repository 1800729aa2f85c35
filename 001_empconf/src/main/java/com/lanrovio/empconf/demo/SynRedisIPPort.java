/*
 * Business-process hook that prints a marker, the name argument and each key to standard output,
 * returning null.
 */
package com.lanrovio.empconf.demo;

import com.lanrovio.empconf.client.bizinvoke.impl.AbstractBizProcess;

import java.util.List;

public class SynRedisIPPort extends AbstractBizProcess {

	@Override
	public Object bizProcess(String name, List<String> bizKey) {
		
		System.out.println("com.lanrovio.empconf.demo.SynRedisIPPort.java被执行...");
		System.out.println("传入参数：name="+name+", values:");
		// A null key list throws NullPointerException here.
		for(String key:bizKey){
			System.out.println("key="+key);
		}
		
		return null;
	}

}
