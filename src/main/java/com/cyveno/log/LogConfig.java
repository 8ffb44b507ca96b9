/*
 * Configures log4j once when the class loads, using the log config file found on the class path,
 * or log4j's basic console setup if that file isn't found. It also hands out Log instances backed
 * by LogUseLog4JImpl. initLog4J swaps in a new instance configured from another path.
 */
package com.cyveno.log;

import com.cyveno.pub.EnumConfigFile;

import java.net.URL;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.PropertyConfigurator;

public class LogConfig {
	private static final EnumConfigFile configFile = EnumConfigFile.LOG_CONFIG_FILE;

	/**
	 * This instance is created during class initialisation, so calling getLog alone already
	 * triggers configuration.
	 */
	private static LogConfig logConfig = new LogConfig();

	private String currentLogConfigInfo = null;

	public static LogConfig getInstance() {
		return logConfig;
	}

	public String getCurrentLogConfigInfo() {
		return currentLogConfigInfo;
	}

	private LogConfig() {
		init(configFile.fileNameWithPath());
	}

	private LogConfig(String filePath) {
		init(filePath);
	}

	public static Log getLog(String s)
  {
    return new LogUseLog4JImpl(s);
  }

  public static Log getLog(Class clsName)
  {
    return new LogUseLog4JImpl(clsName);
  }

	public static synchronized void initLog4J(String logFilePath) {
		logConfig = new LogConfig(logFilePath);
	}

	private void init(String configFile) {
		URL url = null;
		try {
			// Resolved as a class-path resource through LogConfig.class, so a name without a leading
			// slash is taken relative to com/cyveno/log.
			url = LogConfig.class.getResource(configFile);
			// getResource returns null for a missing file. That records
			// "currentLogConfigFile:null" and falls through to the basic setup.
			this.currentLogConfigInfo = ("currentLogConfigFile:" + url);
			System.out.println(this.currentLogConfigInfo);
		} catch (Exception e) {
			url = null;
			this.currentLogConfigInfo = "use default logConfig";
			System.out.println("logConfigFile read abnormal,please use default config");
		}
		initLog4j(url);
	}

	private void initLog4j(URL url) {
		if (url != null){
			PropertyConfigurator.configure(url);
		}
		else {
			BasicConfigurator.configure();
		}
	}
}
