package com.cyveno.pub.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 读取进程输出流的线程，读完后result为全部输出
 */
public class StreamGobbler extends Thread {

	private InputStream is;
	private String type;
	private volatile boolean finish = false;
	public volatile String result = "";

	public StreamGobbler(InputStream is, String type) {
		this.is = is;
		this.type = type;
	}

	public void run() {
		StringBuilder sb = new StringBuilder();
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String line;
			while ((line = br.readLine()) != null) {
				sb.append(line).append("\n");
			}
		} catch (IOException e) {
			System.err.println(type + " stream read failed: " + e);
		} finally {
			result = sb.toString();
			finish = true;
		}
	}

	public boolean isFinish() {
		return finish;
	}
}
