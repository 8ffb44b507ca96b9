/*
 * Loads properties files from the classpath and caches each by the name it was requested under,
 * behind one lazily created shared instance. getInstance returns the cached Properties when
 * present and otherwise parses and stores the file, so a file that loaded is read only once.
 */
package com.cyveno.pub.util;

import com.cyveno.pub.base.FLException;
import com.cyveno.pub.base.SysException;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

/**
 * 系统配置文件加载类
 */

public class SystemConfig {

  private HashMap globalMap = new HashMap();

 /**
  * SystemConfig 单实例
  */
  private static SystemConfig instance=null;
  /**
   * 根据传入的配置文件名返回一个Properties
   * @param CfgFileName   配置文件名
   * @return  Properties
   */
  public static synchronized Properties getInstance(String CfgFileName){
    if(instance==null)
      instance = new SystemConfig();
    Properties p=null;
    try {
      p =instance.getProp(CfgFileName);
      // If loading fails, the exception is printed and null is returned, because p still holds the
      // cache miss.
      if(p==null)
        p = instance.parse(CfgFileName);
    } catch (FLException e) {
      e.printStackTrace();
    }
    return p;
  }
  
  public static synchronized SystemConfig getSystemConfig(){
	    if(instance==null)
	    	instance = new SystemConfig();  	
	  return instance;
	  }

  private void setMapValue(String propName, Object P){
    globalMap.put(propName,P);
  }
  
  public Properties getProp(String propname) {
   return (Properties)globalMap.get(propname);
  }
  
  public String getPropValue(String propKey, String propname){
	Properties prop=getProp(propname);
	return prop.getProperty(propKey);
  }

  private SystemConfig() {
  }

  private Properties parse(String pcfgFilename) throws FLException {
    System.out.println("cfgFilename="+pcfgFilename);
    // A name without a leading "/" is resolved relative to this class's package, and one with it
    // from the classpath root.
    InputStream is = SystemConfig.class.getResourceAsStream(pcfgFilename);
    Properties p = new Properties();
    try {
      p.load(is);
      is.close();
      // Only a successful load is cached, so a failing file is tried again on the next getInstance
      // call.
      setMapValue(pcfgFilename,p);
    } catch (IOException e) {
      e.printStackTrace();
      throw new SysException("加载配置文件出错");
    }
    return p;
  }

}
