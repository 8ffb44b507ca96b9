/*
 * Lazily builds one shared factory that picks the audit DAO from the db_type property in the
 * database config file, with "oracle" passed as the fallback value.
 */
package com.cyveno.log.DAO;

import com.cyveno.pub.EnumConfigFile;
import com.cyveno.pub.util.SystemConfig;

public class BizLogDAOFactory {
	private static BizLogDAOFactory instance = null;

	private static final String DBPOOL_PROPERTIES_FILES = EnumConfigFile.DB_CONFIG_FILE.fileNameWithPath();

	private BizLogDAO daoImpl = null;

	private BizLogDAOFactory() {
		// Any value other than "mysql" or "oracle" leaves daoImpl null, so BizLog calls then fail
		// and surface as AppException.
		String type = SystemConfig.getInstance(DBPOOL_PROPERTIES_FILES).getProperty("db_type", "oracle");
		if ("mysql".equals(type)) {
			System.out.println("return mysql impl");
			daoImpl = new BizLogDaoMysqlImpl();
		} else if ("oracle".equals(type)) {
			System.out.println("return oracle impl");
			daoImpl = new BizLogDaoOraImpl();
		}
	}

	public BizLogDAO getDaoImpl() {
		return daoImpl;
	}

	public static synchronized BizLogDAOFactory getIntance() {
		if (instance == null) {
			instance = new BizLogDAOFactory();
		}
		return instance;
	}
}
