/*
 * Loads key/value settings from the sgip.properties file and hands them out as trimmed strings.
 * getString loads the file on first use through getResourceAsStream, which searches the class
 * paths and then the disk, and keeps the Properties for every later lookup. Each value is re-read
 * from ISO-8859-1 bytes as GBK, so the file may hold GBK text.
 */
package cn.net.zalbefen.sms.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Properties;

/**
 *  This class is Reader of file 'sgip.properties'
 */
public class ConfigReader extends AObject
{
    /**
     * Stays null until the first getString call; once load has run it is not reset, so later edits
     * to the file are not seen.
     */
    private Properties properties = null;
    public static final String DEFAULT_CONFIGURATION_FILE = "sgip.properties";

    /**
     * Tries the thread context class loader, then the loader of this class, then the system class
     * loader, and returns the first URL found; any error in the first two steps drops straight to
     * the system lookup.
     */
    private static URL getResource(String resource) {
        ClassLoader classLoader = null;
        URL url = null;
        try {
            classLoader = getTCL();
            if (classLoader != null) {
                url = classLoader.getResource(resource);
                if (url != null) {
                    return url;
                }
            }

            classLoader = ConfigReader.class.getClassLoader();
            if (classLoader != null) {
                url = classLoader.getResource(resource);
                if (url != null) {
                    return url;
                }
            }
        } catch (Throwable t) {
            //
        }
        return ClassLoader.getSystemResource(resource);
    }
    private static InputStream getInputStreamFromResource() {
        URL url = getResource(ConfigReader.DEFAULT_CONFIGURATION_FILE);
        if (url == null) {
            return null;
        }
        // The URL is opened as a plain file path, so this step finds the file only where the
        // resource lies in a directory on disk.
        File f = new File(url.getFile());
        try {
            return new FileInputStream(f);
        } catch (IOException e) {
            return null;
        }
    }
    /*
     *  get InputStream from file
     */
    public InputStream getResourceAsStream(String filepath) throws FileNotFoundException {
        // Lookup order is the given path on the system class path, then sgip.properties through
        // getInputStreamFromResource whatever path was given, then the path on the file system;
        // null when none of them yields a stream.
        InputStream is = ClassLoader.getSystemResourceAsStream(filepath);
        if (is != null) {
            return is;
        }
        is = getInputStreamFromResource();
        if (is != null) {
            return is;
        }
        File res = new File(filepath);
        if (res.exists()) {
            try {
                return new FileInputStream(res);
            } catch (FileNotFoundException e) {
                log.error(res + " nout found :" + e.getMessage());
            }
        }

        return null;
    }

    /*
     *  get key String of object in file
     */
    public String getString(String name) {
        // If no stream was found, load still creates an empty Properties, so every name then
        // yields null and the file is not searched again.
        if (this.properties == null) {
            try {
                this.load(this.getResourceAsStream(ConfigReader.DEFAULT_CONFIGURATION_FILE));
            } catch (Exception ex) {
                return null;
            }
        }
        String raw = this.properties.getProperty(name);
        String value = null;
        try {
            if (raw != null) {
                // Properties.load decodes the file as ISO-8859-1; taking those bytes back and
                // decoding them as GBK recovers text that was written in GBK.
                value = new String (raw.getBytes("ISO-8859-1"), "GBK");
            }
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        if (value != null) {
            value = value.trim();
        }
        return value;
    }

    private static ClassLoader getTCL()
            throws IllegalAccessException, InvocationTargetException {
        Method method = null;
        try {
            method = Thread.class.getMethod("getContextClassLoader", null);
        } catch (NoSuchMethodException e) {
            // That's OK, we simply don't have a thread context class loader
            return null;
        }

        return (ClassLoader) method.invoke(Thread.currentThread(), null);
    }

    /*
     * Read properties from an InputStream.
     */
    protected void load(InputStream is) throws IOException {
        if (this.properties == null) {
            this.properties = new Properties();
        }
        if (is != null) {
            this.properties.load(is);
            try {
                is.close();
            } catch (Exception e) {
            }
        }
    }

    public static void main(String[] args)
    {
        ConfigReader cr = new ConfigReader();
        LogUtil.log(cr.getString("YDHOST"));
    }
}
