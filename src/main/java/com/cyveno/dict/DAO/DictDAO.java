package com.cyveno.dict.DAO;

import com.cyveno.dict.Dict;
import com.cyveno.pub.base.FLException;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

/**
 * 值表的数据层
 * 
 */
public interface DictDAO {

	/**
	 * 取某一表的定值
	 * 
	 * @param tables
	 *            字典名
	 * @param domainNo
	 *            渠道号
	 * @param connection
	 *            数据库连接
	 * @return Map 字典
	 * @throws FLException
	 *             异常
	 */
	public Map<String, Map<String, Object>> getDict(String tables,
			String domainNo, Connection connection) throws FLException;

	/**
	 * 取某一表的定值
	 * 
	 * @param dictList
	 *            定值表
	 * @param domainNo
	 *            渠道号
	 * @param connection
	 *            数据库连接
	 * @return Map 字典
	 * @throws FLException
	 *             异常
	 */
	public Map<String, Map<String, Object>> getDict(List<Dict> dictList,
			String domainNo, Connection connection) throws FLException;
}
