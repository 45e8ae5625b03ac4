/*
 * Collects non-empty values as strings under their keys, for use as header, query or form maps in
 * ApiInterface calls.
 */
package com.pelvenor.sp.data.network;

import java.util.HashMap;

public final class CommonParams {

    private HashMap map;

    private CommonParams(Builder builder) {
        // The built object shares the builder's map, so adding to the builder after build() also
        // changes the built map.
        map = builder.map;
    }

    public HashMap getMap() {
        return map;
    }

    public static class Builder {
        private HashMap map;

        public Builder() {
            map = new HashMap();
        }

        /**
         * For example, add("page", 2) stores "2", while add("q", "") and add("q", null) store
         * nothing; adding an existing key overwrites its value.
         */
        public Builder add(String key, Object value) {
            if (value == null || String.valueOf(value).isEmpty())
                return this;

            map.put(key, String.valueOf(value));
            return this;
        }

        public CommonParams build() {
            return new CommonParams(this);
        }

    }
}
