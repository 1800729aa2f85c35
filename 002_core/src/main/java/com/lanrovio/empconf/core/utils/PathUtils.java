/*
 * Builds ZooKeeper paths for configured nodes. getRootPath derives /name/mode/version from
 * EMPConf, so app, dev and 1.0 give /app/dev/1.0. getRealPath prefixes the shared static rootPath,
 * which is empty until assigned, so getRealPath("org") then gives /org.
 */
package com.lanrovio.empconf.core.utils;

import com.lanrovio.empconf.core.config.model.EMPConf;
import com.lanrovio.empconf.core.exception.EMPConfExcepton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 路径操作
 *
 */
public class PathUtils {
	protected static final Logger logger = LoggerFactory.getLogger(PathUtils.class);
	/** 根节点路径 */
	public static String rootPath="";
	
	/**
	 * 获取跟节点路径 
	 * @param empConf
	 * @return
	 */
	public static String getRootPath(EMPConf empConf){
		String retStr="";	
		String name=empConf.getName();
		String mode=empConf.getMode();
		String version=empConf.getVersion();
		retStr="/"+name+"/"+mode+"/"+version;
		return retStr;
	}	
	
	/**
	 * 获取节点的真实路径
	 * @param znodeName 节点名称
	 * @return
	 */
	public static String getRealPath(String znodeName){		
		return rootPath+"/"+znodeName;
	}
	
	/**
	 * 获取节点的Zookeeper中存放的节点路径
	 * @param znodeName 节点名称
	 * @return
	 * @throws EMPConfExcepton
	 */
	public static String getWriteChildPath(String znodeName) throws EMPConfExcepton{
	    
		// Appends the dated flag without an index, e.g. /app/dev/1.0/org/org~yyyyMMdd~. Going
		// through getInstance loads the flag file on first use.
		return getRealPath(znodeName)+"/"+SynFlagUtils.getInstance().getNodeFlagWithOutIndex(znodeName);
	}	
}
