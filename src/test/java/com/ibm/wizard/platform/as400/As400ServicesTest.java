/*
 * Drives the OS/400 system-util and product services the way the installer runtime would, on a
 * local machine that plays the remote system. The system-util test sets, extends and trims an
 * environment variable, reads the OS properties and runs the deletions queued for exit. The
 * product test registers an os400Service that copies into a temporary ifs folder and a
 * registryService backed by an empty VPD file. It installs two versions of one product through
 * install(), checks the registered components, the history queue and the uninstaller files copied
 * into ifs, then uninstalls. The packaging test reads back the jar built by addDependentClasses,
 * including its nested as400ppk.jar.
 */
package com.ibm.wizard.platform.as400;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.MessageQueue;
import com.ibm.as400.data.ProgramCallDocument;
import com.ibm.wizard.platform.as400.service.os400.OS400Service;
import com.ibm.wsam.update.TestSupport;
import com.installshield.archive.JarArchiveBuilder;
import com.installshield.product.GenericSoftwareObject;
import com.installshield.product.ProductActionSupport;
import com.installshield.product.ProductComponent;
import com.installshield.product.ProductFeature;
import com.installshield.product.ProductTree;
import com.installshield.product.SoftwareObject;
import com.installshield.product.SoftwareObjectKey;
import com.installshield.product.SoftwareVersion;
import com.installshield.product.actions.UninstallerArchive;
import com.installshield.product.actions.UninstallerJVMResolution;
import com.installshield.product.actions.UninstallerLauncher;
import com.installshield.product.service.registry.RegistryService;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.WizardServices;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static org.junit.Assert.*;

/** The OS/400 services as the InstallShield runtime (played here) calls them, on a system that is not OS/400. */
public class As400ServicesTest {
    /**
     * Each test gets a fresh root, so the ifs folder starts empty and nothing carries over between
     * tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void systemUtilService() throws Exception {
        IBMAS400SystemUtilServiceImpl service = new IBMAS400SystemUtilServiceImpl();
        // initialized() is called before any other method, as the runtime does after creating a
        // service.
        service.initialized();
        service.setEnvironmentVariable("IS_TEST_PATH", "/a");
        // Append puts the value after the existing one with the ":" separator, giving "/a:/b"; the
        // prepend below then gives "/c:/a:/b".
        service.appendEnvironmentVariable("IS_TEST_PATH", "/b", ":", 0);
        service.prependEnvironmentVariable("IS_TEST_PATH", "/c", ":", 0);
        assertEquals("/c:/a:/b", service.getEnvironmentVariable("IS_TEST_PATH"));
        // Removing the appended and the prepended parts takes "/c:/a:/b" back to "/a".
        service.unAppendEnvironmentVariable("IS_TEST_PATH", "/b", ":", 0);
        service.unPrependEnvironmentVariable("IS_TEST_PATH", "/c", ":", 0);
        assertEquals("/a", service.getEnvironmentVariable("IS_TEST_PATH"));
        service.deleteEnvironmentVariable("IS_TEST_PATH");
        // A deleted variable reads back as null, not as an empty string.
        assertNull(service.getEnvironmentVariable("IS_TEST_PATH"));

        // The real os.version is saved so the finally block can restore it for later tests in the
        // same JVM.
        String osVersion = System.getProperty("os.version");
        System.setProperty("os.version", "V5R4M0");
        try {
            // getOSProperties follows the live system property, shown by setting an OS/400-style
            // release just before the call.
            assertEquals("V5R4M0", service.getOSProperties().getProperty("os.version"));
        } finally {
            System.setProperty("os.version", osVersion);
        }

        File file = folder.newFile("left.over");
        // write creates tmpdir/sub/file, and the two getParentFile calls climb back to tmpdir, so
        // the queued directory holds a nested subdirectory with a file in it.
        File dir = TestSupport.write(new File(folder.getRoot(), "tmpdir/sub/file"), "x").getParentFile().getParentFile();
        service.deleteFileOnExit(file.getPath());
        service.deleteDirectoryOnExit(dir.getPath(), true);
        // The queued deletions run here, without the JVM exiting, so the assertions below can see
        // their effect.
        service.deleteFilesAfterExit();
        assertFalse(file.exists());
        assertFalse(dir.exists());
    }

    @Test
    public void productServiceRegistersComponentsAndStagesTheUninstaller() throws Exception {
        final File ifs = folder.newFolder("ifs"); // the remote system's IFS, as os400Service reaches it
        // The VPD file is empty; after the second install it is expected under
        // /InstallShield/VitalProductData in ifs.
        final File vpd = TestSupport.write(folder.newFile("vpd.properties"), "");
        WizardServices services = new WizardServices();
        // Only copyLocalToOS400 does real work: each sources[i] is copied to ifs plus targets[i],
        // parent folders are created first, and existing files are replaced so the second install
        // can overwrite the first.
        services.setService("os400Service", new OS400Service() {
            public void copyLocalToOS400(String[] sources, String[] targets) throws ServiceException {
                try {
                    for (int i = 0; i < sources.length; i++) {
                        File target = new File(ifs, targets[i]);
                        target.getParentFile().mkdirs();
                        Files.copy(new File(sources[i]).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                } catch (Exception e) {
                    // Any I/O failure surfaces as a ServiceException, the only checked failure
                    // this method declares.
                    throw new ServiceException(e);
                }
            }

            public void copyOS400ToLocal(String[] sources, String[] targets) throws ServiceException {
                // No copy back to the local side is expected, so any such call fails the test.
                throw new ServiceException(0, "not used");
            }

            public AS400 getAS400() {
                // Returns the AS400 object held by as400ObjectCoordinator, which is constructed
                // below before the first install.
                return as400ObjectCoordinator.getAS400Object();
            }

            // CL commands are accepted and ignored, and the empty message array below reports no
            // messages for them.
            public void runCLCommand(AS400 system, String command, Object options) {
            }

            public AS400Message[] getLastMessageArray() {
                return new AS400Message[0];
            }
        });
        services.setService("registryService", new RegistryService() {
            public String getVPDFileName() {
                return vpd.getPath();
            }

            // The registry knows no software object for any key.
            public SoftwareObject getSoftwareObject(SoftwareObjectKey key) {
                return null;
            }
        });
        new as400ObjectCoordinator(); // signed on to the system

        // Version 1 without a launcher. Docs sits at the product root, so its feature name is
        // empty and its line starts with a space, which sorts it ahead of Base Core; Extras, with
        // status 0, is not registered.
        install(services, product("1", null));
        assertEquals("[ Docs 1.0.0.0 /QIBM/ProdData/Sample, Base Core 1.0.0.0 /QIBM/ProdData/Sample]", registered());

        // a launcher named while its JVM resolution is off: no launcher is copied
        ProductTree tree = product("2", TestSupport.write(folder.newFile("uninstall.sh"), "launcher").getPath());
        // The archive is kept so its staged location can be checked after the install.
        UninstallerArchive archive = tree.getUninstallerArchive();
        IBMAS400ProductServiceImpl service = install(services, tree);
        // The last two texts of the history queue are the start and completion messages of this
        // second install.
        String[] history = new MessageQueue(null, "/QSYS.LIB/QHST.MSGQ").getMessageTexts();
        assertEquals("User " + System.getProperty("user.name") + " started the installation of Sample",
                history[history.length - 2]);
        assertEquals("The installation of Sample has completed.", history[history.length - 1]);
        // The second install replaces the version 1 entries instead of adding to them, so there
        // are still two.
        assertEquals("[ Docs 2.0.0.0 /QIBM/ProdData/Sample, Base Core 2.0.0.0 /QIBM/ProdData/Sample]", registered());
        // The uninstaller is staged at a local location, while its copies in ifs land under the
        // product location's _uninst folder.
        assertFalse(tree.getInstallLocation(archive).startsWith("/QIBM"));
        assertTrue(new File(ifs, "/QIBM/ProdData/Sample/_uninst/uninstall.jar").isFile());
        assertTrue(new File(ifs, "/QIBM/ProdData/Sample/_uninst/uninstall.dat").isFile());
        assertTrue(new File(ifs, "/InstallShield/VitalProductData/vpd.properties").isFile());

        // The service from the second install finds the tree by the same "/product.xml" key given
        // to putProductTree, and removes every Sample component.
        service.preUninstallProduct(new ProductActionSupport(), "/product.xml");
        assertEquals("[]", registered());
    }

    @Test
    public void addDependentClassesPacksThePlatformSupport() throws Exception {
        ByteArrayOutputStream jar = new ByteArrayOutputStream();
        // The jar is built in memory with English as its only locale.
        JarArchiveBuilder builder = new JarArchiveBuilder(jar, new Locale[] {Locale.ENGLISH});
        IBMAS400PpkUtils.addDependentClasses(builder);
        // Closing finishes the jar so its bytes are complete before they are read.
        builder.close();
        List entries = entries(jar.toByteArray());
        assertTrue(entries.contains("com/ibm/wizard/platform/as400/as400ObjectCoordinator.class"));
        assertTrue(entries.contains("com/ibm/wizard/platform/as400/os400RegisteredApp.class"));
        assertTrue(entries.contains("com/ibm/wizard/platform/as400/ibmas400Resources.properties"));
        assertTrue(entries.contains("com/ibm/as400/access/AS400.class"));
        assertTrue(entries.contains("com/ibm/as400/data/ProgramCallDocument.class"));
        // entries() puts a nested jar's own list right after its name, so indexOf + 1 is the
        // content of as400ppk.jar, where these classes are expected instead of at the top level.
        List ppk = (List) entries.get(entries.indexOf("as400ppk.jar") + 1);
        assertTrue(ppk.contains("com/ibm/wizard/platform/as400/IBMAS400ProductServiceImpl.class"));
        assertTrue(ppk.contains("com/ibm/wizard/platform/as400/service/os400/OS400Service.class"));
        assertTrue(ppk.contains("com/ibm/wizard/platform/as400/qszupdra.pcml"));
    }

    /** What the runtime does around an install, in its order; the uninstaller is written where it was staged. */
    private static IBMAS400ProductServiceImpl install(WizardServices services, ProductTree tree) throws Exception {
        IBMAS400ProductServiceImpl service = new IBMAS400ProductServiceImpl();
        service.setServices(services);
        // The tree is stored under "/product.xml" before preInstallProduct, and
        // preUninstallProduct later looks it up by the same key.
        service.putProductTree("/product.xml", tree);
        service.preInstallProduct(tree, new ProductActionSupport());
        // configureUninstallerForCreation sets where the uninstaller archive is staged; the next
        // line reads that location.
        service.configureUninstallerForCreation(tree);
        String staged = tree.getInstallLocation(tree.getUninstallerArchive());
        // Both uninstaller files must exist at the staged location before setProductUninstaller
        // and registerUninstaller, whose results the test finds copied into ifs.
        TestSupport.write(new File(staged, "uninstall.jar"), "classes");
        TestSupport.write(new File(staged, "uninstall.dat"), "data");
        service.setProductUninstaller(tree);
        service.registerUninstaller(tree);
        service.postInstallProduct(tree, new ProductActionSupport());
        return service;
    }

    /** Sample: feature Base with the installed Core and the not installed Extras; Docs at the root; the given launcher. */
    private static ProductTree product(String version, String launcher) {
        // Status 3 marks an installed object and 0 one that is not installed, as Core and Extras
        // below show.
        GenericSoftwareObject product = bean(new GenericSoftwareObject(), "Sample", version, 3);
        UninstallerArchive archive = new UninstallerArchive("uninstall.jar", "uninstall.dat");
        // The relative "_uninst" location ends up under the product location on the system.
        archive.setInstallLocation("_uninst");
        // JVM resolution is off, and the launcher is enabled only when a launcher path is given.
        ProductTree tree = new ProductTree(product, archive, new UninstallerJVMResolution(false),
                new UninstallerLauncher(launcher != null, launcher));
        ProductFeature feature = (ProductFeature) bean(new ProductFeature(), "Base", version, 3);
        tree.add(product, feature);
        tree.add(feature, bean(new ProductComponent(), "Core", version, 3));
        tree.add(feature, bean(new ProductComponent(), "Extras", version, 0));
        tree.add(product, bean(new ProductComponent(), "Docs", version, 3));
        return tree;
    }

    private static GenericSoftwareObject bean(GenericSoftwareObject bean, String name, String version, int status) {
        bean.setName(name);
        bean.setDisplayName(name);
        bean.setVendor("Sample Vendor");
        // Every object shares this location, which registered() reports as the Instance.
        bean.setInstallLocation("/QIBM/ProdData/Sample");
        bean.setInstallStatus(status);
        bean.setKey(new SoftwareObjectKey(name, new SoftwareVersion(version, "0", "", null), 0));
        return bean;
    }

    /** The registered components of Sample: feature, component, version and instance. */
    private static String registered() {
        List list = new ArrayList();
        // Only Sample entries from Sample Vendor are kept, so components registered by other code
        // do not change the result.
        Vector components = ProgramCallDocument.getRegisteredComponents();
        for (int i = 0; i < components.size(); i++) {
            Hashtable c = (Hashtable) components.elementAt(i);
            if ("Sample".equals(c.get("ProductName")) && "Sample Vendor".equals(c.get("ComponentVendor"))) {
                list.add(c.get("FeatureName") + " " + c.get("ComponentName") + " " + c.get("ComponentVersion") + " "
                        + c.get("Instance"));
            }
        }
        // Sorting makes the result independent of registration order.
        java.util.Collections.sort(list);
        return list.toString();
    }

    /** The entry names of a jar, each nested jar followed by the list of its own. */
    private static List entries(byte[] jar) throws Exception {
        List names = new ArrayList();
        ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(jar));
        // For a nested jar the stream reads only up to the end of the current entry, so the copy
        // holds exactly that jar's bytes, which are then listed recursively.
        for (ZipEntry e; (e = in.getNextEntry()) != null;) {
            names.add(e.getName());
            if (e.getName().endsWith(".jar")) {
                ByteArrayOutputStream nested = new ByteArrayOutputStream();
                com.installshield.util.FileUtils.copy(in, nested);
                names.add(entries(nested.toByteArray()));
            }
        }
        return names;
    }
}
