package appmain;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Helper class to add a Jar on the classpath at runtime.
 */
public class JarLoader {

    private static final Class[] urlParamTypes = new Class[]{URL.class};


    public static void addFileToClassPath(File file) throws IOException {
        final FileInputStream stream = new FileInputStream(file);
        try {
            StreamUtil.readAll(stream);    //read the whole file before we add it.
        }
        finally {
            stream.close();
        }

        addUrlToClassPath(file.toURI().toURL());
    }


    public static void addUrlToClassPath(URL url) throws IOException {

        final URLClassLoader loader = (URLClassLoader)ClassLoader.getSystemClassLoader();


        final Class sysClass = URLClassLoader.class;

        try {
            //fancy reflection woodoo.
            final Method method = sysClass.getDeclaredMethod("addURL", urlParamTypes);
            method.setAccessible(true);
            method.invoke(loader, url);
        }
        catch(Throwable t) {
            t.printStackTrace();
            throw new IOException("Error, could not add URL to system classloader");
        }
    }
}
