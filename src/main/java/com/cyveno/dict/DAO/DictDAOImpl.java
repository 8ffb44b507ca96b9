package com.cyveno.dict.DAO;

import com.cyveno.dict.Dict;
import com.cyveno.pub.base.AppException;
import com.cyveno.pub.base.FLException;
import com.cyveno.pub.util.DBUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DictDAOImpl implements DictDAO {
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
			String domainNo, Connection connection) throws FLException {

		try {
			Map map = new HashMap();
			Map tempMap1, tempMap3, tempMap4;
			String[] table = tables.split(",");
			for (String aTable : table) {
				Dict dict = getDictTable(aTable, domainNo, connection);

				tempMap1 = new HashMap();
				// 无渠道列的值表，其记录放在-3下
				int domain = domainNo == null ? -3 : Integer.parseInt(domainNo);

				tempMap3 = dict.getEffMap().get(domain) == null ? new HashMap()
						: (Map) dict.getEffMap().get(domain);
				tempMap4 = dict.getInEffMap().get(domain) == null ? new HashMap()
						: (Map) dict.getInEffMap().get(domain);
				tempMap1.putAll(tempMap3);
				tempMap1.putAll(tempMap4);

				Object[] keyArr = tempMap3.keySet().toArray();
				Arrays.sort(keyArr);
				tempMap1.put("eff", keyArr);

				Object[] keyArr1 = tempMap4.keySet().toArray();
				Arrays.sort(keyArr1);
				tempMap1.put("inEff", keyArr1);

				map.put(aTable, tempMap1);
			}

			return map;
		} catch (Exception e) {

			throw new AppException("加载值表出错", e);
		}
	}

	/**
	 * 取某一表的定值
	 * 
	 * @param tableName
	 *            字典名
	 * @param domainNo
	 *            渠道号
	 * @param connection
	 *            数据库连接
	 * @return Map 字典
	 * @throws FLException
	 *             异常
	 */
	private Dict getDictTable(String tableName, String domainNo,
			Connection connection) throws FLException {

		Statement sql = null;
		ResultSet rst = null;
		try {

			String str = "";
			if (domainNo != null) {
				// 渠道号只允许整数，避免拼接进SQL
				domainNo = String.valueOf(Integer.parseInt(domainNo));
				str = "select id, descrip, status, domain_no from " + tableName
						+ " where domain_no=" + domainNo
						+ " or (domain_no = -1 and id not in (select id from "
						+ tableName + " where domain_no = " + domainNo
						+ ")) order by id";
			} else {
				str = "select id, descrip, status from " + tableName;
			}

			sql = connection.createStatement();

			rst = sql.executeQuery(str);

			Dict dict = new Dict();
			Map tempMap;

			while (rst.next()) {
				if (domainNo != null) {
					if (rst.getString("status").equals("1")) {
						tempMap = (Map) dict.getEffMap().get(
								Integer.parseInt(domainNo));
						if (tempMap == null) {
							tempMap = new HashMap();
							dict.getEffMap().put(Integer.parseInt(domainNo),
									tempMap);
						}
						tempMap.put(rst.getString("id"),
								rst.getString("descrip"));
					} else {
						tempMap = (Map) dict.getInEffMap().get(
								Integer.parseInt(domainNo));
						if (tempMap == null) {
							tempMap = new HashMap();
							dict.getInEffMap().put(Integer.parseInt(domainNo),
									tempMap);
						}
						tempMap.put(rst.getString("id"),
								rst.getString("descrip"));
					}
				} else {
					domainNo = "-3";
					if (rst.getString("status").equals("1")) {
						tempMap = (Map) dict.getEffMap().get(
								Integer.parseInt(domainNo));
						if (tempMap == null) {
							tempMap = new HashMap();
							dict.getEffMap().put(Integer.parseInt(domainNo),
									tempMap);
						}
						tempMap.put(rst.getString("id"),
								rst.getString("descrip"));
					} else {
						tempMap = (Map) dict.getInEffMap().get(
								Integer.parseInt(domainNo));
						if (tempMap == null) {
							tempMap = new HashMap();
							dict.getInEffMap().put(Integer.parseInt(domainNo),
									tempMap);
						}
						tempMap.put(rst.getString("id"),
								rst.getString("descrip"));
					}
				}
			}

			return dict;
		} catch (Exception e) {
			throw new AppException("加载值表出错", e);
		} finally {
			DBUtil.freeResource(sql, rst);
		}

	}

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
			String domainNo, Connection connection) throws FLException {

		try {
			Map map = new HashMap();
			Map tempMap1, tempMap3, tempMap4, tempMap5;
			for (Dict dict : dictList) {

				Dict dic = getDictTable(dict, domainNo, connection);

				tempMap1 = new HashMap();

				tempMap3 = dic.getEffMap().get(Integer.parseInt(domainNo)) == null ? new HashMap()
						: (Map) dic.getEffMap().get(Integer.parseInt(domainNo));
				tempMap4 = dic.getInEffMap().get(Integer.parseInt(domainNo)) == null ? new HashMap()
						: (Map) dic.getInEffMap().get(Integer.parseInt(domainNo));
				tempMap5 = dic.getRelationMap().get(Integer.parseInt(domainNo)) == null ? new HashMap()
						: (Map) dic.getRelationMap().get(Integer.parseInt(domainNo));
				tempMap1.putAll(tempMap3);
				tempMap1.putAll(tempMap4);
				tempMap1.put("rMap", tempMap5);

				Object[] keyArr = tempMap3.keySet().toArray();
				Arrays.sort(keyArr);
				List arr = new ArrayList();
				for (int i = 0; i < keyArr.length; i++) {
					arr.add((String)keyArr[i]);
				}
				tempMap1.put("eff", arr);//返回可用定值

				Object[] keyArr1 = tempMap4.keySet().toArray();
				Arrays.sort(keyArr1);
				List arr1 = new ArrayList();
				for (int i = 0; i < keyArr1.length; i++) {
					arr1.add((String)keyArr1[i]);
				}
				tempMap1.put("inEff", arr1);//返回无效定值

				map.put(dict.getTableName(), tempMap1);
			}

			return map;
		} catch (Exception e) {
			throw new AppException("加载值表出错", e);
		}
	}

	/**
	 * 取某一表的定值
	 * 
	 * @param dict
	 *            定值表
	 * @param domainNo
	 *            渠道号
	 * @param connection
	 *            数据库连接
	 * @return Map 字典
	 * @throws FLException
	 *             异常
	 */
	private Dict getDictTable(Dict dict, String domainNo, Connection connection)
			throws FLException {

		Statement sql = null;
		ResultSet rst = null;
		try {
			String tableName = dict.getTableName();
			String idColumn = dict.getIdColumn();
			String descripColumn = dict.getDescripColumn();
			String statusColumn = dict.getStatusColumn();
			String domainColumn = dict.getDomainColumn();
			String relationIdColumn = dict.getRelationIdColumn();
			String additionalConditions = dict.getAdditionalConditions();
			if (tableName == null || tableName.equals("")) {
				throw new AppException("参数错误,表名不能为空");
			}
			if (idColumn == null || idColumn.equals("")) {
				throw new AppException("参数错误,编号列名不能为空");
			}
			if (descripColumn == null || descripColumn.equals("")) {
				throw new AppException("参数错误,描述列名不能为空");
			}
			// 渠道号只允许整数，避免拼接进SQL
			if (domainNo != null) {
				domainNo = String.valueOf(Integer.parseInt(domainNo));
			}

			String str = "select " + idColumn + " as id, " + descripColumn
					+ " as descrip";

			if (statusColumn != null && (!statusColumn.equals(""))) {
				str += ", " + statusColumn + " as status ";
			}
			if (domainColumn != null && (!domainColumn.equals(""))) {
				str += ", " + domainColumn + " as domainNo";
			}
			if (relationIdColumn != null && (!relationIdColumn.equals(""))) {
				str += ", " + relationIdColumn + " as relationId";
			}

			str += " from " + tableName;
			if (domainColumn != null && (!domainColumn.equals(""))) {
				str += " where (" + domainColumn + "=" + domainNo + " or ("
						+ domainColumn + " = -1 and " + idColumn
						+ " not in (select " + idColumn + " from " + tableName
						+ " where " + domainColumn + " = " + domainNo + ")))";
				if (additionalConditions != null
						&& (!additionalConditions.equals(""))) {
					str += " and (" + additionalConditions + ")";
				}
			} else {
				if (additionalConditions != null
						&& (!additionalConditions.equals(""))) {
					str += " where (" + additionalConditions + ")";
				}
			}

			str += " order by " + idColumn;
			System.out.println("=======dict sql========" + str);
			sql = connection.createStatement();
			rst = sql.executeQuery(str);

			Dict dictTemp = new Dict();
			Map tempMap;
			String statusValue;

			while (rst.next()) {
				if (domainNo != null) {
					statusValue = "1";
					if (statusColumn != null && (!statusColumn.equals(""))) {
						statusValue = rst.getString("status");
					}

					if (statusValue.equals("1")) {
						tempMap = (Map) dictTemp.getEffMap().get(
								Integer.parseInt(domainNo));
						if (tempMap == null) {
							tempMap = new HashMap();
							dictTemp.getEffMap().put(
									Integer.parseInt(domainNo), tempMap);
						}
						tempMap.put(rst.getString("id"),
								rst.getString("descrip"));
					} else {
						tempMap = (Map) dictTemp.getInEffMap().get(
								Integer.parseInt(domainNo));
						if (tempMap == null) {
							tempMap = new HashMap();
							dictTemp.getInEffMap().put(
									Integer.parseInt(domainNo), tempMap);
						}
						tempMap.put(rst.getString("id"),
								rst.getString("descrip"));
					}

					if (relationIdColumn != null
							&& (!relationIdColumn.equals(""))) {
						tempMap = (Map) dictTemp.getRelationMap().get(
								Integer.parseInt(domainNo));
						if (tempMap == null) {
							tempMap = new HashMap();
							dictTemp.getRelationMap().put(
									Integer.parseInt(domainNo), tempMap);
						}
						tempMap.put(rst.getString("id"),
								rst.getString("relationId"));
					}

				}
			}
			return dictTemp;
		} catch (Exception e) {
			throw new AppException("加载值表出错", e);
		} finally {
			// 释放结果集与语句
			DBUtil.freeResource(sql, rst);
		}
	}
}
