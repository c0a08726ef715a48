/*
 * Names the character sets stream readers can decode with, each carrying its Java charset name.
 */
package com.bellevik.mbc.stream;

public enum Encoding {
    UTF8("UTF-8");
    private final String charsetName;

    private Encoding(String charsetName) {
        this.charsetName = charsetName;
    }

    public String getCharsetName() {
        return this.charsetName;
    }
}
