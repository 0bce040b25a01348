package com.obmemex.java.serialization;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;

/**
 * JSON through Gson. Dates are written and read as "yyyy-MM-dd'T'HH:mm:ss.SSS" (no zone, local
 * time), the form push messages carry.
 */
public final class Serializer {

    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS";

    private static final String CHARSET = "UTF-8";

    private static final Gson GSON = newGsonBuilder().create();

    private Serializer() {
    }

    private static GsonBuilder newGsonBuilder() {
        return new GsonBuilder().setDateFormat(DATE_FORMAT);
    }

    public static String serializeToJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T deserializeJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    /**
     * Reads the file's JSON into the target object itself: fields present in the file are
     * overwritten, the others keep their values.
     *
     * @return false when the file is missing or cannot be read
     */
    public static boolean loadFile(File file, final Object target) throws IOException {
        if (!file.isFile() || !file.canRead()) {
            return false;
        }
        Gson gson = newGsonBuilder().registerTypeAdapter(target.getClass(), new InstanceCreator<Object>() {
            @Override
            public Object createInstance(Type type) {
                return target;
            }
        }).create();
        Reader reader = new InputStreamReader(new FileInputStream(file), CHARSET);
        try {
            gson.fromJson(reader, target.getClass());
        } finally {
            reader.close();
        }
        return true;
    }

    /**
     * Writes the object's JSON to the file, replacing its content.
     */
    public static void serializeToFile(File file, Object object) throws IOException {
        Writer writer = new OutputStreamWriter(new FileOutputStream(file), CHARSET);
        try {
            GSON.toJson(object, writer);
        } finally {
            writer.close();
        }
    }
}
