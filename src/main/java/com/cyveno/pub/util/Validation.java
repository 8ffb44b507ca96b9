/*
 * Ties the software to one machine: the constructor reads the local MAC address from ipconfig
 * output, and a license key is the MD5 of that address after it is uppercased and its bytes are
 * reordered by getOdd. checkValid() compares the first line of a file named license in the working
 * directory with that key. checkValid(String) takes a user key and writes the license file when
 * none exists and the key matches.
 */
package com.cyveno.pub.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

/**
 * @ClassName: Validation
 * @Description:验证软件类，校验通过才可运行软件
 */
class Validation {
	private  String localMac = "";

	/**
	 * @Description:构造函数，构造验证软件实例 
	 * @throws Exception：无法获取本地Mac时出现异常
	 */
	public Validation() throws Exception {
		Command cmd = Command.getInstance();
		String cmdstr = "ipconfig/all";
		String rt = cmd.execute(cmdstr, false);
		String[] mac = {"ipconfig/all", "ipconfig/all", "ifconfig -a"};
		
		// 根据不同的操作系统，截取对应的mac地址字符串
		if (cmdstr.equalsIgnoreCase(mac[2])) {
			if (!rt.equals("")) {
				int begin = rt.indexOf("Ethernet  HWaddr");
				int end = rt.indexOf("\n", begin);
				rt = rt.substring(begin + "Ethernet  HWaddr".length() + 1, end)
						.trim();
			}
		} else if (cmdstr.equalsIgnoreCase(mac[0]) || cmdstr.equalsIgnoreCase(mac[1])) {
			if (!rt.equals("")) {
				int begin = rt.indexOf("Physical Address");
				int end = rt.indexOf("\n", begin);
				// Moves begin to the colon after the label, and the +2 below skips the colon and
				// the space after it, so "Physical Address . . : 00-1A" yields "00-1A" up to the
				// line end.
				begin = rt.indexOf(":", begin);
				rt = rt.substring(begin + 2, end);
			}
		}
		this.localMac = rt;
		// An empty result means no address was read, so construction fails instead of producing an
		// unusable key.
		if ("".equals(localMac))
			throw new Exception("获取本机mac地址失败!");
	}

	/**
	 * @Description:获取mac地址的加密字符串
	 * @throws Exception
	 */
	private String getStr(String mac) throws Exception{
		String macPara = changePos(mac.toUpperCase());
		return new MD5().getMD5ofStr(macPara);
	}
	
	private String getStr() throws Exception{
		return getStr(localMac);
	}

	/**
	 * @Description:校验license文件中的密钥是否与本机mac地址的加密字符串一致
	 * @return 验证是否通过
	 * @throws Exception
	 */
	public boolean checkValid() throws Exception {
		File f = null;
		BufferedReader br = null;
		BufferedWriter bw = null;
		try {
			f = new File("license");
			if (f.exists()) {
				try {
					br = new BufferedReader(new FileReader(f));
					String keystr = br.readLine();
					// An empty license file makes readLine return null, which throws inside this
					// try and is reported as a damaged license.
					if (keystr.equals(getStr())) {
						return true;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					throw new Exception("license文件已损坏");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception(e.getMessage());
		} finally {
			if (br != null)
				br.close();
			if (bw != null)
				bw.close();
		}
		return false;
	}

	/**
	 * @Description: 将正确的验证密钥写入指定目录的license文件中
	 * @param authKey:用户输入的密钥值
	 * @return 验证是否通过
	 * @throws Exception
	 */
	public boolean checkValid(String authKey) throws Exception {
		File f = null;
		BufferedReader br = null;
		BufferedWriter bw = null;
		try {
			f = new File("license");
			if (f.exists()) {
				try {
					br = new BufferedReader(new FileReader(f));
					String keystr = br.readLine();
					// When the file exists, the given key is compared with the stored line, not
					// with the value computed from the MAC.
					if (keystr.equals(authKey))
						return true;
				} catch (Exception ex) {
					ex.printStackTrace();
					throw new Exception("license文件已损坏");
				}
			} else {
				String macCode = changePos(this.localMac).toUpperCase();
				String authCode = new MD5().getMD5ofStr(macCode);
				if (authKey.equals(authCode)) {
					// The file is only created when the key matches, and the text is flushed when
					// bw is closed in the finally block.
					bw = new BufferedWriter(new FileWriter(f));
					bw.write(authCode);
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception(e.getMessage());
		} finally {
			if (br != null)
				br.close();
			if (bw != null)
				bw.close();
		}
		return false;
	}

	/**
	 * @Description:打乱mac字符串中的字符顺序，用的方式为：
	 *                     依次将每个字符与其右边的字符相乘，找出其中最大的奇数乘积，将两者交换
	 * @param mac
	 * @return 交换后的字符串
	 */
	private String changePos(String mac) {
		byte[] macByte = mac.getBytes();
		String rt = "";
		return getOdd(macByte);
	}

	/**
	 * @Description:对每个下标，找出其右边与之乘积为最大奇数的字符，与当前下标对应的字符交换
	 * @param macChars
	 * @return 交换后的字符串
	 */
	private String getOdd(byte[] macChars) {
		String rt = "";
		// Swaps happen in place, so later positions compare against bytes that have already moved.
		// Example "15": bytes 49 and 53 give 2597, which is odd, so they swap to "51". An even
		// byte yields only even products and stays put.
		for (int pos = 0; pos < macChars.length; pos++) {
			int temp;
			int max = 0;
			int num = -1;
			for (int i = pos + 1; i < macChars.length; i++) {
				temp = macChars[pos] * macChars[i];
				if (temp > max && temp % 2 == 1) {
					max = temp;
					num = i;
				}
			}
			if (num != -1) {
				byte t = macChars[pos];
				macChars[pos] = macChars[num];
				macChars[num] = t;
			}
		}
		rt = new String(macChars);
		return rt;
	}
}
