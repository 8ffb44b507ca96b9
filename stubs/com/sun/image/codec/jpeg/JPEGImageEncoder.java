/*
 * Stand-in for the JDK-internal com.sun.image.codec.jpeg API, removed from the JDK in Java 7.
 * Only the member that this project calls; JPEGCodec hands the encoding to javax.imageio.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;

public interface JPEGImageEncoder {

	void encode(BufferedImage image) throws IOException;
}
