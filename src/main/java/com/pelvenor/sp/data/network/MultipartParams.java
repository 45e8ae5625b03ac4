/*
 * Builds the part map for ApiInterface.uploadImage, holding one file body per key, each with a
 * MIME type that RetrofitUtils.getMimeType derives from the file extension.
 */
package com.pelvenor.sp.data.network;

import java.io.File;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public final class MultipartParams {

    private HashMap map;

    private
    MultipartParams(Builder builder) {
        map = builder.map;
    }

    public
    HashMap getMap() {
        return map;
    }

    public static
    class Builder {
        private HashMap map;

        public
        Builder() {
            map = new HashMap();
        }

        public
        Builder addFile(String key, File file) {
            if (file == null)
                return this;
            // Retrofit wraps the key as form-data; name="key", so for key "image" and file a.png
            // the header reads name="image"; filename="a.png". A null file is skipped.
            map.put(key + "\"; filename=\"" + file.getName(),
                    RequestBody.create(MediaType.parse(RetrofitUtils.getMimeType(file)), file));
            return this;
        }

        public
        MultipartParams build() {
            return new MultipartParams(this);
        }
    }

}
