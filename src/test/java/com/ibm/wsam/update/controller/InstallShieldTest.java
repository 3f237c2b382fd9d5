package com.ibm.wsam.update.controller;

import static com.ibm.wsam.update.TestSupport.*;
import static org.junit.Assert.*;

import com.ibm.wsam.update.TestSupport.Result;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Iterator;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The actions run through the InstallShield wizard (no internal.skipis): run -silent, InstallUpdateAction,
 * the file service and the exit code.
 */
public class InstallShieldTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    File product;
    /**
     * Update properties naming the product and the updates folder, without internal.skipis.
     */
    File props;

    @Before
    public void setUp() throws Exception {
        product = msProduct(tmp.newFolder("product"), "7.1.0.2");
        write(new File(product, "bin/run.sh"), "echo 2");
        write(new File(product, "lib/app.jar"), "app 2");
        props = properties(new File(tmp.getRoot(), "p.properties"), "product.location=" + product,
                "updates.location=" + tmp.newFolder("updates"));
        // The default package asks for 10 KB; the disk space test writes it again with a larger
        // size.
        fixPack("10");
    }

    void fixPack(String diskSpaceKB) throws Exception {
        // diskSpace is in KB, which is why the disk space test divides the usable bytes by 1024.
        updatePackage(new File(tmp.getRoot(), "updates/fp3.update"), "<updates><header updateVersion='7.1.0.3' diskSpace='"
                + diskSpaceKB + "'/><update version='7.1.0.2'/><update version='7.1.0.3'><actions><updateFiles/>"
                + "</actions></update></updates>", "files/bin/run.sh", "echo 3", "files/lib/app.jar", "app 3");
    }

    Result install() throws Exception {
        return silentUpdate(tmp.getRoot(), "-install", props.getPath());
    }

    /**
     * Permissions, owner and group of a product file as one string, such as rwxr-xr-- followed by
     * owner and group, compared before and after install.
     */
    String attributes(String file) throws Exception {
        Path path = new File(product, file).toPath();
        return PosixFilePermissions.toString(Files.getPosixFilePermissions(path)) + " " + Files.getOwner(path)
                + " " + Files.getAttribute(path, "posix:group");
    }

    /** the test class path with the launcher class run taken out of its classes directory */
    String classPathWithoutRun() throws Exception {
        StringBuffer classPath = new StringBuffer();
        // Entries keep their order; only a directory holding run.class is swapped for a filtered
        // copy.
        String[] entries = System.getProperty("java.class.path").split(File.pathSeparator);
        for (int i = 0; i < entries.length; i++) {
            Path entry = new File(entries[i]).toPath();
            if (Files.exists(entry.resolve("run.class"))) {
                Path copy = tmp.newFolder("classes").toPath();
                // Files.walk visits a directory before its contents, so each subfolder exists in
                // the copy before its files arrive; the entry itself relativizes to an empty path
                // and maps onto the copy folder.
                for (Iterator files = Files.walk(entry).iterator(); files.hasNext();) {
                    Path file = (Path) files.next();
                    // Any path whose relative name starts with run is skipped, which drops
                    // run.class and any other class or folder named that way.
                    if (!entry.relativize(file).toString().startsWith("run")) {
                        Files.copy(file, copy.resolve(entry.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
                    }
                }
                entry = copy;
            }
            // Every entry, the last one included, is followed by a path separator.
            classPath.append(entry).append(File.pathSeparator);
        }
        return classPath.toString();
    }

    @Test
    public void installThroughTheWizard() throws Exception {
        Result r = install();
        assertEquals(r.toString(), 0, r.exitCode);
        // Output ends with the success line, and run.sh now holds the fix pack's text.
        assertTrue(r.out, r.out.endsWith("Finished successfully\n"));
        assertEquals("echo 3", new String(Files.readAllBytes(new File(product, "bin/run.sh").toPath())));

        r = install();
        assertEquals(r.toString(), 1, r.exitCode);
        // A second install of the same update fails and prints "Failed: " exactly once.
        assertEquals(r.out, 1, r.out.split("Failed: ").length - 1);
        assertTrue(r.out, r.out.contains("Failed: This or newer update is already installed."));

        // UpdateController started directly, with run taken off the class path, fails to start the
        // wizard with ClassNotFoundException.
        r = java(tmp.getRoot(), classPathWithoutRun(), new ArrayList(), "com.ibm.wsam.update.controller.UpdateController", "-install", props.getPath());
        assertEquals(r.toString(), 1, r.exitCode);
        assertTrue(r.out, r.out.contains("Failed: Failed to start InstallShield: java.lang.ClassNotFoundException: run"));
    }

    @Test
    public void replacedFilesKeepTheirAttributes() throws Exception {
        // Unusual modes are set first, so an install writing default permissions would change the
        // recorded string.
        Files.setPosixFilePermissions(new File(product, "bin/run.sh").toPath(), PosixFilePermissions.fromString("rwxr-xr--"));
        Files.setPosixFilePermissions(new File(product, "lib/app.jar").toPath(), PosixFilePermissions.fromString("rw--w---x"));
        String script = attributes("bin/run.sh");
        String jar = attributes("lib/app.jar");
        assertEquals(0, install().exitCode);
        assertEquals(script, attributes("bin/run.sh"));
        assertEquals(jar, attributes("lib/app.jar"));
    }

    @Test
    public void anInstallNeedingMoreSpaceThanThereIsIsRefused() throws Exception {
        // Asks for the usable space in KB plus 1048576 KB, that is 1 GiB more than the partition
        // has.
        fixPack(String.valueOf(product.getUsableSpace() / 1024 + 1024 * 1024));
        Result r = install();
        assertEquals(r.toString(), 1, r.exitCode);
        assertTrue(r.out, r.out.contains("Failed: Not enough free space is available on the target partition"));
        // The refused install leaves app.jar with its old text.
        assertEquals("app 2", new String(Files.readAllBytes(new File(product, "lib/app.jar").toPath())));
    }
}
