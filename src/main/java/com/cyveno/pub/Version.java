/*
 * Reports fixed version numbers through getters and assembles them into one display string, which
 * main prints.
 */
package com.cyveno.pub;

/**
 * 版本信息
 *
 */
public class Version {
	private static final int majorVersion = 0;
	private static final int middleVersion = 2;
	private static final int minorVersion = 3;
	private static final int patchNUm = 0;
	private static final int buildNUm = 2;

	public static int getMajorNumber() {
		return majorVersion;
	}
	public static int getMiddleVersion() {
		return middleVersion;
	}
	public static int getMinorVersion() {
		return minorVersion;
	}
	public static int getPatchNum() {
		return patchNUm;
	}
	public static int getBuildNum() {
		return buildNUm;
	}
	public static String getVersionString() {
		StringBuilder sb = new StringBuilder();
		// With the current values the part after the edition name reads " (build 0.2.3_P0-2)":
		// major, middle and minor joined by dots, then the patch after "_P" and the build after a
		// dash.
		sb.append("Examplesoft Pub Tools Standard Edition")
			.append(" (").append("build ")
			.append(majorVersion).append(".")
			.append(middleVersion).append(".")
			.append(minorVersion).append("_P")
			.append(patchNUm).append("-")
			.append(buildNUm).append(")");
		
		return sb.toString();
	}
	public static void println() {
		System.out.println(getVersionString());
	}

	public static void main(String args[]) throws Exception {
		println();
	}
}
