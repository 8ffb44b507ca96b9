/*
 * Stand-in for the JDK-internal com.sun.image.codec.jpeg API, removed from the JDK in Java 7.
 * Only the member that this project calls; the encoding is done by javax.imageio's JPEG writer.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public class JPEGCodec {

	public static JPEGImageEncoder createJPEGEncoder(final OutputStream out) {
		return new JPEGImageEncoder() {
			public void encode(BufferedImage image) throws IOException {
				if (!ImageIO.write(image, "jpeg", out))
					throw new IOException("no JPEG writer");
			}
		};
	}
}
