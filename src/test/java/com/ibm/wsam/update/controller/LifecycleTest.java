package com.ibm.wsam.update.controller;

import static com.ibm.wsam.update.TestSupport.*;
import static org.junit.Assert.*;

import com.ibm.wsam.update.TestSupport.Result;
import com.ibm.wsam.update.action.bean.ActionEffectInfo;
import com.ibm.wsam.update.action.savfrestoring.Action;
import com.ibm.wsam.update.action.savfrestoring.SrDefinition;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.Properties;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Install, uninstall, roll back and list updates on a managing server product, as silentUpdate.sh runs them.
 */
public class LifecycleTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    File product;
    File updates;
    File props;

    static final String FP3_ACTIONS = "<update version='7.1.0.3'><actions>"
            + "<updateFiles><templateFiles><fileset include='etc/home.txt'/></templateFiles>"
            + "<removedFiles><fileset include='etc/old.txt'/></removedFiles></updateFiles>"
            + "<removeFiles><removeFile>lib/*.bak</removeFile><removeFile>cache</removeFile></removeFiles>"
            + "<updatePropertyFiles><propertyFilesGroup><file>etc/app.properties</file>"
            + "<property key='a' value='3'/><property key='home' value='(CreateOnly):@{product.location}'/>"
            + "<property key='obsolete' value='' remove='true'/></propertyFilesGroup></updatePropertyFiles>"
            + "</actions></update>";

    static final String FP3 = "<updates><header updateVersion='7.1.0.3' updateTitle='Fix pack 3' diskSpace='10'/>"
            + "<update version='7.1.0.2'/>" + FP3_ACTIONS + "</updates>";

    /** fix packs are cumulative: 7.1.0.4 also carries what 7.1.0.3 does */
    static final String FP4 = "<updates><header updateVersion='7.1.0.4' updateTitle='Fix pack 4'/>"
            + "<update version='7.1.0.2'/>" + FP3_ACTIONS + "<update version='7.1.0.4'><actions>"
            + "<updatePropertyFiles><propertyFilesGroup><file>etc/other.properties</file>"
            + "<property key='b' value='4'/></propertyFilesGroup></updatePropertyFiles>"
            + "</actions></update></updates>";

    @Before
    public void setUp() throws Exception {
        // Starting files: app.jar and run.sh to replace, old.txt, x.bak and cache to remove, and
        // two property files to edit.
        product = msProduct(tmp.newFolder("product"), "7.1.0.2");
        write(new File(product, "lib/app.jar"), "app 2");
        write(new File(product, "bin/run.sh"), "echo 2");
        write(new File(product, "etc/old.txt"), "old");
        write(new File(product, "lib/x.bak"), "bak");
        write(new File(product, "cache/c1"), "c1");
        write(new File(product, "etc/app.properties"), "a=1\nobsolete=x\n");
        write(new File(product, "etc/other.properties"), "b=1\n");
        updates = tmp.newFolder("updates");
        // Both packages carry the same files except app.jar, app 3 against app 4, so app.jar shows
        // which package was applied last.
        updatePackage(new File(updates, "fp3.update"), FP3, "files/lib/app.jar", "app 3", "files/bin/run.sh", "echo 3",
                "files/lib/new.jar", "new", "files/etc/home.txt", "home=@{product.location}");
        updatePackage(new File(updates, "fp4.update"), FP4, "files/lib/app.jar", "app 4", "files/bin/run.sh", "echo 3",
                "files/lib/new.jar", "new", "files/etc/home.txt", "home=@{product.location}");
        // With uninstall.updates=last, installAlonePreparesFirstThenUninstallRestoresTheProduct
        // removes both updates of its one install.
        props = properties(new File(tmp.getRoot(), "p.properties"), "product.location=" + product,
                "updates.location=" + updates, "internal.skipis=yes", "uninstall.updates=last");
    }

    Result run(String action) throws Exception {
        return silentUpdate(tmp.getRoot(), action, props.getPath());
    }

    Result ok(String action) throws Exception {
        Result r = run(action);
        assertEquals(r.toString(), 0, r.exitCode);
        // Success also requires the success line at the end of the output.
        assertTrue(r.out, r.out.endsWith("Finished successfully\n"));
        return r;
    }

    String failure(String action) throws Exception {
        Result r = run(action);
        assertEquals(r.toString(), 1, r.exitCode);
        return r.out;
    }

    String read(String file) throws Exception {
        // Reads a product file as UTF-8 text.
        return new String(java.nio.file.Files.readAllBytes(new File(product, file).toPath()), "UTF-8");
    }

    Properties load(String file) throws Exception {
        Properties p = new Properties();
        FileInputStream is = new FileInputStream(new File(product, file));
        p.load(is);
        is.close();
        return p;
    }

    /**
     * Checks the files setUp wrote, other than other.properties, plus the absence of new.jar and
     * the version 7.1.0.2.
     */
    void assertOriginalProduct() throws Exception {
        assertEquals("app 2", read("lib/app.jar"));
        assertEquals("echo 2", read("bin/run.sh"));
        assertEquals("old", read("etc/old.txt"));
        assertEquals("bak", read("lib/x.bak"));
        assertEquals("c1", read("cache/c1"));
        assertEquals("a=1\nobsolete=x\n", read("etc/app.properties"));
        assertFalse(new File(product, "lib/new.jar").exists());
        assertEquals("7.1.0.2", load("etc/am-version.properties").getProperty("version"));
    }

    @Test
    public void prepareInstallThenInstall() throws Exception {
        ok("-prepareInstall");
        // prepareInstall records installPrepared and changes no product file yet.
        assertEquals("installPrepared", load("update/state.properties").getProperty("state"));
        assertEquals("app 2", read("lib/app.jar"));

        ok("-install");
        // Both packages were applied in one install: app 4 comes from fp4, and the fp3 actions ran
        // too.
        assertEquals("app 4", read("lib/app.jar"));
        assertEquals("echo 3", read("bin/run.sh"));
        assertEquals("new", read("lib/new.jar"));
        assertEquals("home=" + product, read("etc/home.txt"));
        assertFalse(new File(product, "etc/old.txt").exists());
        assertFalse(new File(product, "lib/x.bak").exists());
        assertFalse(new File(product, "cache").exists());
        Properties app = load("etc/app.properties");
        assertEquals("3", app.getProperty("a"));
        assertEquals(product.getPath(), app.getProperty("home"));
        assertNull(app.getProperty("obsolete"));
        assertEquals("4", load("etc/other.properties").getProperty("b"));
        assertEquals("7.1.0.4", load("etc/am-version.properties").getProperty("version"));
        // The state file and tmp folder are gone after a finished install, and a single backup
        // named update plus 14 digits plus .backup holds it.
        assertFalse(new File(product, "update/state.properties").exists());
        assertFalse(new File(product, "update/tmp").exists());
        String[] backups = new File(product, "update/backup71").list();
        assertEquals(1, backups.length);
        assertTrue(backups[0].matches("update\\d{14}\\.backup"));

        assertTrue(failure("-prepareInstall").contains("Failed: This or newer update is already installed."));
    }

    @Test
    public void installAlonePreparesFirstThenUninstallRestoresTheProduct() throws Exception {
        // install without a prior prepareInstall still succeeds.
        ok("-install");
        String list = ok("-displayInstalledUpdates").out;
        // Newest first, each line made of a tab, the version, a tab and the title.
        assertTrue(list, list.contains("\t7.1.0.4\tFix pack 4\n\t7.1.0.3\tFix pack 3\n"));

        ok("-prepareUninstall");
        ok("-uninstall");
        assertOriginalProduct();
        // The single backup covering both updates is used up by the uninstall.
        assertEquals(0, new File(product, "update/backup71").list().length);
        assertTrue(ok("-displayInstalledUpdates").out.contains("No updates installed"));
    }

    @Test
    public void uninstallSelections() throws Exception {
        // fp4 is moved out so the first install applies fp3 alone, then moved back for a second
        // install of fp4.
        new File(updates, "fp4.update").renameTo(new File(tmp.getRoot(), "fp4.update"));
        ok("-install");
        new File(tmp.getRoot(), "fp4.update").renameTo(new File(updates, "fp4.update"));
        Thread.sleep(1000); // backup packages are named by the second
        ok("-install");
        // Two installs leave two backups.
        assertEquals(2, new File(product, "update/backup71").list().length);

        properties(props, "product.location=" + product, "internal.skipis=yes", "uninstall.updates=7.1.0.3");
        assertTrue(failure("-uninstall").contains(
                "Failed: All updates installed together should be selected to uninstall together"));

        properties(props, "product.location=" + product, "internal.skipis=yes", "uninstall.updates=7.1.0.4");
        ok("-uninstall");
        assertEquals("app 3", read("lib/app.jar"));
        assertEquals("1", load("etc/other.properties").getProperty("b"));

        properties(props, "product.location=" + product, "internal.skipis=yes", "uninstall.updates=all");
        // all removes what is left and restores the product.
        ok("-uninstall");
        assertOriginalProduct();
    }

    @Test
    public void aListThatSplitsABackupIsRefused() throws Exception {
        ok("-install");
        properties(props, "product.location=" + product, "internal.skipis=yes", "uninstall.updates=7.1.0.4");
        assertTrue(failure("-prepareUninstall").contains(
                "Failed: All updates installed together should be selected to uninstall together"));
    }

    @Test
    public void cleanPreparedDropsThePrepare() throws Exception {
        ok("-prepareInstall");
        // cleanPrepared removes the state file and tmp folder that prepareInstall made.
        ok("-cleanPrepared");
        assertFalse(new File(product, "update/state.properties").exists());
        assertFalse(new File(product, "update/tmp").exists());
    }

    @Test
    public void rollbackAfterAFailedInstall() throws Exception {
        ok("-prepareInstall");
        // app.jar becomes a folder holding a file, so writing the new app.jar fails during
        // install.
        new File(product, "lib/app.jar").delete();
        write(new File(product, "lib/app.jar/blocked"), "x");
        String out = failure("-install");
        assertTrue(out, out.contains("Doing rollback"));
        // After the failed install the state stays installing, and prepareInstall reports that the
        // rollback failed.
        assertEquals("installing", load("update/state.properties").getProperty("state"));
        assertTrue(failure("-prepareInstall").contains("Failed: Rollback failed, look into log "));

        // With the blocker removed, -rollback restores the product and clears the state.
        new File(product, "lib/app.jar/blocked").delete();
        new File(product, "lib/app.jar").delete();
        ok("-rollback");
        assertOriginalProduct();
        assertFalse(new File(product, "update/state.properties").exists());
    }

    @Test
    public void stateAndLockRefusals() throws Exception {
        // rollback needs state installing or uninstalling; uninstall needs uninstallPrepared.
        assertTrue(failure("-rollback").contains(
                "Failed: Product runtime is in state none but state installing or uninstalling is required."));
        ok("-prepareInstall");
        assertTrue(failure("-uninstall").contains(
                "Failed: Product runtime is in state installPrepared but state uninstallPrepared is required."));

        // The lock file's action, created and log values appear in the refusal, and the lock file
        // stays.
        write(new File(product, "update/lock.properties"), "action=install\ncreated=now\nlog=l.log\n");
        assertTrue(failure("-install").contains(
                "Failed: The product is locked for action install at time now, see l.log log for details."));
        assertTrue(new File(product, "update/lock.properties").exists());
        // update.breakLock=true lets install go ahead and removes the lock.
        properties(props, "product.location=" + product, "internal.skipis=yes", "update.breakLock=true");
        ok("-install");
        assertFalse(new File(product, "update/lock.properties").exists());
    }

    @Test
    public void packageSelection() throws Exception {
        // fix.update requires fix 7.1.0.3.1, which the product lacks, so prepare fails until the
        // package is deleted.
        updatePackage(new File(updates, "fix.update"), "<updates><header updateVersion='7.1.0.4.1'>"
                + "<prereqFix>7.1.0.3.1</prereqFix></header><update version='7.1.0.2'/><update version='7.1.0.3'/>"
                + "<update version='7.1.0.4'/><update version='7.1.0.4.1'/></updates>");
        assertTrue(failure("-prepareInstall").contains("Failed: Prerequisite fix 7.1.0.3.1 is not installed"));
        new File(updates, "fix.update").delete();

        write(new File(product, "etc/am-version.properties"), "version=7.1.0.4\n");
        assertTrue(failure("-prepareInstall").contains("Failed: This or newer update is already installed."));
        write(new File(product, "etc/am-version.properties"), "version=7.1.0.1\n");
        assertTrue(failure("-prepareInstall").contains("Failed: Unknown version, please get new fixpack to install"));

        // allowed, an unknown version covers the updates before it: 7.1.0.3 is not installed again
        write(new File(product, "etc/am-version.properties"), "version=7.1.0.3.1\n");
        properties(props, "product.location=" + product, "updates.location=" + updates, "internal.skipis=yes",
                "migration.allowUnknownPatch=true");
        // With fp3 deleted, only fp4 is left to install.
        new File(updates, "fp3.update").delete();
        ok("-install");
        assertEquals("bak", read("lib/x.bak"));
        assertEquals("4", load("etc/other.properties").getProperty("b"));
    }

    @Test
    public void indentedAndContinuedPropertyLinesAreUpdated() throws Exception {
        // The Java literal ends list=x, with a backslash continuing onto an empty end of file.
        write(new File(product, "etc/app.properties"), "  a=1\nlist=x,\\\n");
        ok("-install");
        Properties app = load("etc/app.properties");
        assertEquals("3", app.getProperty("a"));
        // The indented a is still found and set to 3, and list keeps the value x,.
        assertEquals("x,", app.getProperty("list"));
    }

    @Test
    public void aTemplateListedAsNonAsciiIsSubstitutedToo() throws Exception {
        new File(updates, "fp4.update").delete();
        // The same file listed both as a template and as native-encoded non-ASCII still gets
        // product.location filled in.
        fixPack(new File(updates, "fp3.update"), "<updateFiles><templateFiles><fileset include='etc/home.txt'/></templateFiles>"
                + "<nonasciiFiles encoding='native'><fileset include='etc/home.txt'/></nonasciiFiles></updateFiles>",
                "files/etc/home.txt", "home=@{product.location}");
        ok("-install");
        assertEquals("home=" + product, read("etc/home.txt"));
    }

    @Test
    public void entriesLeadingOutOfTheirDirectoryAreRefused() throws Exception {
        new File(updates, "fp4.update").delete();
        // Two cases: a files entry one level above files, and an actions entry climbing many
        // levels; each install fails naming out.txt and writes nothing outside.
        String[][] entries = { { "files/../out.txt", "x" }, { "actions/a.txt", "a", "actions/../../../../../../out.txt", "x" } };
        for (int i = 0; i < entries.length; i++) {
            fixPack(new File(updates, "fp3.update"), "<updateFiles/>", entries[i]);
            assertTrue(failure("-install").contains("out.txt leads out of directory"));
            assertFalse(new File(tmp.getRoot(), "out.txt").exists());
        }
    }

    @Test
    public void actionsOfAnUpdateInTwoBlocks() throws Exception {
        new File(updates, "fp4.update").delete();
        // Two actions blocks in one update: both the file change and the property change are
        // applied.
        updatePackage(new File(updates, "fp3.update"), "<updates><header updateVersion='7.1.0.3'/><update version='7.1.0.2'/>"
                + "<update version='7.1.0.3'><actions><updateFiles><changedFiles><fileset include='lib/app.jar'/>"
                + "</changedFiles></updateFiles></actions><actions><updatePropertyFiles><propertyFilesGroup>"
                + "<file>etc/app.properties</file><property key='a' value='3'/></propertyFilesGroup></updatePropertyFiles>"
                + "</actions></update></updates>", "files/lib/app.jar", "app 3");
        ok("-install");
        assertEquals("app 3", read("lib/app.jar"));
        assertEquals("3", load("etc/app.properties").getProperty("a"));
    }

    @Test
    public void anUpdateXmlReadsNoExternalEntity() throws Exception {
        File notes = write(new File(tmp.getRoot(), "notes.txt"), "local notes");
        new File(updates, "fp4.update").delete();
        // The DOCTYPE declares an external entity pointing at notes.txt and uses it in the title.
        updatePackage(new File(updates, "fp3.update"), "<?xml version='1.0'?><!DOCTYPE updates [<!ENTITY notes SYSTEM '"
                + notes.toURI() + "'>]><updates><header updateVersion='7.1.0.3'><updateTitle>Fix pack 3 &notes;</updateTitle>"
                + "</header><update version='7.1.0.2'/><update version='7.1.0.3'/></updates>");
        ok("-install");
        String list = ok("-displayInstalledUpdates").out;
        // Install still succeeds and the listed title lacks the file's text, so the entity was not
        // read.
        assertTrue(list, list.contains("\t7.1.0.3\tFix pack 3") && !list.contains("local notes"));
    }

    @Test
    public void customizedFilesWithoutFilesetsLeaveEveryFileToUpdate() throws Exception {
        new File(updates, "fp4.update").delete();
        // An empty customizedFiles element excludes nothing: app.jar is still replaced.
        updatePackage(new File(updates, "fp3.update"), "<updates><header updateVersion='7.1.0.3'/><update version='7.1.0.2'/>"
                + "<update version='7.1.0.3'><actions><updateFiles><customizedFiles/></updateFiles></actions></update></updates>",
                "files/lib/app.jar", "app 3");
        ok("-install");
        assertEquals("app 3", read("lib/app.jar"));
    }

    @Test
    public void aStoredActionSavedAgainBeforeItsBeanIsLoadedKeepsTheBean() throws Exception {
        // Serializing the freshly read object again must give the same bytes as the first
        // serialization.
        byte[] stored = serialized(new ActionEffectInfo(new SrDefinition(), new Action("lib/A.savf A B C D E F")));
        assertArrayEquals(stored, serialized(new ObjectInputStream(new ByteArrayInputStream(stored)).readObject()));
    }

    @Test
    public void installOptionsFileGivesTheProductLocation() throws Exception {
        properties(props, "updates.location=" + updates, "internal.skipis=yes");
        // The properties have no product.location; the options file gives it as installLocation on
        // a -P line that follows a comment line.
        write(new File(tmp.getRoot(), "options.txt"), "# options\n-P installLocation=\"" + product + "\"\n");
        Result r = silentUpdate(tmp.getRoot(), "-installOptions", "options.txt", "-prepareInstall", props.getPath());
        assertEquals(r.toString(), 0, r.exitCode);
        assertEquals("installPrepared", load("update/state.properties").getProperty("state"));
    }
}
