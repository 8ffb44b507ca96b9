/*
 * Loads code tables into nested maps keyed by table name. Each public getDict calls a private
 * getDictTable, which runs one query per table. That query splits rows into an effective
 * id-to-description map (status "1") and an inactive one, both filed under a domain number in a
 * Dict. getDict then flattens that domain's maps into one table map, which also holds sorted key
 * collections under "eff" and "inEff". The String overload takes comma-separated table names with
 * fixed column names; the List overload reads table and column names from each Dict and adds an
 * id-to-relation-id map under "rMap". Any failure is rethrown as AppException.
 */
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
			Map tableMap, effMap, inEffMap;
			// Names are used exactly as split, so a space after a comma becomes part of the next
			// table name.
			String[] table = tables.split(",");
			for (String aTable : table) {
				Dict dict = getDictTable(aTable, domainNo, connection);

				tableMap = new HashMap();
				// 无渠道列的值表，其记录放在-3下
				int domain = domainNo == null ? -3 : Integer.parseInt(domainNo);

				// A status with no rows gives an empty map, so "eff" or "inEff" is an empty array
				// rather than missing.
				effMap = dict.getEffMap().get(domain) == null ? new HashMap()
						: dict.getEffMap().get(domain);
				inEffMap = dict.getInEffMap().get(domain) == null ? new HashMap()
						: dict.getInEffMap().get(domain);
				tableMap.putAll(effMap);
				// Both maps go into one map; for an id present in both, the inactive description
				// is put last and wins.
				tableMap.putAll(inEffMap);

				Object[] effKeys = effMap.keySet().toArray();
				// Sorted in natural String order, so "10" comes before "9".
				Arrays.sort(effKeys);
				tableMap.put("eff", effKeys);

				Object[] inEffKeys = inEffMap.keySet().toArray();
				Arrays.sort(inEffKeys);
				tableMap.put("inEff", inEffKeys);

				map.put(aTable, tableMap);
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

		Statement stmt = null;
		ResultSet rst = null;
		try {

			String sql = "";
			if (domainNo != null) {
				// 渠道号只允许整数，避免拼接进SQL
				domainNo = String.valueOf(Integer.parseInt(domainNo));
				// Domain-specific rows win over defaults: for domain 5 with rows (A,5), (A,-1) and
				// (B,-1), this returns A from domain 5 and B from domain -1.
				sql = "select id, descrip, status, domain_no from " + tableName
						+ " where domain_no=" + domainNo
						+ " or (domain_no = -1 and id not in (select id from "
						+ tableName + " where domain_no = " + domainNo
						+ ")) order by id";
			} else {
				// Without a domain the whole table is read, in no set order.
				sql = "select id, descrip, status from " + tableName;
			}

			stmt = connection.createStatement();

			rst = stmt.executeQuery(sql);

			Dict dict = new Dict();
			Map tempMap;

			while (rst.next()) {
				if (domainNo != null) {
					// Status is compared as text; only "1" is effective, and a null status throws,
					// which becomes AppException.
					if (rst.getString("status").equals("1")) {
						// Every row, including domain -1 fallback rows, is filed under the
						// requested domain, so getDict finds all rows under one key.
						tempMap = dict.getEffMap().get(
								Integer.parseInt(domainNo));
						if (tempMap == null) {
							tempMap = new HashMap();
							dict.getEffMap().put(Integer.parseInt(domainNo),
									tempMap);
						}
						tempMap.put(rst.getString("id"),
								rst.getString("descrip"));
					} else {
						tempMap = dict.getInEffMap().get(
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
					// After the first row domainNo is "-3", so later rows take the branch above,
					// which files them under the same key.
					domainNo = "-3";
					if (rst.getString("status").equals("1")) {
						tempMap = dict.getEffMap().get(
								Integer.parseInt(domainNo));
						if (tempMap == null) {
							tempMap = new HashMap();
							dict.getEffMap().put(Integer.parseInt(domainNo),
									tempMap);
						}
						tempMap.put(rst.getString("id"),
								rst.getString("descrip"));
					} else {
						tempMap = dict.getInEffMap().get(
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
			// Only the statement and result set are released; the caller's connection stays open.
			DBUtil.freeResource(stmt, rst);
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
			Map tableMap, effMap, inEffMap, relationMap;
			for (Dict dict : dictList) {

				Dict dic = getDictTable(dict, domainNo, connection);

				tableMap = new HashMap();

				// domainNo must parse as an integer here, since a null makes parseInt throw and
				// the call fails with AppException.
				effMap = dic.getEffMap().get(Integer.parseInt(domainNo)) == null ? new HashMap()
						: dic.getEffMap().get(Integer.parseInt(domainNo));
				inEffMap = dic.getInEffMap().get(Integer.parseInt(domainNo)) == null ? new HashMap()
						: dic.getInEffMap().get(Integer.parseInt(domainNo));
				relationMap = dic.getRelationMap().get(Integer.parseInt(domainNo)) == null ? new HashMap()
						: dic.getRelationMap().get(Integer.parseInt(domainNo));
				tableMap.putAll(effMap);
				tableMap.putAll(inEffMap);
				// Holds id to relation id; empty when the Dict names no relation column.
				tableMap.put("rMap", relationMap);

				Object[] effKeys = effMap.keySet().toArray();
				Arrays.sort(effKeys);
				// Keys are returned as Lists here, not arrays as in the String overload.
				List effList = new ArrayList();
				for (int i = 0; i < effKeys.length; i++) {
					effList.add(effKeys[i]);
				}
				tableMap.put("eff", effList);//返回可用定值

				Object[] inEffKeys = inEffMap.keySet().toArray();
				Arrays.sort(inEffKeys);
				List inEffList = new ArrayList();
				for (int i = 0; i < inEffKeys.length; i++) {
					inEffList.add(inEffKeys[i]);
				}
				tableMap.put("inEff", inEffList);//返回无效定值

				// Keyed by table name, so two Dicts naming the same table leave only the later
				// result.
				map.put(dict.getTableName(), tableMap);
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

		Statement stmt = null;
		ResultSet rst = null;
		try {
			String tableName = dict.getTableName();
			String idColumn = dict.getIdColumn();
			String descripColumn = dict.getDescripColumn();
			String statusColumn = dict.getStatusColumn();
			String domainColumn = dict.getDomainColumn();
			String relationIdColumn = dict.getRelationIdColumn();
			String additionalConditions = dict.getAdditionalConditions();
			// Only the table, id and description columns are required; status, domain, relation
			// and extra conditions are optional.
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

			// Columns are aliased to id, descrip, status, domainNo and relationId so the row
			// reading below does not depend on the real column names.
			String sql = "select " + idColumn + " as id, " + descripColumn
					+ " as descrip";

			if (statusColumn != null && (!statusColumn.equals(""))) {
				sql += ", " + statusColumn + " as status ";
			}
			if (domainColumn != null && (!domainColumn.equals(""))) {
				sql += ", " + domainColumn + " as domainNo";
			}
			if (relationIdColumn != null && (!relationIdColumn.equals(""))) {
				sql += ", " + relationIdColumn + " as relationId";
			}

			sql += " from " + tableName;
			if (domainColumn != null && (!domainColumn.equals(""))) {
				// With table T, id column c, domain column d and domain 5, this yields "where (d=5
				// or (d = -1 and c not in (select c from T where d = 5)))". Extra conditions are
				// then ANDed in parentheses.
				sql += " where (" + domainColumn + "=" + domainNo + " or ("
						+ domainColumn + " = -1 and " + idColumn
						+ " not in (select " + idColumn + " from " + tableName
						+ " where " + domainColumn + " = " + domainNo + ")))";
				if (additionalConditions != null
						&& (!additionalConditions.equals(""))) {
					sql += " and (" + additionalConditions + ")";
				}
			} else {
				if (additionalConditions != null
						&& (!additionalConditions.equals(""))) {
					// Without a domain column, the extra conditions alone form the where clause.
					sql += " where (" + additionalConditions + ")";
				}
			}

			sql += " order by " + idColumn;
			System.out.println("=======dict sql========" + sql);
			stmt = connection.createStatement();
			rst = stmt.executeQuery(sql);

			Dict dictTemp = new Dict();
			Map tempMap;
			String statusValue;

			while (rst.next()) {
				// Rows are collected only when a domain was given, so a null domain returns an
				// empty Dict.
				if (domainNo != null) {
					// Without a status column every row counts as effective.
					statusValue = "1";
					if (statusColumn != null && (!statusColumn.equals(""))) {
						statusValue = rst.getString("status");
					}

					if (statusValue.equals("1")) {
						tempMap = dictTemp.getEffMap().get(
								Integer.parseInt(domainNo));
						if (tempMap == null) {
							tempMap = new HashMap();
							dictTemp.getEffMap().put(
									Integer.parseInt(domainNo), tempMap);
						}
						tempMap.put(rst.getString("id"),
								rst.getString("descrip"));
					} else {
						tempMap = dictTemp.getInEffMap().get(
								Integer.parseInt(domainNo));
						if (tempMap == null) {
							tempMap = new HashMap();
							dictTemp.getInEffMap().put(
									Integer.parseInt(domainNo), tempMap);
						}
						tempMap.put(rst.getString("id"),
								rst.getString("descrip"));
					}

					// The relation map is filled for every row, whatever its status.
					if (relationIdColumn != null
							&& (!relationIdColumn.equals(""))) {
						tempMap = dictTemp.getRelationMap().get(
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
			DBUtil.freeResource(stmt, rst);
		}
	}
}
