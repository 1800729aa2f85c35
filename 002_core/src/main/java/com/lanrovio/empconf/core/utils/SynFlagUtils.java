/*
 * Keeps a synchronisation record per node, held in memory and in a properties file. Each value has
 * the form name~yyyyMMdd~index;status, where status is lock or unlock. lock and unLock rewrite
 * only the status, writeNodeInfo replaces the whole value, and getChange uses the stored index to
 * keep only newer child names. getInstance runs init, which loads the file the first time and
 * needs ConfigMgr loaded first to find the file's location.
 */
package com.lanrovio.empconf.core.utils;

import com.lanrovio.empconf.core.config.load.ConfigMgr;
import com.lanrovio.empconf.core.config.model.EMPConf;
import com.lanrovio.empconf.core.exception.EMPConfExcepton;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 用于管理同步节点的同步标志 
 *
 */
public class SynFlagUtils {
	protected static final Logger logger = LoggerFactory.getLogger(SynFlagUtils.class);
	private  boolean isInit=false;
	private  Properties properties=null;
	public  static final String PROP_SPLIT_FLAG=";";
	public  static final String NODE_SPLIT_FLAG="~";
	private String filePath=null;
	private File file=null;
	private final String TMP_FILE_NAME="empconf.sysn.flag";
	
	private static class SingletonHolder {
		private static SynFlagUtils instance = new SynFlagUtils();
	}
	public static SynFlagUtils getInstance() throws EMPConfExcepton{
		SynFlagUtils instance = SingletonHolder.instance;
		// Each call runs init, which reads the flag file from disk only the first time.
		instance.init();
		return instance;
	}	
	
	/**
	 * isInit is set only after the file has loaded, so a failed init is tried again on the next
	 * getInstance; every failure, including the createNewFile one, is wrapped again in
	 * EMPConfExcepton.
	 */
	public synchronized void init() throws EMPConfExcepton{
		if(isInit){
			return;
		}
		try{
			filePath=this.getUpdateFlagFilePath()+"/"+TMP_FILE_NAME;
			properties=new Properties();
			file=new File(filePath);
			if(!file.exists()){
				boolean isWrite = file.createNewFile();
				if(!isWrite){
					throw new EMPConfExcepton("创建临时文件失败：file:"+filePath);
				}			
			}
			try(FileInputStream in=new FileInputStream(file)){
				properties.load(in);
			}
			isInit=true;
		}catch(Exception e){
			throw new EMPConfExcepton(e);
		}
	}
	
	/**
	 * 获取最新增加部分的内容
	 * @param znode
	 * @param znodeList
	 * @throws EMPConfExcepton 
	 */
	public List<String> getChange(String znode,List<String> znodeList) throws EMPConfExcepton{
		// With no record for the node, every name counts as new. Otherwise only the index part of
		// the stored flag matters: a record a~x~5;unlock and the list [a~x~3, a~x~7] give [a~x~7].
		String znodeValue=properties.getProperty(znode);
		if(znodeValue==null){
			return znodeList;
		}
		String nodeValue=znodeValue.split(PROP_SPLIT_FLAG)[0];
		long index=Long.valueOf(nodeValue.split(NODE_SPLIT_FLAG)[2]);
		return this.getMore(znodeList, index);
	}
	
	/**
	 * 写节点信息 
	 * @param znode
	 * @param nodeInfo
	 * @throws EMPConfExcepton 
	 */
	public synchronized void  writeNodeInfo(String znode,String nodeInfo) throws EMPConfExcepton{
		// Used only as the header comment of the rewritten file; the readers split the stored
		// value on ; and ~, so a value without a status or without three ~-parts makes them throw.
		String str=znode+"="+nodeInfo;
		try {
			properties.setProperty(znode, nodeInfo);
			try(FileOutputStream out=new FileOutputStream(file)){
				properties.store(out,str);
			}
		} catch (FileNotFoundException e) {
			throw new EMPConfExcepton(e);
		} catch (IOException e) {
			throw new EMPConfExcepton(e);
		}
		
	}
	
	/**
	 * 给节点标志加锁
	 * @param znode
	 * @throws EMPConfExcepton
	 */
	public synchronized void lock(String znode) throws EMPConfExcepton{
		String znodeValue=properties.getProperty(znode);
		String value=null;
		// A node without a record gets the default flag with index -1, so every child index from 0
		// up counts as new in getChange.
		if(znodeValue==null){
			value=getDefaultNodeFlag(znode)+PROP_SPLIT_FLAG+"lock";
		}else{
			String pre=znodeValue.split(PROP_SPLIT_FLAG)[0];
			value=pre+PROP_SPLIT_FLAG+"lock";
		}
		properties.setProperty(znode, value);
		try(FileOutputStream out=new FileOutputStream(file)) {
			properties.store(out,"");
		} catch (FileNotFoundException e) {
			throw new EMPConfExcepton(e);
		} catch (IOException e) {
			throw new EMPConfExcepton(e);
		}	
	}
	
	/**
	 * 锁解除
	 * @param znode
	 * @throws EMPConfExcepton
	 */
	public synchronized void unLock(String znode) throws EMPConfExcepton{
		String znodeValue=properties.getProperty(znode);
		String pre=znodeValue.split(PROP_SPLIT_FLAG)[0];
		String value=pre+PROP_SPLIT_FLAG+"unlock";
		properties.setProperty(znode, value);
		try(FileOutputStream out=new FileOutputStream(file)) {
			properties.store(out,"");
		} catch (FileNotFoundException e) {
			throw new EMPConfExcepton(e);
		} catch (IOException e) {
			throw new EMPConfExcepton(e);
		}	
	}
	
	/**
	 * 是否加锁
	 * @param znode
	 * @return
	 * @throws EMPConfExcepton
	 */
	public boolean isLock(String znode) throws EMPConfExcepton{
		String znodeValue=properties.getProperty(znode);
		if(znodeValue==null){
			return false;
		}
		// Only the part after the first ; is compared, ignoring case; unlock or any other text
		// means not locked.
		String value=znodeValue.split(PROP_SPLIT_FLAG)[1];
		if(value.equalsIgnoreCase("lock")){
			return true;
		}
		return false;
	}

	/**
	 * 获取节点标志
	 * @param znode
	 * @return
	 */
	public String getNodeFlagWithOutIndex(String znode){
		// Uses today's date in the default time zone, so the prefix changes when the day changes.
		return znode	+NODE_SPLIT_FLAG+new SimpleDateFormat("yyyyMMdd").format(new Date())+NODE_SPLIT_FLAG;
	}
	
	/**
	 * 获取同步记录节点名称
	 * @param znode
	 * @return
	 */
	public String getNodeFlag(String znode){
		// lock writes the record before a node is processed, so it is present here.
		return properties.getProperty(znode).split(PROP_SPLIT_FLAG)[0];
	}
	
	/**
	 * 获取默认节点同步标志
	 * @param znode
	 * @return
	 */
	public String getDefaultNodeFlag(String znode){
		return znode	+NODE_SPLIT_FLAG+new SimpleDateFormat("yyyyMMdd").format(new Date())+NODE_SPLIT_FLAG+"-1";
	}
	
	/**
	 * 获取idnex比较大znodeList
	 * @return
	 */
	private List<String> getMore(List<String> znodeList,long index){
		List<String> retList=new ArrayList<String>();
		for(String node:znodeList){
			// Each name needs at least three ~-separated parts with a numeric third part, or split
			// or Long.valueOf throws; the comparison is strict, so an equal index is dropped.
			long value=Long.valueOf(node.split(NODE_SPLIT_FLAG)[2]);
			if(value>index){
				retList.add(node);
			}
		}
		return retList;
	}
	
	/**
	 * 获取同步标志文件存储路径
	 * @return
	 */
	private String getUpdateFlagFilePath(){
		EMPConf empConf= ConfigMgr.getEmpConf(); 
		String path=empConf.getFlagPath();
		// An unset or empty flagPath falls back to the canonical working directory; if resolving
		// that fails, the error is logged and null is returned.
		if(path==null||path.equals("")){
			try {
				path=new File(".").getCanonicalPath();				
			} catch (IOException e) {
				logger.error("创建临时文件路径出错",e);
			}
		}
		return path;
	}
	public static void main(String[] args) throws EMPConfExcepton {
		SynFlagUtils obj=new SynFlagUtils();
		obj.writeNodeInfo("org", "org-20170328-0000000003;unlock");
	}
}
