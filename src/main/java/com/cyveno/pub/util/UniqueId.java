/*
 * Builds random tokens and password hashes from MD5 and SHA digests. Session ids and artifacts
 * join a realm name, optional client details, the current date and a SecureRandom integer into a
 * string, hash it with both digests and join the bytes. They then trim or pad the bytes to a
 * capped multiple of three and Base64-encode them with '+' and '/' swapped out.
 */
package com.cyveno.pub.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Date;

import org.apache.commons.codec.digest.Crypt;
import org.apache.commons.codec.digest.UnixCrypt;

/**
 * UniqueId 生成唯一标识
 */

public class UniqueId {
	public static final String MD5 = "md5";
	public static final String SHA = "sha";

	public static final int MAX_SESSIONID_LENGTH = 24;
	public static final int MAX_ARTIFACT_LENGTH = 72;

	public byte[] generateHash(String seed, String text, String mdName) {
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance(mdName);
		} catch (NoSuchAlgorithmException nsae) {
			return (null);
		}
		// text is digested before seed
		md.update(text.getBytes());
		md.update(seed.getBytes());
		return (md.digest());
	}

	public byte[] generateHashMd5(String seed, String text) {
		return (generateHash(seed, text, MD5));
	}

	public byte[] generateHashSha(String seed, String text) {
		return (generateHash(seed, text, SHA));
	}

	/**
	 * BASE 64 编码
	 *
	 * @param data
	 * @return
	 */
	public String encodeBase64(byte data[]) {
		return (Base64.getEncoder().encodeToString(data));
	}

	public String encodeBase64(String text) {
		return (Base64.getEncoder().encodeToString(text.getBytes()));
	}

	/**
	 * Keeps the length a multiple of three when maxLen is one, as 24 and 72 are, so the Base64
	 * output has no '=' padding. For example, 52 bytes with maxLen 72 become 54, the two added
	 * bytes set to '*', and 36 bytes with maxLen 24 are cut to their first 24.
	 */
	private byte[] makeLengthModule3(byte data[], int maxLen) {
		int newsize = 0;
		byte newdata[];
		if (data.length % 3 == 0) {
			newsize = data.length;
			if (newsize <= maxLen) {
				return (data);
			}
			newsize = maxLen;
		} else {
			newsize = data.length + (3 - (data.length % 3));
			if (newsize > maxLen) {
				newsize = maxLen;
			}
		}
		newdata = new byte[newsize];
		try {
			int i = 0;
			while (i < data.length && i < newsize) {
				newdata[i] = data[i];
				++i;
			}
			while (i < newsize) {
				newdata[i] = '*';
				++i;
			}
		} catch (Exception e) {
		}
		return (newdata);
	}

	private String replaceForUrl(String str) {
		// Replacing the two Base64 symbols that carry meaning in URLs lets the token go into a URL
		// without percent-encoding.
		return (str.replace('+', '_').replace('/', '-'));
	}

	public String generateUniqueSessionId(String realmName, String remoteAddr) {
		String s = realmName + "|" + remoteAddr + "|" + new Date().toString() + "|"
				+ new Integer(new SecureRandom().nextInt()).toString();
		byte md5bytes[] = generateHashMd5(s, s);
		byte shabytes[] = generateHashSha(s, s);
		// The empty third array leaves MD5 then SHA bytes, capped at 24 bytes, which encode to 32
		// characters.
		return (replaceForUrl(encodeBase64(makeLengthModule3(mergeByte(md5bytes,
				shabytes,
				new byte[0]),
				MAX_SESSIONID_LENGTH))));
	}

	public String generateArtifact(String realmName, String remoteAddr,
			String portal) {
		String s = realmName + "|" + remoteAddr + "|" + portal
				+ new Date().toString() + "|"
				+ new Integer(new SecureRandom().nextInt()).toString();
		return (generateArtifactInner(s));
	}

	public String generateArtifact(String realmName) {
		String s = realmName + "|" + new Date().toString() + "|"
				+ new Integer(new SecureRandom().nextInt()).toString();
		return (generateArtifactInner(s + s));
	}

	private byte[] mergeByte(byte b1[], byte b2[], byte b3[]) {
		byte data[] = new byte[b1.length + b2.length + b3.length];
		for (int i = 0; i < b1.length; ++i) {
			data[i] = b1[i];
		}
		for (int i = 0; i < b2.length; ++i) {
			data[i + b1.length] = b2[i];
		}
		for (int i = 0; i < b3.length; ++i) {
			data[i + b1.length + b2.length] = b3[i];
		}
		return (data);
	}

	private String generateArtifactInner(String s) {
		byte md5bytes[] = generateHashMd5(s, s);
		byte shabytes[] = generateHashSha(s, s);
		// The SHA bytes are decoded as text in the platform default charset to seed a third MD5
		// over s, which is appended after the first two digests.
		String shastr = new String(shabytes);
		byte data[] = mergeByte(md5bytes,
				shabytes,
				generateHashMd5(shastr, s));
		return (replaceForUrl(encodeBase64(makeLengthModule3(data, MAX_ARTIFACT_LENGTH))));
	}

	/*
	 * Lowercase hexadecimal encoding of the given bytes.
	 */
	public String encodeHex(byte data[]) {
		int i;
		int high;
		int low;
		int letterBase = 'a';
		int digitBase = '0';
		char char1;
		char char2;
		String out = "";
		for (i = 0; i < data.length; i++) {
			// The shift keeps the sign, so a negative byte gives a negative high nibble that the
			// next step moves into 0 to 15. For example, 0xA3 (-93) shifts to -6, and adding 16
			// gives 10, written 'a'; with low nibble 3 the output is "a3".
			high = data[i] >> 4;
			low = (data[i] & 0xf);
			if (high < 0)
				high += 0x10;
			if (low < 0)
				low += 0x10;
			if (high < 10) {
				char1 = (char) (digitBase + high);
			} else {
				char1 = (char) (letterBase + (high - 10));
			}
			if (low < 10) {
				char2 = (char) (digitBase + low);
			} else {
				char2 = (char) (letterBase + (low - 10));
			}
			out += char1;
			out += char2;
		}
		return (out);
	}

	public String generateMd5Password(String plainTextPassword) {
		// The password is both text and seed, so this is MD5 of the password bytes twice in a row,
		// as 32 hex characters.
		return (encodeHex(generateHashMd5(plainTextPassword,
				plainTextPassword)));
	}

	public String generateEncryptPassword(String plainTextPassword,
			String salt) {
		// Commons Codec picks the scheme from the salt prefix: "$1$" for MD5-based crypt, "$5$" or
		// "$6$" for SHA-2 based ones, and traditional DES otherwise.
		return (Crypt.crypt(plainTextPassword, salt));
	}

	public String generateEncryptPassword(String plainTextPassword) {
		// A random salt is chosen for each call, so the same password gives different output each
		// time.
		return (UnixCrypt.crypt(plainTextPassword));
	}

	static void usage() {
		System.err.println("program passwd password");
		System.err.println("program encrypt password");

	}

	public static void main(String[] args) {
		UniqueId gen = new UniqueId();

		// 密码
		if ((args.length > 1) && (args[0].equals("passwd"))) {
			String cryptPassword = gen.generateMd5Password(args[1]);

			System.out.println("clear text: " + args[1] + " password: "
					+ cryptPassword);
		}
		// Crypt 密码
		else if ((args.length > 1) && (args[0].equals("encrypt"))) {
			String cryptPassword = gen.generateEncryptPassword(args[1]);
			System.out.println("clear text: " + args[1] + " crypt password: "
					+ cryptPassword);

		} else {
			usage();
		}
	}
}
