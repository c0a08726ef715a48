/*
 * Reads a whole input stream into one string with a Scanner in the given encoding, then closes the
 * scanner, which also closes the stream.
 */
package com.bellevik.mbc.stream;

import java.io.InputStream;
import java.util.Scanner;

public class ScannerStreamReader implements StreamReader {

	private final Encoding encoding;

	public ScannerStreamReader(Encoding encoding) {
        this.encoding = encoding;
    }

	@Override
	public String read(InputStream inputStream) {
		Scanner scanner = null;
		try {
			scanner = new Scanner(inputStream, encoding.getCharsetName());
			// The \A delimiter matches only at the start of input, so next() returns everything;
			// an empty stream gives "".
			return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
		} finally {
			if (scanner != null) {
				scanner.close();
			}
		}

	}
}
