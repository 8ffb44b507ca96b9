/*
 * Holds one business-operation audit record (employee, product, target, description, type, IP) and
 * writes it through the DAO that BizLogDAOFactory picks. logSucc and logFail set status to "T" or
 * "F" and insert the record on the caller's connection. deleteLog removes matching rows from the
 * live table. Any failure along the DAO path is wrapped in an AppException.
 */
package com.cyveno.log;

import com.cyveno.log.DAO.BizLogDAOFactory;
import com.cyveno.pub.base.AppException;

import java.sql.Connection;
import java.util.Date;

public class BizLog {
	public static final String ADD = "a";
	public static final String DELETE = "d";
	public static final String UPDATE = "u";
	public static final String OTHER = "o";

	private String empNo = null; // 操作员工编号

	private String productNo = null; // 操作员工所在厂商编号

	private String targetId = null; // 员工操作相关对象编号

	private String description = null; // 描述

	private String opType = null; // 操作类型

	private String ip = null; // IP地址

	private String operationTime = null; // 操作时间

	private String status = null;

	/**
	 * In this short form opType is passed from the field, which is still null here, so it stays
	 * null. ip becomes the empty string.
	 */
	public BizLog(String empNo, String productNo, String targetId, String description){
		this.init(empNo, productNo, targetId, description,opType,"");
	}
	
	public BizLog(String empNo, String productNo, String targetId, String description,String opType,String ip) {
		this.init(empNo, productNo, targetId, description,opType,ip);
	}
	
	/**
	 * Both constructors share this method. operationTime and status are left null here, and status
	 * is filled in only by logSucc or logFail.
	 */
	private void init(String empNo, String productNo, String targetId, String description,String opType,String ip) {
		this.empNo = empNo;
		this.productNo = productNo;
		this.targetId = targetId;
		this.description = description;
		this.opType = opType;
		this.ip = ip;
	}
	

	public String getEmpNo() {
		return empNo;
	}

	public void setEmpNo(String empNo) {
		this.empNo = empNo;
	}

	public String getProductNo() {
		return productNo;
	}

	public void setProductNo(String productNo) {
		this.productNo = productNo;
	}

	public String getTargetId() {
		return targetId;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getOperationTime() {
		return operationTime;
	}

	public void setOperationTime(String operationTime) {
		this.operationTime = operationTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getOpType() {
		return opType;
	}

	public void setOpType(String opType) {
		this.opType = opType;
	}

	public void logSucc(Connection conn) throws AppException {
		try {
			// Status is set on this object before the insert, and it stays "T" even if the insert
			// then fails.
			this.status = "T";
			BizLogDAOFactory.getIntance().getDaoImpl().create(this,conn);
		} catch (Exception e) {
			throw new AppException("记录日志出错",e);
		}
	}

	public void logFail(Connection conn) throws AppException {
		try {
			this.status = "F";
			BizLogDAOFactory.getIntance().getDaoImpl().create(this,conn);
		} catch (Exception e) {
			throw new AppException("记录日志出错",e);
		}
	}
	
	/**
	 * Passing 0 for empNo or productNo, or null for a time bound, drops that filter in the DAO. So
	 * all zeros and nulls select every row.
	 */
	public static void deleteLog(int empNo,int productNo,Date startTime,Date endTime,Connection conn) throws AppException{
		try{
			BizLogDAOFactory.getIntance().getDaoImpl().delete(empNo,productNo,startTime,endTime,conn);
		}catch(Exception e){
			throw new AppException("删除日志出错",e);
		}
	}
}
