package com.cydelor.common.network;

import com.cydelor.common.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Builds the parts of a multipart form. A text field with no value is left out unless the caller
 * asks to keep it (then it is sent empty); an image with no path is left out.
 */
public class HttpParameterBuilder {

    private static final MediaType IMAGE = MediaType.parse("image/*");

    private final List<MultipartBody.Part> parts = new ArrayList<>();

    public static HttpParameterBuilder newBuilder() {
        return new HttpParameterBuilder();
    }

    public HttpParameterBuilder addParameter(String key, String value) {
        return addParameter(key, value, false);
    }

    public HttpParameterBuilder addParameter(String key, String value, boolean keepEmpty) {
        if (!StringUtils.isEmpty(value)) {
            parts.add(MultipartBody.Part.createFormData(key, value));
        } else if (keepEmpty) {
            parts.add(MultipartBody.Part.createFormData(key, ""));
        }
        return this;
    }

    public HttpParameterBuilder addImage(String key, String filePath) {
        if (!StringUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            parts.add(MultipartBody.Part.createFormData(key, file.getName(), RequestBody.create(IMAGE, file)));
        }
        return this;
    }

    public List<MultipartBody.Part> bulider() {
        return parts;
    }
}
