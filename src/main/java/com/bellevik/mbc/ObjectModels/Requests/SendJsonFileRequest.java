/*
 * Wraps a single JSON string as the request body's JsonFile field.
 */
package com.bellevik.mbc.ObjectModels.Requests;

public class SendJsonFileRequest {
    private final String JsonFile;

    public SendJsonFileRequest(String jsonFile){
        JsonFile = jsonFile;
    }
}
