/*
 * Tests the command-line entry points and helpers of UniqueId, Version and Command. Each main runs
 * through run(), which swaps System.out and System.err for in-memory buffers and returns both as
 * one string for exact or pattern checks.
 */
package com.cyveno.pub.util;

import static org.junit.Assert.*;

import com.cyveno.pub.Version;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.security.MessageDigest;

import org.junit.Test;

public class ProgramsTest {

	/** Runs a main and returns what it printed on standard output, then "|", then standard error. */
	private static String run(Class<?> program, String... args) throws Exception {
		// The original streams are put back in the finally block, so later tests print normally
		// even when main throws.
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream o = new ByteArrayOutputStream(), e = new ByteArrayOutputStream();
		System.setOut(new PrintStream(o, true));
		System.setErr(new PrintStream(e, true));
		try {
			// The cast to Object makes the array the single argument of main rather than spreading
			// it as varargs.
			program.getMethod("main", String[].class).invoke(null, (Object) args);
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		// trim drops trailing newlines, so a main printing "x\n" with nothing on stderr gives
		// "x|".
		return o.toString().trim() + "|" + e.toString().trim();
	}

	@Test
	public void uniqueIdCommandLine() throws Exception {
		// The expected digest is MD5 of the password written twice, matching what the passwd
		// command prints.
		String md5 = new UniqueId().encodeHex(MessageDigest.getInstance("MD5").digest("secretsecret".getBytes()));
		assertEquals("clear text: secret password: " + md5 + "|", run(UniqueId.class, "passwd", "secret"));
		assertTrue(run(UniqueId.class, "encrypt", "secret").matches("clear text: secret crypt password: [./0-9A-Za-z]{13}\\|"));
		assertEquals("|program passwd password\nprogram encrypt password", run(UniqueId.class, "passwd"));
	}

	@Test
	public void uniqueIdPasswordsAndIds() {
		UniqueId gen = new UniqueId();
		String crypt = gen.generateEncryptPassword("secret", "ab");
		assertTrue(crypt, crypt.matches("ab[./0-9A-Za-z]{11}"));
		assertEquals(crypt, gen.generateEncryptPassword("secret", "ab"));
		String salted = gen.generateEncryptPassword("secret");
		// Passing the whole crypt result back as the salt must reproduce it.
		assertEquals(salted, gen.generateEncryptPassword("secret", salted));
		// This fails only if three calls in a row give the same result.
		assertFalse("the salt is not random", salted.equals(gen.generateEncryptPassword("secret")) && salted.equals(gen.generateEncryptPassword("secret")));
		String id = gen.generateUniqueSessionId("realm", "127.0.0.1");
		assertTrue(id, id.matches("[A-Za-z0-9_-]{32}"));
		assertNotEquals(id, gen.generateUniqueSessionId("realm", "127.0.0.1"));
		String artifact = gen.generateArtifact("realm", "127.0.0.1", "portal");
		assertTrue(artifact, artifact.matches("[A-Za-z0-9_-]{72}"));
		assertNotEquals(artifact, gen.generateArtifact("realm", "127.0.0.1", "portal"));
		assertTrue(gen.generateArtifact("realm").matches("[A-Za-z0-9_-]{72}"));
		assertEquals("YWI/", gen.encodeBase64("ab?"));
	}

	@Test
	public void versionPrintsItsString() throws Exception {
		assertEquals("Examplesoft Pub Tools Standard Edition (build 0.2.3_P0-2)|", run(Version.class));
	}

	@Test
	public void commandsReturnTheirOutput() throws Exception {
		Command c = Command.getInstance();
		assertEquals("hello\n", c.execute("echo hello", true));
		assertEquals("0", c.execute("echo hello", false));
		assertTrue(c.execute("ls /no/such/dir", true).contains("No such file"));
		assertEquals("hi there\n", c.execute(new String[] { "echo hi there" }, false));
		assertEquals("hello\n", Command.exec("echo hello", true));
		// The assertion requires the whole result to be a single colon-separated, six-pair hex
		// address.
		assertTrue(Command.exec("ifconfig -a", true).matches("([0-9a-f]{2}:){5}[0-9a-f]{2}"));
	}
}
