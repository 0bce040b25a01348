/*
 * Loads /assets/config.properties from the classpath once, when the class loads, and serves
 * string, boolean and int lookups from it. If loading throws an IOException, the stack trace is
 * printed and lookups run against whatever was loaded, which may be nothing.
 */
package com.obmemex.common.notification.configuration;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ConfigLoader {

    private static final Properties properties = getProperty();

    public static String getString(String key) {
        return properties.getProperty(key);
    }

    public static boolean getBoolean(String key) {
        return getString(key).equalsIgnoreCase("true");
    }

    /**
     * A missing or non-numeric value is printed and gives 0: "5000" yields 5000, while "abc"
     * yields 0.
     */
    public static int getInt(String key) {
        int result = 0;
        try {
            result = Integer.parseInt(getString(key));
        } catch (Exception e) {
            System.out.println(e.toString());
        }
        return result;
    }

    private static Properties getProperty() {
        Properties properties = new Properties();
        try (InputStream inputStream = ConfigLoader.class.getResourceAsStream("/assets/config.properties")) {
            properties.load(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return properties;
    }
}
