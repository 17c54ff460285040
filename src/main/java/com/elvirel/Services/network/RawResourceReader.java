/*
 * Reads a raw resource whole as UTF-8 text, copying it 1024 characters at a time into a
 * StringWriter and closing the stream whatever happens.
 */
package com.elvirel.Services.network;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

public class RawResourceReader {
    public String readRawResource(Context context, int resource_id) {

        Writer stringWriter = null;

        try {
            InputStream inputStream = context.getResources().openRawResource(resource_id);  //Loading file from res/raw
            stringWriter = new StringWriter();
            char[] buffer = new char[1024];
            Reader reader;
            try {
                reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    stringWriter.write(buffer, 0, n);  //Reads buffer from reader and writes to a stringWriter
                }
            } finally {
                inputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If opening the resource throws, the writer is still null and "" comes back; a failure
        // mid-read returns the text copied so far.
        return stringWriter != null ? stringWriter.toString() : "";
    }
}
