// Stand-in for the FastSharedPreferences library (com.jeremy.fastsharedpreferences): named stores
// handed on to the platform SharedPreferences; Serializable values are kept as Java-serialized
// bytes in Base64 text.
package com.jeremy.fastsharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class FastSharedPreferences {

    private static Context appContext;

    private final SharedPreferences preferences;

    private FastSharedPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Must run before get.
     */
    public static void init(Context context) {
        appContext = context;
    }

    public static FastSharedPreferences get(String name) {
        return new FastSharedPreferences(appContext.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    /**
     * defValue is returned when nothing is stored under key, or when what is stored can no longer
     * be read back (for example the class has changed).
     */
    public Serializable getSerializable(String key, Serializable defValue) {
        String text = preferences.getString(key, null);
        if (text == null) {
            return defValue;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)))) {
            return (Serializable) in.readObject();
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            e.printStackTrace();
            return defValue;
        }
    }

    public Editor edit() {
        return new Editor(preferences.edit());
    }

    public static class Editor {

        private final SharedPreferences.Editor editor;

        private Editor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        public Editor putString(String key, String value) {
            editor.putString(key, value);
            return this;
        }

        public Editor putInt(String key, int value) {
            editor.putInt(key, value);
            return this;
        }

        public Editor putBoolean(String key, boolean value) {
            editor.putBoolean(key, value);
            return this;
        }

        public Editor putSerializable(String key, Serializable value) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(value);
            } catch (IOException e) {
                // A value that cannot be serialized is not stored.
                e.printStackTrace();
                return this;
            }
            editor.putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
            return this;
        }

        public void apply() {
            editor.apply();
        }
    }
}
