package appmain;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.jar.JarFile;

/**
 * Helper class to add a Jar on the classpath at runtime.
 */
public class JarLoader {

    /**
     * Matches the signature of URLClassLoader.addURL(URL).
     */
    private static final Class[] urlParamTypes = new Class[]{URL.class};

    /**
     * Handed in by the JVM through the jar's Launcher-Agent-Class entry (java -jar, Java 9 and
     * later).
     */
    private static Instrumentation instrumentation;

    /**
     * load relies on this having run whenever the system class loader is not a URLClassLoader.
     */
    public static void agentmain(String args, Instrumentation inst) {
        instrumentation = inst;
    }

    /**
     * Puts the jar on the system class path: where the system class loader is no URLClassLoader
     * (Java 9 and later) through the Instrumentation.
     */
    public static void load(File file) throws IOException {
        if (ClassLoader.getSystemClassLoader() instanceof URLClassLoader) {
            addFileToClassPath(file);
        }
        else {
            instrumentation.appendToSystemClassLoaderSearch(new JarFile(file));
        }
    }


    public static void addFileToClassPath(File file) throws IOException {
        final FileInputStream stream = new FileInputStream(file);
        try {
            // A missing or unreadable file fails here with an IOException, before the class path
            // changes.
            StreamUtil.readAll(stream);    //read the whole file before we add it.
        }
        finally {
            stream.close();
        }

        addUrlToClassPath(file.toURI().toURL());
    }


    public static void addUrlToClassPath(URL url) throws IOException {

        final URLClassLoader loader = (URLClassLoader)ClassLoader.getSystemClassLoader();


        try {
            //fancy reflection woodoo.
            final Method method = URLClassLoader.class.getDeclaredMethod("addURL", urlParamTypes);
            method.setAccessible(true);
            method.invoke(loader, url);
        }
        catch(Throwable t) {
            t.printStackTrace();
            // Any reflection failure is reported as the IOException this method declares.
            throw new IOException("Error, could not add URL to system classloader");
        }
    }
}
