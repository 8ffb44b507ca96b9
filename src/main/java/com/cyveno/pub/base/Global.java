/*
 * Lazily creates one shared instance that reads DBPool.properties from the classpath root on
 * construction and keeps the database user, password, address, port and name in a string map.
 * Values are re-decoded from the ISO-8859-1 text that Properties reads into GBK, so Chinese values
 * saved in that encoding come out readable. The db_type entry is only printed, not stored. Other
 * code reads entries through getPropValue and may add or overwrite them with setPropValue.
 */
package com.cyveno.pub.base;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

public class Global
{
   /**
    * 服务产品编码定义
    */
   public static final String SUPERMGR_PRODUCTNO = "1";   //  超级用户管理,权限管理，角色管理，参数查询，当前任务，数据字典
   public static final String DOMAINMGR_PRODUCTNO = "2";  //  域系统管理
   public static final String PRODUCTMG_PRODUCTNO = "3";  //  基础数据
   public static final String SSO_PRODUCTNO = "4";        //  单点登录
   public static final String SMS_PRODUCTNO = "10";       //  安全管理系统
   public static final String RDM_PRODUCTNO = "11";       //  研发在线
   public static final String SRM_PRODUCTNO = "12";       //  共享管理服务
   public static final String MPL_PRODUCTNO = "13";       //  移动平台服务
   public static final String PROB_PRODUCTNO = "14";      //  问题跟踪管理
   public static final String WSP_PRODUCTNO = "15";       //  工作流服务
   public static final String CRM_PRODUCTNO = "16";       //  客户关系管理
   public static final String EMAIL_PRODUCTNO = "17";     //  企业邮箱
   public static final String TSM_PRODUCTNO = "18";       //  O-TSM服务管理
   public static final String BMS_PRODUCTNO = "25";       //  Bsm业务服务
   
   /**
    * 默认的密码设定项
    */
   public static final String DEFAULT_PSWD = "888888";

  // the info for the app
  private HashMap props = new HashMap(); 
  private static Global instance = null;

  /**
   * Synchronized so that concurrent first calls still build the instance, and load the file, only
   * once.
   */
  public static synchronized Global getInstance()
  {
      if( instance == null)
      {
         instance = new Global();
      }
      return instance;
  }
  
  public void setPropValue(String key, String value)
  {
      this.props.put(key, value);
  }
  
  public String getPropValue(String key)
  {
      // Returns null for any key that was neither loaded nor set.
      return (String)this.props.get(key);
  }

  private Global() {
    // load the db pool source info
    InputStream in = getClass().getResourceAsStream( "/DBPool.properties");
    Properties p = new Properties();
    String db_type="";
    try {
      p.load(in);
      in.close();
      Enumeration e = p.propertyNames();
      while (e.hasMoreElements()) {
        String key = (String) e.nextElement();
        if (key.equals("db_type")) {
          // Properties.load decodes bytes as ISO-8859-1, so turning the string back into those
          // bytes recovers the raw file bytes, which are then read as GBK.
          db_type=new String(p.getProperty(key).getBytes("8859_1"),"gbk");
        }
        if(key.equals("db_user") || key.equals("db_pwd") || key.equals("db_address")
             || key.equals("db_port") || key.equals("db_name"))
        {
          setPropValue(key,new String(p.getProperty(key).getBytes("8859_1"),"gbk"));
        }
      }
      System.out.println("db_type=="+db_type);
    }catch (IOException e) {
      // A read failure is only printed; the instance is still created, holding whatever keys were
      // stored before the failure.
      e.printStackTrace();
    }
    
  }
}
