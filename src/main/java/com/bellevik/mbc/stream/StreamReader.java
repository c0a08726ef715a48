/*
 * Contract for turning the full contents of an input stream into text.
 */
package com.bellevik.mbc.stream;

import java.io.InputStream;

public interface StreamReader {

	String read(InputStream inputStream);

}
