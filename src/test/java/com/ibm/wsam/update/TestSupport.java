package com.ibm.wsam.update;

import com.ibm.wsam.common.xml.XML2Object;
import com.ibm.wsam.update.pkg.Updates;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Runs the programs as their users do, in a JVM of their own, and makes the products they work on.
 */
public class TestSupport {
    /**
     * out holds standard output and standard error together, as they are merged.
     */
    public static class Result {
        public final String out;
        public final int exitCode;

        Result(String out, int exitCode) {
            this.out = out;
            this.exitCode = exitCode;
        }

        public String toString() {
            return "exit " + exitCode + ":\n" + out;
        }
    }

    /** Runs a main class on the test class path in the given directory; extra -D options come first. */
    public static Result java(File dir, List jvmOptions, String mainClass, String... args) throws Exception {
        // The child JVM gets the same class path as the test JVM.
        return java(dir, System.getProperty("java.class.path"), jvmOptions, mainClass, args);
    }

    /** Runs a main class on the given class path in the given directory */
    public static Result java(File dir, String classPath, List jvmOptions, String mainClass, String... args) throws Exception {
        // JVM options must come before the main class; after it they would reach the program as
        // arguments.
        List cmd = new ArrayList();
        cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        cmd.addAll(jvmOptions);
        cmd.add("-cp");
        cmd.add(classPath);
        cmd.add(mainClass);
        cmd.addAll(Arrays.asList(args));
        // Merging stderr into stdout leaves a single pipe to drain, so the child cannot block on a
        // full error pipe.
        ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true);
        Process p = pb.start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream is = p.getInputStream();
        byte[] buf = new byte[4096];
        // The output is read to its end before waitFor; waiting first could hang a child that
        // fills the pipe.
        for (int n; (n = is.read(buf)) != -1;) {
            out.write(buf, 0, n);
        }
        // The bytes are decoded with the platform default charset.
        return new Result(out.toString(), p.waitFor());
    }

    /** silentUpdate.sh with the given arguments */
    public static Result silentUpdate(File dir, String... args) throws Exception {
        return java(dir, new ArrayList(), "com.ibm.wsam.update.controller.UpdateController", args);
    }

    public static File write(File file, String text) throws IOException {
        // The file must have a parent directory; a bare name has none and fails here.
        file.getParentFile().mkdirs();
        OutputStream os = new FileOutputStream(file);
        os.write(text.getBytes("UTF-8"));
        os.close();
        return file;
    }

    /**
     * silentUpdate.sh on OS/400: this machine plays the AS/400, its QSYS.LIB in dir/QSYS.LIB; the packaged
     * text is UTF-8
     */
    public static Result os400Update(File dir, String... args) throws Exception {
        return java(dir, Arrays.asList(new String[] { "-Dos.name=OS/400", "-Dfile.encoding=UTF-8",
            "-Dqsys.lib=" + new File(dir, "QSYS.LIB") }), "com.ibm.wsam.update.controller.UpdateController", args);
    }

    /** A data collector home of a DC root: root/version with itcamdc/etc/version.properties */
    public static File dcHome(File root, String version) throws IOException {
        String[] v = version.split("\\.");
        write(new File(root, version + "/itcamdc/etc/version.properties"), "probe.release.version=" + v[0] + "." + v[1]
                + "\nprobe.ptf.version=" + v[3] + "\nprobe.patch.level=" + (v.length > 4 ? v[4] : "") + "\n");
        return new File(root, version);
    }

    /** A managing server product: bin/setenv.sh and etc/am-version.properties */
    public static File msProduct(File dir, String version) throws IOException {
        write(new File(dir, "bin/setenv.sh"), "APPSERVER=was\nINSTALL_VE=false\n");
        write(new File(dir, "etc/am-version.properties"), "version=" + version + "\n");
        return dir;
    }

    /**
     * Writes an update package: update.def made from the update.xml text as the packaging step does,
     * then the entries given as name, text pairs (files/..., actions/...).
     */
    public static File updatePackage(File file, String updateXml, String... entries) throws Exception {
        Updates updates = new Updates();
        XML2Object.convert(new ByteArrayInputStream(updateXml.getBytes("UTF-8")), updates);
        file.getParentFile().mkdirs();
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
        zip.putNextEntry(new ZipEntry("update.def"));
        // update.def holds the serialized Updates object, not the XML text.
        ObjectOutputStream os = new ObjectOutputStream(zip);
        os.writeObject(updates);
        // Flushed rather than closed, since closing would close the zip; the next putNextEntry
        // ends this entry.
        os.flush();
        // entries come in name, text pairs; an odd count throws on the missing text.
        for (int i = 0; i < entries.length; i += 2) {
            zip.putNextEntry(new ZipEntry(entries[i]));
            zip.write(entries[i + 1].getBytes("UTF-8"));
        }
        zip.close();
        return file;
    }

    /** A 7.1.0.3 fix pack for a 7.1.0.2 product carrying the given actions XML and entries */
    public static File fixPack(File file, String actions, String... entries) throws Exception {
        return updatePackage(file, "<updates><header updateVersion='7.1.0.3'/><update version='7.1.0.2'/>"
                + "<update version='7.1.0.3'><actions>" + actions + "</actions></update></updates>", entries);
    }

    /** A javaAction element with the given arg name, value pairs */
    public static String javaAction(String name, String... args) {
        StringBuffer xml = new StringBuffer("<javaAction name='" + name + "'>");
        for (int i = 0; i < args.length; i += 2) {
            // Names and values are inserted as they are, so they must not contain a single quote
            // or an ampersand.
            xml.append("<arg name='" + args[i] + "' value='" + args[i + 1] + "'/>");
        }
        return xml.append("</javaAction>").toString();
    }

    /** A 7.1.0.2 MS product in dir/product and the properties to update it from dir/updates */
    public static File msSetup(File dir) throws IOException {
        msProduct(new File(dir, "product"), "7.1.0.2");
        return properties(new File(dir, "p.properties"), "product.location=" + new File(dir, "product"),
                "updates.location=" + new File(dir, "updates"), "internal.skipis=yes", "uninstall.updates=last");
    }

    /** silentUpdate action on the properties file, which must finish successfully */
    public static Result ok(File props, String action) throws Exception {
        Result r = silentUpdate(props.getParentFile(), action, props.getPath());
        // Success needs both exit code 0 and the final Finished successfully line.
        if (r.exitCode != 0 || !r.out.endsWith("Finished successfully\n")) {
            throw new AssertionError(action + " " + r);
        }
        return r;
    }

    /** The Java serialization of an object */
    public static byte[] serialized(Object o) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream os = new ObjectOutputStream(bytes);
        os.writeObject(o);
        os.close();
        return bytes.toByteArray();
    }

    public static String read(File file) throws IOException {
        return new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
    }

    /** Writes a silentUpdate properties file of key=value lines */
    public static File properties(File file, String... lines) throws IOException {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            text.append(lines[i]).append('\n');
        }
        return write(file, text.toString());
    }

    /**
     * A WebSphere home whose bin/wsadmin.sh is the stand-in stubs/wsadmin.sh; it records its calls in
     * bin/wsadmin.calls and bin/wsadmin.<n>.script, and fails calls matching bin/wsadmin.fail.
     */
    public static File wasHome(File dir) throws IOException {
        File wsadmin = new File(dir, "bin/wsadmin.sh");
        wsadmin.getParentFile().mkdirs();
        // Files.copy fails when wsadmin.sh already exists, so each directory gets wasHome only
        // once.
        java.nio.file.Files.copy(new File("stubs/wsadmin.sh").toPath(), wsadmin.toPath());
        wsadmin.setExecutable(true);
        return dir;
    }
}
