/*
 * Validation step that ConfigMgr.init runs before parsing; it returns true on every call.
 */
package com.lanrovio.empconf.core.config.load;

/**
 * 校验配置文件的合法性
 *
 */
public class ConfigCheck {
	/**
	 * 配置文件合法返回true
	 * @return
	 */
	public static boolean check(){
		return true;
	}
}
