/*
 * Loads the XML configuration into one shared EMPConf and hands it out. init picks the server or
 * client classpath file by type, then runs ConfigCheck. It parses the file with DOM, converts it
 * with ConfigParse and marks the load as done. Later calls return the cached object unless force
 * is set. getEmpConf is static and returns null until an init has succeeded, so init must run
 * before any code that reads it, such as SynFlagUtils.
 */
package com.lanrovio.empconf.core.config.load;

import com.lanrovio.empconf.core.config.model.EMPConf;
import com.lanrovio.empconf.core.exception.EMPConfExcepton;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.springframework.util.ResourceUtils;
import org.w3c.dom.Document;

/**
 * 解析配置文件
 * 
 */
public class ConfigMgr {
	private static final Logger logger = Logger.getLogger(ConfigMgr.class);
	/**
	 * Set only after a full successful parse, so a failed first load leaves it false and the next
	 * init tries again.
	 */
	private boolean isLoad = false;
	private String serverConfigFileName = "classpath:empconf_server.xml";
	private String ClientConfigFileName = "classpath:empconf_client.xml";
	public static final String EMP_CONF_TYPE_SERVER = "Server";
	public static final String EMP_CONF_TYPE_CLIENT = "Client";
	/**
	 * Static, while isLoad belongs to the instance; a forced reload that fails keeps the
	 * previously loaded object here.
	 */
	private static EMPConf empConf = null;
	/**
	 * 单例的正确实现
	 *
	 */
	private static class SingletonHolder {
		private static ConfigMgr instance = new ConfigMgr();
	}
	public static ConfigMgr getInstance() {
		return SingletonHolder.instance;
	}

	/**
	 * 初始化
	 * @param force true:强制重新加载
	 * @return
	 * @throws EMPConfExcepton
	 */
	public synchronized EMPConf init(boolean force,String type) throws EMPConfExcepton{		
		// A repeat call without force returns the loaded object without reading the file again.
		if(isLoad && force == false){
			return empConf;
		}
		logger.info("-----------------------EMPConf load config start-----------------------");
		try{			
			String configFileName=null;
			// Any type other than exactly Server, including a different letter case, selects the
			// client file; a null type throws inside this try and comes out as the generic parse
			// error.
			if(type.equals(EMP_CONF_TYPE_SERVER)){
				configFileName= serverConfigFileName;
			}else{
				configFileName= ClientConfigFileName;
			}
			File confFile=ResourceUtils.getFile(configFileName);			
			logger.info("配置文件路径："+confFile.getPath());
			logger.info("开始校验配置文件...");
			boolean check = ConfigCheck.check();
			if(!check){
				throw new EMPConfExcepton("配置文件：empconf.xml校验不通过，配置错误...");
			}
			logger.info("配置文件校验通过");	
			logger.info("开始解析配置文件...");
			// 禁止加载外部实体
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setExpandEntityReferences(false);
			Document doc = null;
			try(FileInputStream in=new FileInputStream(confFile)){
				doc = factory.newDocumentBuilder().parse(in);
			}
			empConf = ConfigParse.parse(doc);	
			logger.debug("加载配置文件成功:\n" + empConf.toString());
			isLoad = true;
			logger.info("-----------------------EMPConf load config end-----------------------");
			return empConf;
		}catch(FileNotFoundException e){			
			throw new EMPConfExcepton("未找到配置文件：empconf.xml",e);
		}catch(Exception e){
			throw new EMPConfExcepton("解析配置文件：empconf.xml出错",e);
		}
	}	
	/**
	 * 配置文件是否被加载
	 * @return
	 */
	public boolean isLoad(){
		return this.isLoad;
	}
	
	/**
	 * 获取配置对象
	 * @return
	 */
	public static EMPConf getEmpConf(){
		return empConf;
	}
}
