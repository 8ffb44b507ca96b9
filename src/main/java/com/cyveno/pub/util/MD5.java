package com.cyveno.pub.util;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * MD5摘要
 */
public class MD5 {

	/**
	 * 字符串的MD5摘要，十六进制表示
	 */
	public String getMD5ofStr(String str) {
		return DigestUtils.md5Hex(str);
	}
}
