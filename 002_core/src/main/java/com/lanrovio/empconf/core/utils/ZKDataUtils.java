/*
 * Converts between a list of child names and the ;-separated string stored as ZooKeeper data.
 */
package com.lanrovio.empconf.core.utils;

import java.util.Arrays;
import java.util.List;

/**
 * ZK data数据 存放Znode节点下面子节点名称（子节点名称已;号分割）
 *
 */
public class ZKDataUtils {
	/** ZK数据中不同key的的分隔符 */
	private static final String ZK_DATA_SPLIT=";";
	
	/**
	 * 按照规定的分割符进行拆分
	 * 
	 * @param data
	 * @return
	 */
	public static List<String> splitData(String data){
		// String.split drops trailing empty parts, so the trailing ; from toZKData gives [a, b]
		// back; an empty string gives one empty name, and the list is fixed-size.
		String[] keys= data.split(ZK_DATA_SPLIT);
		return Arrays.asList(keys);
	}
	
	/**
	 * 将LIST按照规定的分隔符形成ZK可识别的数据
	 * 
	 * @param list
	 * @return
	 */
	public static String toZKData(List<String> list){
		StringBuffer sb=new StringBuffer();
		for(String key:list){
			sb.append(key+ZK_DATA_SPLIT);
		}
		return sb.toString();
	}
}
