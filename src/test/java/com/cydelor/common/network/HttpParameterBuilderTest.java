/*
 * Checks which form fields `HttpParameterBuilder` turns into multipart parts. Each part is reduced
 * to its `Content-Disposition` header and body length, then compared as one string.
 */
package com.cydelor.common.network;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import okhttp3.MultipartBody;

public class HttpParameterBuilderTest {

    @Test
    public void emptyValuesAreLeftOutUnlessKept() throws Exception {
        // The temp image is empty, so its part has length 0.
        File image = File.createTempFile("head", ".jpg");
        image.deleteOnExit();
        // A null or empty value, or a null image path, is dropped. Passing true keeps a null value
        // as an empty field.
        List<MultipartBody.Part> parts = HttpParameterBuilder.newBuilder()
                .addParameter("uid", "u1")
                .addParameter("url_0", null)
                .addParameter("userName", "")
                .addParameter("description", null, true)
                .addImage("file_0", image.getPath())
                .addImage("file_1", null)
                .bulider();

        List<String> sent = new ArrayList<>();
        for (MultipartBody.Part part : parts) {
            sent.add(part.headers().get("Content-Disposition") + " len=" + part.body().contentLength());
        }
        // "u1" is two bytes, so len=2. The kept description and the empty file both give len=0.
        assertEquals("[form-data; name=\"uid\" len=2, form-data; name=\"description\" len=0, "
                + "form-data; name=\"file_0\"; filename=\"" + image.getName() + "\" len=0]", sent.toString());
    }
}
