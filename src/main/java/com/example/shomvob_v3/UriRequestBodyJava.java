/*
 * A RequestBody that streams a content Uri, such as a picked file, through the ContentResolver.
 * contentType asks the resolver and falls back to PDF. writeTo copies the stream into OkHttp's
 * sink. contentLength is not overridden, so the length stays unknown (-1) and nothing is read
 * ahead of sending.
 */
package com.example.shomvob_v3;

import android.content.ContentResolver;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * A request body that streams a content Uri (a picked file) through the ContentResolver.
 */
public class UriRequestBodyJava extends RequestBody {
    private ContentResolver contentResolver;
    private Uri uri;

    public UriRequestBodyJava(ContentResolver contentResolver, Uri uri) {
        this.contentResolver = contentResolver;
        this.uri = uri;
    }

    @Override
    public MediaType contentType() {
        String type = contentResolver.getType(uri);
        // The resolver returns null when it cannot tell the type; "application/pdf" is then
        // declared.
        return MediaType.parse(type != null ? type : "application/pdf");
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // The stream is opened again on every writeTo, so a retried request rereads from the
        // start. The try block closes it afterwards.
        InputStream inputStream = contentResolver.openInputStream(uri);
        if (inputStream == null) {
            // A null stream becomes an IOException, which reaches the Retrofit caller's onFailure.
            throw new FileNotFoundException(uri.toString());
        }
        try (Source source = Okio.source(inputStream)) {
            sink.writeAll(source);
        }
    }
}
