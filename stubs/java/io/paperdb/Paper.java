// Stand-in for the Paper storage library: a key-value book kept in SharedPreferences, each value stored Java-serialised.
package io.paperdb;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class Paper {
    private static Book book;

    public static void init(Context context) {
        book = new Book(context.getApplicationContext().getSharedPreferences("io.paperdb", Context.MODE_PRIVATE));
    }

    public static Book book() {
        if (book == null) {
            throw new IllegalStateException("Paper.init(context) must be called first");
        }
        return book;
    }

    public static class Book {
        private final SharedPreferences preferences;

        Book(SharedPreferences preferences) {
            this.preferences = preferences;
        }

        public boolean contains(String key) {
            return preferences.contains(key);
        }

        /** The value written under key, or null when there is none. */
        @SuppressWarnings("unchecked")
        public <T> T read(String key) {
            String stored = preferences.getString(key, null);
            if (stored == null) {
                return null;
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(stored, Base64.NO_WRAP)))) {
                return (T) in.readObject();
            } catch (IOException | ClassNotFoundException e) {
                throw new RuntimeException("Paper could not read " + key, e);
            }
        }

        /**
         * Values must be Serializable here because Java serialisation is used; the library stores
         * values with Kryo, which does not need that.
         */
        public <T> Book write(String key, T value) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(value);
            } catch (IOException e) {
                throw new RuntimeException("Paper could not write " + key, e);
            }
            preferences.edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).apply();
            return this;
        }
    }
}
