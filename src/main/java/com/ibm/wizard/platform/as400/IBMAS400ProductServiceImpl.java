/*
 * Runs IBM i specific install and uninstall steps for an InstallShield MultiPlatform product,
 * taking over the PureJava product service's hooks. After an install it logs to QHST and queues
 * each installed component in a registration queue; it then calls QSZLSTRA to list every older
 * release of those components and removes them with QSZUPDRA before it adds the new entries with
 * QSZUPDRA. Before an uninstall it queues the same components for removal. For remote installs it
 * builds the uninstaller in a local temporary folder and copies it, with the VPD file, to the
 * system. It reads the remote uninstaller back down before an uninstall, then deletes it or
 * updates it on the system. The three Vector queues, the shared AS400 connection and the
 * remembered remote uninstaller location carry state from one call to the next.
 */
package com.ibm.wizard.platform.as400;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.IFSFile;
import com.ibm.as400.access.IFSTextFileOutputStream;
import com.ibm.as400.data.PcmlException;
import com.ibm.as400.data.ProgramCallDocument;
import com.ibm.wizard.platform.as400.service.os400.OS400Service;
import com.installshield.product.GenericSoftwareObject;
import com.installshield.product.ProductActionSupport;
import com.installshield.product.ProductBean;
import com.installshield.product.ProductComponent;
import com.installshield.product.ProductFeature;
import com.installshield.product.ProductTree;
import com.installshield.product.SoftwareObject;
import com.installshield.product.SoftwareObjectKey;
import com.installshield.product.SoftwareVersion;
import com.installshield.product.actions.UninstallerArchive;
import com.installshield.product.actions.UninstallerJVMResolution;
import com.installshield.product.actions.UninstallerLauncher;
import com.installshield.product.service.product.ProductServiceImplementor;
import com.installshield.product.service.product.PureJavaProductServiceImpl;
import com.installshield.product.service.registry.RegistryService;
import com.installshield.util.FileUtils;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.WizardServices;
import com.installshield.wizard.service.file.FileService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * The remote uninstaller hooks read presetUninstallerInstallLocation, so
 * configureUninstallerForCreation or obtainUninstaller must run before setProductUninstaller,
 * registerUninstaller or unregisterUninstaller for that value to be set.
 */
public class IBMAS400ProductServiceImpl extends PureJavaProductServiceImpl implements ProductServiceImplementor{
	/**
	 * Marks a registration field as deliberately absent. The XML writers compare against it by
	 * reference, so a field counts as unset only when it holds this very String object.
	 */
	public final String NOTSET = "$$unspecified$$";
	/**
	 * Both values double as the function code passed to QSZUPDRA in invokeQSZUPDRA, so 1 adds
	 * entries and 2 removes them.
	 */
	public static final int RAIR_ADD = 1;
	public static final int RAIR_REMOVE = 2;
	/**
	 * Written with ccsid_ into the ExtendedData element of every component registered with
	 * RAIR_ADD.
	 */
	private String installerType_ = "InstallShield MultiPlatform (5.0)";
	private String ccsid_ = "37";

	// used to determine whether or not to display debug stats
	private static final boolean NOISY = System.getProperty("debug.IBMAS400ProductServiceImpl") != null;
	/**
	 * When the property is set, the temporary IFS XML files are kept after the calls instead of
	 * deleted, and their paths are printed.
	 */
	private static final boolean DEBUG_REG = System.getProperty("debug.IBMAS400ProductServiceImplRAIR") != null;

	/**
	 * Any value of the property turns it on, even an empty one. It selects between a direct delete
	 * or update on the system and a delete on exit of the local uninstaller folder in
	 * unregisterUninstaller.
	 */
	private static final boolean NETSHARE = System.getProperty("os400.share.drive") != null;
	
	private static final String copyright = "(C) Copyright Example Vendor 2000.";

	/**
	 * Cached by getProductName after the first successful lookup.
	 */
	private String productName = null;
	/**
	 * Bean path that getProductName passes to getProductBeanProperty to read the product's "name".
	 */
	private static String productURL = "/product.xml";
	/**
	 * Remote location of the uninstaller folder, relative to the product install location. It is
	 * saved before the archive is pointed at a local temporary folder.
	 */
	private String presetUninstallerInstallLocation;
	/**
	 * The current local temporary folder. It is deleted and replaced each time
	 * createNewTempUninstallerFolder runs.
	 */
	private String tempUninstallerFolder;

	/**
	 * Entries sent to QSZUPDRA with RAIR_ADD. processComponent and addComponent only append to it.
	 */
	private Vector appsToRegister = new Vector();
	/**
	 * Entries sent to QSZUPDRA with RAIR_REMOVE during an uninstall.
	 */
	private Vector appsToUnregister = new Vector();
	/**
	 * Entries with no release, written as the QSZLSTRA query so that every release of each
	 * component is listed.
	 */
	private Vector appsToList = new Vector();

	/**
	 * The connection is created lazily by init and shared with every IFSFile, output stream and
	 * ProgramCallDocument built here.
	 */
	private AS400 system400_ = null;
	/**
	 * Created lazily by init or isRAIRAvailable, whichever runs first.
	 */
	private as400ObjectCoordinator aoc_ = null;

	/**
	 * Attribute prefixes for the Component and ExtendedData elements. Each is followed by a quoted
	 * value, as in ProductName="MyProduct".
	 */
	String PRODUCT_ATTR = "ProductName=";
	String FEATURE_ATTR = "FeatureName=";
	String COMP_ATTR = "ComponentName=";
	String INST_ATTR = "Instance=";
	String VENDOR_ATTR = "ComponentVendor=";
	String RELEASE_ATTR = "ComponentVersion=";
	String INSTALLER_ATTR = "InstallerType=";
	String PACKAGED_ATTR = "PackagedProduct=";
	String CCSID_ATTR = "CCSID=";

	/**
	* Return system compatibility.
	*/
	public int getSystemCompatibility() {
		return IBMAS400PpkUtils.getSystemCompatibility();
	}

	/**
	* Perform initialization before product installation.
	*/
	public void preInstallProduct (ProductTree productToInstall, ProductActionSupport actionSupport) {
		// Log product install in QHST.
		String msg1 = IBMAS400PpkUtils.getMRI("startmsg1");
		String msg2 = IBMAS400PpkUtils.getMRI("startmsg2");
		String userId = "";
		try{
			// If the connection or user lookup fails, the QHST message still goes out, with an
			// empty user id.
			userId = as400ObjectCoordinator.getAS400Object().getUserId();
		}
		catch(Exception e){
			// Ignore
		}
		// With startmsg1 "A", user "BOB" and startmsg2 "B" this logs "A BOB B " followed by the
		// product name. getProductName returns "" if the lookup fails.
		IBMAS400PpkUtils.logToQHST(msg1 +" "+ userId +" "+ msg2 +" "+ getProductName());
	}

	/**
 	*   After successful installation, this method forces actions to
 	*   take place after an installation.
  	*/
	public void postInstallProduct(ProductTree product, ProductActionSupport support) {
		// Log product install in QHST.
		String msg1 = IBMAS400PpkUtils.getMRI("endmsg1");
		String msg2 = IBMAS400PpkUtils.getMRI("endmsg2");
		IBMAS400PpkUtils.logToQHST(msg1 +" "+ getProductName() + " " + msg2);
		//Register any components as "addable" 
		try{
			// Registration problems are swallowed so that a RAIR failure never fails an install
			// that has already succeeded.
			performRegisterAction(RAIR_ADD, product, support);
		} catch(Exception e) {}
	}

	/**
	*   Registers or unregisters all installed components of the
	*   product, in its features and at its root, with RAIR.
	*
	*    @param action RAIR_ADD, RAIR_REMOVE
	*/
	private void performRegisterAction(int action, ProductTree product, ProductActionSupport support) {
		if(NOISY) System.out.println("Performing register action : "+action);
		// Each guard returns quietly, so a missing tree, a disabled property or a system without
		// RAIR registers nothing.
		if(product==null) return;
		if(!isRegistrationEnabled(product)) return;
		if(!isRAIRAvailable()) return;

		ProductBean productLevel= product.getRoot();
		ProductBean componentToProcess=null;
		ProductBean featureToProcess=null;

		// The root's display name becomes the ProductName attribute of every entry queued by this
		// call.
		String product_id = ((SoftwareObject)productLevel).getDisplayName();

		// Get all features.
		ProductBean[] features = findFeatures(product, productLevel);

		if(NOISY) System.out.println("Features Length: " + features.length);

		// findFeatures already flattens nested features, so one loop reaches every feature. Each
		// feature queues only its direct components, under that feature's own display name.
		for (int i=0; i< features.length; i++) {
			features[i].getBeanId();
			String feature_name = ((SoftwareObject)features[i]).getDisplayName();

			ProductBean[] components = findComponents(product, features[i]);

			for (int j=0; j < components.length; j++) {
				processComponent(action, product_id, feature_name, components[j]);
			}
		}

		// Components hung directly under the product root are queued with an empty feature name.
		// The XML writers reject a null feature name, but they accept "".
		ProductBean[] components = findComponents(product, productLevel);
		if(NOISY) System.out.println("Components Length: " + components.length);

		for (int i=0; i < components.length; i++) {
			processComponent(action, product_id, "", components[i]);
		}

		// Old releases are removed before registering because the QSZLSTRA list query has no
		// release, so it also matches the release about to be added. Running it afterwards would
		// remove the new entries too.
		if(action == RAIR_ADD) {
			try {
				// Each step is caught on its own, so a failed cleanup of old releases still lets
				// the new components register.
				unregisterOldComponents();
			} catch (Exception ignoreMe) {
				if(NOISY) System.out.println("RAIR001: An exception occurred unregistering older versions of components.");
			}

			try {
				registerComponents();
			} catch (Exception ignoreMe) {
				if(NOISY) System.out.println("RAIR002: An exception occurred registering the components.");
			}
		}else if(action == RAIR_REMOVE) {
			// The uninstall path only removes entries and never queries for old releases.
			try {
				unregisterComponents();
			} catch (Exception ignoreMe) {
				if(NOISY) System.out.println("RAIR003: An exception occurred unregistering the components.");
			}

		}
		if(NOISY) System.out.println("Registration process completed.");
	}

	/**
	* Take a component and process it based on the type you ask
	*
	*/
	private void processComponent(int action, String product_id, String feature_name, ProductBean componentPB) {
		// Only components whose install status equals 3 are registered or unregistered. Any other
		// status leaves the queues unchanged.
		if(componentPB==null) return;

		SoftwareObject component = (SoftwareObject)componentPB;
		if(NOISY) System.out.println("Component to process: "+component.getDisplayName());

		int compStatus = component.getInstallStatus();
		if(compStatus != 3) return;

		// Get the instance, component name and vendor.
		String iSeriesComp = component.getName();
		String vendor = component.getVendor();
		String instance = component.getInstallLocation();
		// Normalized so the Instance attribute is written as a path on the system rather than a
		// local path.
		if(instance != null) instance = IBMAS400PpkUtils.normalizePathToAS400(instance);
		// Get the release information and pad with zeros up to 4 digits.
		// Ensure that the indices are not empty.
		String release="";
		try {
			SoftwareObjectKey swKey=component.getKey();
			if(swKey!=null){
				SoftwareVersion version=swKey.getVersion();

				if(version!=null){
					String major=version.getMajor();
					if(major == null || major.trim().equals(""))
						major="0";
					String minor=version.getMinor();
					if(minor == null || minor.trim().equals(""))
						minor="0";
					String maintenance=version.getMaintenance();
					if(maintenance == null || maintenance.trim().equals(""))
						maintenance = "0";
					String update=version.getUpdate();
					if(update == null || update.trim().equals(""))
						update = "0";
					release=major+"."+minor+"."+maintenance+"."+update;
				}else {
					release = "0.0.0.0";
				}
			}else {
				release = "0.0.0.0";
			}
		}catch(Exception e) {
			if(NOISY) {
				System.out.println("Release information was not valid.");
				e.printStackTrace();
			}
			release = "0.0.0.0";
		}
		// Clean input data before processing
		WizardServices ws = this.getServices();
		if(ws!=null) {
			// Values are resolved first and escaped afterwards, so any text that a wizard variable
			// expands to is still made safe inside the quoted XML attributes. With no services,
			// the raw values are used unescaped.
			if(product_id != null) product_id = replaceXMLEntities(ws.resolveString(product_id));
			if(feature_name != null) feature_name = replaceXMLEntities(ws.resolveString(feature_name));
			if(iSeriesComp != null) iSeriesComp = replaceXMLEntities(ws.resolveString(iSeriesComp));
			if(vendor != null) vendor = replaceXMLEntities(ws.resolveString(vendor));
			if(release != null) release = replaceXMLEntities(ws.resolveString(release));
			if(instance != null) instance = replaceXMLEntities(ws.resolveString(instance));
		}

		os400RegisteredApp roa = new os400RegisteredApp();
		roa.setProductName(product_id);
		roa.setFeatureName(feature_name);
		roa.setComponentName(iSeriesComp);
		roa.setVendor(vendor);
		roa.setRelease(release);
		roa.setInstance(instance);
		// Only RAIR_ADD queues a QSZLSTRA list request. It runs before addComponent, which does
		// not touch roa, so both queues see the same field values.
		if (action == RAIR_ADD)
			removeOldReleases(roa);
		addComponent(roa, action);
	}

	/**
	 * Builds a new String character by character and replaces & < > " ' with their XML entities.
	 * For example, A&B<1> becomes A&amp;B&lt;1&gt;. Empty input returns "". On an exception, such
	 * as a null SRC, the text built so far is returned, which is "" for null.
	 */
	private String replaceXMLEntities(String SRC) {
		String DST = "";

		try {
			for(int i=0;i<SRC.length();i++) {
				if(SRC.charAt(i) == '&') {
					DST = DST + "&amp;";
				}else if(SRC.charAt(i) == '<') {
					DST = DST + "&lt;";
				} else if(SRC.charAt(i) == '>') {
					DST = DST + "&gt;";
				} else if(SRC.charAt(i) == '\"') {
					DST = DST + "&quot;";
				} else if(SRC.charAt(i) == '\'') {
					DST = DST + "&apos;";
				}else {
					DST = DST + SRC.charAt(i);
				}
			}
		} catch(Exception e) {
			if(NOISY) System.out.println ("An exception occurred parsing the string for XML.");
		}
	return(DST);
	}

	protected boolean isUninstallerInfoCurrent(ProductTree productTree, SoftwareObjectKey uninstallerKey){
		if (NOISY) System.out.println("In isUninstallerInfoCurrent");
		int nInstance = uninstallerKey.getInstance();
		// Only instance 0 counts as current. Any other instance number makes the base service
		// treat the stored uninstaller information as out of date.
		return (nInstance == 0);
	}

	private boolean compareKeys(SoftwareObjectKey key1, SoftwareObjectKey key2){
		return (key1.getUID().equals(key2.getUID()) &&
				key1.getVersion().equals( key2.getVersion()) &&
				key1.getInstance() == key2.getInstance());
	}

	protected void configureUninstallerForCreation(ProductTree productTree) {
		if (NOISY) System.out.println("In configureUninstallerForCreation");
		// Only remote installs are redirected. A local install keeps the superclass behaviour
		// unchanged.
		if (IBMAS400PpkUtils.isInstallRemote()){
			try {
				UninstallerArchive ua = productTree.getUninstallerArchive();
				UninstallerJVMResolution jvm = productTree.getUninstallerJVMResolution();
				UninstallerLauncher launch = productTree.getUninstallerLauncher();
				WizardServices ws = this.getServices();
				String installLocation = ua.getInstallLocation();
				// Resolved so that the folder-name search below compares a real path rather than
				// unresolved wizard variables.
				if (ws != null && installLocation != null) {
					ua.setInstallLocation(ws.resolveString(installLocation));
				}
				try {
					FileService FS = (FileService) getServices().getService("fileService");
					// If the resolved folder already exists as a directory, numbers starting at 2
					// are appended to both the resolved and the relative location. With _uninst
					// and _uninst2 present, the result is _uninst3. A FileService failure keeps
					// the location unchanged.
					String strServices = productTree.getInstallLocation(ua);
					String strUninstall = ua.getInstallLocation();
					// Append a number until the location is not an existing directory.
					for (int i = 2;FS.fileExists(strServices) && FS.isDirectory(strServices); i++){
						strServices = productTree.getInstallLocation(ua) + i;
						strUninstall = ua.getInstallLocation() + i;
					}
					ua.setInstallLocation(strUninstall);
				} catch (ServiceException se) {
				}
				// The chosen remote location is saved before the archive is repointed at a local
				// temporary folder. The uninstaller is then built locally, and
				// setProductUninstaller and registerUninstaller later use the saved remote
				// location.
				String uninstallerFolder = createNewTempUninstallerFolder();
				presetUninstallerInstallLocation = ua.getInstallLocation();
				ua.setInstallLocation(uninstallerFolder);
				String serviceslocaltemp = productTree.getInstallLocation(ua);
				String localUninstallerArchive = FileUtils.createFileName(serviceslocaltemp, ua.getArchiveName());
				String localUninstallerDataFile = FileUtils.createFileName(serviceslocaltemp, ua.getResourcesFileName());
				String localUninstallerLauncherFile = launch.getInstalledFileName();
				// Each non-empty local uninstaller file is registered as temporary, so it is
				// cleaned up after it is copied to the system.
				if (localUninstallerArchive != null && !localUninstallerArchive.equals("")) {
					FileUtils.addTempFile(localUninstallerArchive);
				}
				if (localUninstallerDataFile != null && !localUninstallerDataFile.equals("")) {
					FileUtils.addTempFile(localUninstallerDataFile);
				}
				if (localUninstallerLauncherFile != null && !localUninstallerLauncherFile.equals("")) {
					FileUtils.addTempFile(localUninstallerLauncherFile);
				}
			}catch (IOException ioe){
				if(NOISY) System.out.println(ioe);
				logEvent(this, "err", ioe);
			}
		}else {
			super.configureUninstallerForCreation(productTree);
		}
    }

	/**
	 * Replaces any previous temporary folder with a fresh one. A failure deleting the old folder
	 * is only logged. A failure creating the new one propagates as IOException.
	 */
	private String createNewTempUninstallerFolder() throws IOException {
		if (tempUninstallerFolder != null && !tempUninstallerFolder.equals("")) {
			try {
				FileService FS = (FileService) getServices().getService("fileService");
				FS.deleteDirectory(tempUninstallerFolder,false,true);
			}catch (ServiceException se) {
				logEvent(this, "err", se);
			}
		}
		tempUninstallerFolder = FileUtils.createTempDir();
		return tempUninstallerFolder;
	}

	protected void setProductUninstaller(ProductTree productTree){
		if (NOISY) System.out.println("in setProductUninstaller");
		// The registry value records the saved remote location, not the local temporary folder, so
		// later uninstalls look for the uninstaller on the system.
		if (IBMAS400PpkUtils.isInstallRemote()){
			UninstallerInfo ui = new UninstallerInfo();
			ui.setInstallLocation(presetUninstallerInstallLocation);
			ui.setArchiveFileName(productTree.getUninstallerArchive().getArchiveName());
			ui.setDataFileName(productTree.getUninstallerArchive().getResourcesFileName());
			// The launcher file name is recorded only when the launcher is active and has an
			// installed file name.
			if(productTree.getUninstallerLauncher().isActive()){
				if (productTree.getUninstallerLauncher().getInstalledFileName() != null)
					ui.setLauncherFileName(productTree.getUninstallerLauncher().getInstalledFileName());
			}
			String uninstaller = ui.encodeRegistryValue();
			((GenericSoftwareObject)productTree.getRoot()).setUninstaller(uninstaller);
		}else {
			super.setProductUninstaller(productTree);
		}
	}

	/**
	 * Strips one trailing "/" or platform separator from the relative location and joins it under
	 * the product root's install location, then adds the file name. For example, "_uninst/" with
	 * "uninstall.jar" joins as product location, "_uninst" and "uninstall.jar". A null location
	 * joins to the product location alone.
	 */
	private String resolveUninstallerFileName(ProductTree productTree,String strInstallLocation,String strFileName){
		String expandedLocation = strInstallLocation;
		if(expandedLocation == null)
			expandedLocation = "";
		if((expandedLocation.endsWith("/")) ||
				(expandedLocation.endsWith(File.separator))){
			expandedLocation = expandedLocation.substring(0,expandedLocation.length()-1);
		}
		String productLocation = productTree.getInstallLocation(productTree.getRoot());
		productLocation = FileUtils.createFileName(productLocation,expandedLocation);
		return FileUtils.createFileName(productLocation,strFileName);
	}

	protected UninstallerInfo getUninstallerInfo(SoftwareObjectKey key) throws ServiceException{
		if (NOISY) System.out.println("in getUninstallerInfo");
		UninstallerInfo uninstallerInfo = new UninstallerInfo();
		// If the registry has no software object for the key, the new UninstallerInfo is returned
		// without a status set here.
		RegistryService registryService = (RegistryService) getServices().getService("registryService");
		SoftwareObject uninstallerSwOb = registryService.getSoftwareObject(key);
		if (uninstallerSwOb != null){
			prepUninstallerInfoFromSoftwareObject(uninstallerInfo, uninstallerSwOb);
			if (NOISY) System.out.println("    ArchiveFileName = " + uninstallerInfo.getArchiveFileName());
			if (NOISY) System.out.println("    DataFileName = " + uninstallerInfo.getDataFileName());
			if (NOISY) System.out.println("    LauncherFileName = " + uninstallerInfo.getLauncherFileName());
			FileService fs = (FileService) getServices().getService("fileService");
			String dataFileName = uninstallerInfo.getAbsoluteDataFileName();
			boolean dataFileExists = fs.fileExists(dataFileName);
			String archiveFileName = uninstallerInfo.getAbsoluteArchiveFileName();
			boolean archiveFileExists = fs.fileExists(archiveFileName);
			if (NOISY) System.out.println("    \"" + dataFileName + "\"; exists() returned " + dataFileExists);
			if (NOISY) System.out.println("    \"" + archiveFileName + "\"; exists() returned " + archiveFileExists);
			// Both the data file and the archive must exist. Remote installs get status 3, local
			// installs get status 2, and any missing file gives status 1.
			if (dataFileExists && archiveFileExists){
				if(IBMAS400PpkUtils.isInstallRemote()){
					uninstallerInfo.setUninstallerStatus(3);
				}else {
					uninstallerInfo.setUninstallerStatus(2);
				}
			}else {
				uninstallerInfo.setUninstallerStatus(1);
			}
		}
		if(NOISY)System.out.println("leaving getUninstallerInfo");
		return(uninstallerInfo);
	}

	private void prepUninstallerInfoFromSoftwareObject(UninstallerInfo uninstallerInfo, SoftwareObject uninstallerSwOb){
		if (uninstallerInfo != null && uninstallerSwOb != null){
			// The decoded registry value gives the uninstaller's relative location and file names.
			// The software object's own install location supplies the product root that absolute
			// names are built from.
			String uninstallerSwObVal = uninstallerSwOb.getUninstaller();
			uninstallerInfo.decodeRegistryValue(uninstallerSwObVal);
			String swObInstallLoc = uninstallerSwOb.getInstallLocation();
			uninstallerInfo.setProductInstallLocation(swObInstallLoc);
		}
	}

	protected void obtainUninstaller(UninstallerInfo uninstallerInfo){
		if (NOISY) System.out.println("in obtainUninstaller");
		// On a remote install the uninstaller is copied down from the system into a fresh local
		// folder. The info object is repointed at that folder, so later steps read the local copy.
		if(IBMAS400PpkUtils.isInstallRemote()){
			String originalLocalInstallLoc = uninstallerInfo.getInstallLocation();
			try{
				String uninstallerFolder = createNewTempUninstallerFolder();
				// The remote absolute paths must be computed before setInstallLocation repoints
				// the info object at the temporary folder.
				presetUninstallerInstallLocation = uninstallerInfo.getInstallLocation();
				String uninstallerDataFile = IBMAS400PpkUtils.normalizePathToAS400(uninstallerInfo.getAbsoluteDataFileName());
				String uninstallerArchive = IBMAS400PpkUtils.normalizePathToAS400(uninstallerInfo.getAbsoluteArchiveFileName());
				uninstallerInfo.setInstallLocation(uninstallerFolder);
				String localUninstallerDataFile = uninstallerInfo.getAbsoluteDataFileName();
				String localUninstallerDataFileTarget[] = {localUninstallerDataFile};
				String remoteUninstallerDataFileSource[] = {uninstallerDataFile};
				copy400ToLocal(remoteUninstallerDataFileSource,localUninstallerDataFileTarget);
				String localUninstallerArchive = uninstallerInfo.getAbsoluteArchiveFileName();
				String localUninstallerArchiveTarget[] = {localUninstallerArchive};
				String remoteUninstallerArchiveSource[] = {uninstallerArchive};
				copy400ToLocal(remoteUninstallerArchiveSource,localUninstallerArchiveTarget);
				FileUtils.addTempFile(localUninstallerDataFile);
				FileUtils.addTempFile(localUninstallerArchive);
				// Status 2 is set only after both copies succeed. Any exception leaves status 1.
				uninstallerInfo.setUninstallerStatus(2);
			} catch (Exception e) {
				if(NOISY) System.out.println(e);
				logEvent(this, "err", e);
				uninstallerInfo.setUninstallerStatus(1);
			}
		}else {
			super.obtainUninstaller(uninstallerInfo);
		}
	}

	/**
	 * For local installs this override adds nothing beyond the debug trace.
	 */
	public void registerUninstaller(ProductTree productTree) throws ServiceException{
		if (NOISY) System.out.println("in registerUninstaller");
		if (IBMAS400PpkUtils.isInstallRemote()){
			UninstallerArchive uninstallerArchive = productTree.getUninstallerArchive();
			UninstallerJVMResolution uninstallerVMResolution = productTree.getUninstallerJVMResolution();
			UninstallerLauncher uninstallerLauncher = productTree.getUninstallerLauncher();
			// Local paths come from the archive's current location, which is the temporary folder
			// set in configureUninstallerForCreation. Remote paths are rebuilt from the saved
			// presetUninstallerInstallLocation.
			String serviceslocaltemp = productTree.getInstallLocation(uninstallerArchive);
			String localUninstallerArchive = FileUtils.createFileName(
				serviceslocaltemp, uninstallerArchive.getArchiveName());
			String localUninstallerDataFile = FileUtils.createFileName(
				serviceslocaltemp, uninstallerArchive.getResourcesFileName());
			String launcherFile = uninstallerLauncher.getInstalledFileName();
			String remoteUninstallerArchive = resolveUninstallerFileName(productTree,
				presetUninstallerInstallLocation, uninstallerArchive.getArchiveName());
			remoteUninstallerArchive = IBMAS400PpkUtils.normalizePathToAS400(remoteUninstallerArchive);
			String remoteUninstallerDataFile = resolveUninstallerFileName(productTree,
				presetUninstallerInstallLocation, uninstallerArchive.getResourcesFileName());
			remoteUninstallerDataFile = IBMAS400PpkUtils.normalizePathToAS400(remoteUninstallerDataFile);
			String remoteUninstallerLauncher = "";
			// The launcher is copied only when both the JVM resolution and the launcher are
			// active. Otherwise remoteUninstallerLauncher stays "" and the copy below is skipped.
			if (uninstallerVMResolution.isActive() && uninstallerLauncher.isActive()){
				if (uninstallerLauncher.getInstalledFileName() != null){
					remoteUninstallerLauncher = resolveUninstallerFileName(productTree,
						presetUninstallerInstallLocation, new File(launcherFile).getName());
					remoteUninstallerLauncher = IBMAS400PpkUtils.normalizePathToAS400(remoteUninstallerLauncher);
				}
			}
			if (NOISY) System.out.println("    localUninstallerArchive = " + localUninstallerArchive);
			if (NOISY) System.out.println("    localUninstallerDataFile = " + localUninstallerDataFile);
			if (NOISY) System.out.println("    localUninstallerLauncherFile = " + launcherFile);
			if (NOISY) System.out.println("    remoteUninstallerArchive = " + remoteUninstallerArchive);
			if (NOISY) System.out.println("    remotelUninstallerDataFile = " + remoteUninstallerDataFile);
			if (NOISY) System.out.println("    remoteUninstallerLauncherFile = " + remoteUninstallerLauncher);
			// A copy failure throws ServiceException, so the later files are not copied and the
			// method ends.
			if (localUninstallerArchive != null && !localUninstallerArchive.equals("")) {
				String localUninstallerArchiveSource[] = {localUninstallerArchive};
				String remoteUninstallerArchiveTarget[] = {remoteUninstallerArchive};
				copyLocalTo400(localUninstallerArchiveSource,remoteUninstallerArchiveTarget);
				FileUtils.addTempFile(localUninstallerArchive);
			}
			if (localUninstallerDataFile != null && !localUninstallerDataFile.equals("")) {
				String localUninstallerDataFileSource[] = {localUninstallerDataFile};
				String remoteUninstallerDataFileTarget[] = {remoteUninstallerDataFile};
				copyLocalTo400(localUninstallerDataFileSource,remoteUninstallerDataFileTarget);
				FileUtils.addTempFile(localUninstallerDataFile);
			}
			if (launcherFile != null && !launcherFile.equals("") && !remoteUninstallerLauncher.equals("")) {
				String localUninstallerLauncherFileSource[] = {launcherFile};
				String remoteUninstallerLauncherTarget[] = {remoteUninstallerLauncher};
				copyLocalTo400(localUninstallerLauncherFileSource,remoteUninstallerLauncherTarget);
				FileUtils.addTempFile(launcherFile);
			}

			// The local VPD file is copied last to a fixed IFS path, so the system's registry
			// reflects the install and the uninstaller registration.
			String localVPDFile = ((RegistryService)getServices().getService("registryService")).getVPDFileName();
			String localVPDFileSource[] = {localVPDFile};
			String remoteVPDFileTarget[] = {"/InstallShield/VitalProductData/vpd.properties"};
			copyLocalTo400(localVPDFileSource,remoteVPDFileTarget);
			FileUtils.addTempFile(localVPDFile);
		}
		if (NOISY) System.out.println("leaving registerUninstaller");
	}

	/**
	 * Reads the true/false RAIR.Registration.Enabled property from the application's properties
	 * resource, ignoring case. A missing resource, an unreadable stream or a missing property,
	 * which makes the cast value null and the equalsIgnoreCase call fail, is logged and treated as
	 * disabled.
	 */
	private boolean isRegistrationEnabled(ProductTree productTree){
		boolean registrationEnabled = false;
		if(productTree==null)
			return registrationEnabled;
		try{
			WizardServices services = getServices();
			URL propertiesURL =  services.getApplicationResource(IBMAS400PpkUtils.getPropertiesResourceName());
			Properties tmpProperties = new Properties();
			InputStream in = propertiesURL.openStream();
			try {
				tmpProperties.load(in);
			} finally {
				in.close();
			}

			if(((String)tmpProperties.get("RAIR.Registration.Enabled")).equalsIgnoreCase("true")){
				registrationEnabled = true;
				if(NOISY)System.out.println("Registration was enabled!!!");
			}else {
				if(NOISY) System.out.println("Registration was not enabled!!!");
			}
		} catch (Exception e){
			getServices().logEvent(this, "err", "Could not obtain registration properties: "+e.getMessage());
		}

		return(registrationEnabled);
	}

	/**
	*   Before the product is uninstalled, removes its components
	*   from RAIR and resets the uninstaller archive location.
	*  @exception ServiceException   if a general problem occurs.
	*/

	protected void preUninstallProduct(ProductActionSupport uninstallSupport, String productID) throws ServiceException{
		// Nothing is removed and no location is reset when either argument is null.
		if(productID == null || uninstallSupport == null) return;

		ProductTree pt = getProductTree(productID);

		//First, remove all references to this product from RAIR
		try{
			// The tree is fetched again here, so the RAIR removal does not depend on pt.
			performRegisterAction(RAIR_REMOVE, getProductTree(productID), uninstallSupport);
		} catch(Exception e) {
			// Do not fail the uninstall for this.
		}

		// Point the uninstaller archive at the parent of the services home.
		pt.getUninstallerArchive().setInstallLocation(FileUtils.getParent(getServices().getHome()));
	}
	
	/**
	 * Delete the uninstaller from the system if it is remote.
	 */
	protected void unregisterUninstaller(ProductTree product) throws ServiceException {
		if (NOISY) System.out.println ("in unregisterUninstaller");
		// For local installs this override does nothing.
		if (IBMAS400PpkUtils.isInstallRemote()){
			// The VPD file is copied first, so the system's registry reflects the uninstall before
			// the uninstaller itself is deleted or updated.
			String localVPDFile = ((RegistryService)getServices().getService("registryService")).getVPDFileName();
			File localVPD = new File(localVPDFile);
			localVPDFile = null;
			localVPDFile = localVPD.getAbsolutePath();
			String localVPDFileSource[] = {localVPDFile};
			String remoteVPDFileTarget[] = {"/InstallShield/VitalProductData/vpd.properties"};
			copyLocalTo400(localVPDFileSource,remoteVPDFileTarget);
			UninstallerArchive ua = product.getUninstallerArchive();
			UninstallerInfo uninstInfo = new UninstallerInfo();
			// The stored uninstaller location is read from the root software object's registry
			// value.
			prepUninstallerInfoFromSoftwareObject(uninstInfo, (SoftwareObject) product.getRoot());
			if (canDeleteUninstaller(product)){
				FileService FS = (FileService) getServices().getService("fileService");
				if (NOISY) System.out.println("NETSHARE is : "+NETSHARE);
				// Without a shared drive, the remote uninstaller folder is deleted directly
				// through the file service, using its path on the system. With a shared drive, the
				// local view of that folder is deleted only after the program exits, because it is
				// still in use.
				if(!NETSHARE) {				
					FS.deleteDirectory(IBMAS400PpkUtils.normalizePathToAS400(
						resolveUninstallerFileName(product, uninstInfo.getInstallLocation(), "")),false, true);		
				} else {
					String localUninstallerDir = product.getInstallLocation(ua);
					String localUninstallerArchiveFile = FileUtils.createFileName(localUninstallerDir, ua.getArchiveName());	
					IBMAS400SystemUtilServiceImpl sui = new IBMAS400SystemUtilServiceImpl();
					sui.deleteDirectoryOnExit(localUninstallerDir, true);	
					sui.deleteFilesAfterExit();	
					if (NOISY) System.out.println ("canDeleteUninstaller : localUninstallerDir is : "+localUninstallerDir.toString());
					if (NOISY) System.out.println ("canDeleteUninstaller : localUninstallerArchiveFile is : "+localUninstallerArchiveFile.toString());
				}

			}else {
				// Update uninstaller data files on the AS/400 machine.
				String localUninstallerDir = product.getInstallLocation(ua);
				// When the uninstaller cannot be deleted, the local copies that this uninstall
				// changed are pushed back to the system. This happens only without a shared drive.
				String localUninstallerDataFile = FileUtils.createFileName(localUninstallerDir, ua.getResourcesFileName());
				String remoteUninstallerDataFile = IBMAS400PpkUtils.normalizePathToAS400(
					uninstInfo.getAbsoluteDataFileName());
				String localUninstallerArchiveFile = FileUtils.createFileName(localUninstallerDir, ua.getArchiveName());
				String remoteUninstallerArchiveFile = IBMAS400PpkUtils.normalizePathToAS400(
					uninstInfo.getAbsoluteArchiveFileName());
				if (NOISY) System.out.println("    localUninstallerDataFile = " + localUninstallerDataFile);
				if (NOISY) System.out.println("    remoteUninstallerDataFile = " + remoteUninstallerDataFile);
				if (NOISY) System.out.println("    localUninstallerArchiveFile = " + localUninstallerArchiveFile);
				if (NOISY) System.out.println("    remoteUninstallerArchiveFile = " + remoteUninstallerArchiveFile);
				if(!NETSHARE) {
					if (localUninstallerDataFile != null && !localUninstallerDataFile.equals("")) {
						// Update uninstaller data archive on remote machine.
						String sourceFiles[] = {localUninstallerDataFile};
						String targetFiles[] = {remoteUninstallerDataFile};
						copyLocalTo400(sourceFiles,targetFiles);
						// This warning is printed to standard output unconditionally, not only
						// when NOISY is set.
						System.out.println("***WARNING***"
							+"\nUninstaller data archive has been updated on target machine:"
							+"\n    Remote file name = \"" + remoteUninstallerDataFile + "\""
							+"\nFuture uninstallation requires a local update from the target machine."
						);
					}
					if (localUninstallerArchiveFile != null && !localUninstallerArchiveFile.equals("")) {
						// Update uninstaller class archive on remote machine.
						String sourceFiles[] = {localUninstallerArchiveFile};
						String targetFiles[] = {remoteUninstallerArchiveFile};
						copyLocalTo400(sourceFiles,targetFiles);
						System.out.println("***WARNING***"
							+"\nUninstaller class archive has been updated on target machine:"
							+"\n    Remote file name = \"" + remoteUninstallerArchiveFile + "\""
							+"\nFuture uninstallation requires a local update from the target machine."
						);
					}
				}
			}
		}
	}

	protected Object getSpecialProductBeanProperty(ProductBean bean, String property) throws ServiceException{
		// Only absoluteInstallLocation is rewritten into a path on the system. Every other
		// property is passed to the superclass unchanged.
		if (property.equals("absoluteInstallLocation")){
			String absLoc = (String)super.getSpecialProductBeanProperty(bean, property);
			if (NOISY) System.out.println("In getSpecialBeanProperty returning "+ IBMAS400PpkUtils.normalizePathToAS400(absLoc));
			return (IBMAS400PpkUtils.normalizePathToAS400(absLoc));
		}else {
			return (super.getSpecialProductBeanProperty(bean, property));
		}
	}

	/**
 	*  Copy a file or directory from the local to the OS/400 system.
	*/
	private void copyLocalTo400(String[] paths)
		throws ServiceException {
		((OS400Service) getServices().getService("os400Service")).copyLocalToOS400(paths, paths);
	}

	/**
	 * Each copy looks up os400Service again. sources[i] goes to targets[i], and a lookup or copy
	 * failure propagates as ServiceException.
	 */
	private void copyLocalTo400(String[] sources, String[] targets)
		throws ServiceException {
		((OS400Service) getServices().getService("os400Service")).copyLocalToOS400(sources, targets);
	}

	private void copy400ToLocal(String[] sources,String[] targets)
		throws ServiceException {
		((OS400Service) getServices().getService("os400Service")).copyOS400ToLocal(sources, targets);
	}

	/**
 	*  Get the install folder for the product.
  	*/
	private String getInstallDirectory(String productId){
		// Any failure, including an unknown product id, returns "".
		try{
			ProductTree productTree = getProductTree(productId);
			ProductBean productBean = productTree.getRoot();
			return IBMAS400PpkUtils.normalizePathToAS400(productTree.getInstallLocation(productBean));
		} catch (Exception e) {
			return "";
		}
	}

	/**
 	*   Get the name of the product.
  	*/
	private String getProductName(){
		// Only a successful lookup is cached, so a failure returns "" now and the lookup is
		// retried on the next call.
		if (productName != null){
			return productName;
		}
		try {
			productName = (String)getProductBeanProperty(productURL,
				null, "name");
			return productName;
		} catch (ServiceException e) {
			return "";
		}
	}

	/**
	*   Return a list of features found in the product tree and an
	*   array of feature objects found.
	*/
	private  ProductBean[] findFeatures(ProductTree productTree, ProductBean productLevel) {
		// Walks depth-first and adds each feature before its sub-features. A root with F1, holding
		// F1a, and F2 gives [F1, F1a, F2]. Features below non-feature children are not reached.
		Vector v = new Vector();
		int childCount = productTree.getChildCount(productLevel);

		for (int i = 0; i < childCount; i++) {
			ProductBean child=productTree.getChild(productLevel, i);
			if (child instanceof ProductFeature) {
				v.addElement(child);
				// check whether there is a feature below the feature node
				ProductBean[] cProfes = findFeatures(productTree, child);
				for (int j = 0; j < cProfes.length; j++) {
					v.addElement(cProfes[j]);
				}
			}
		}

		ProductBean pFeatures[] = new ProductBean[v.size()];
		v.copyInto(pFeatures);
		return pFeatures;
	}

	/**
	*   Return a list of all components found in the product tree
	*   and an array of all component objects found.
	*/
	private ProductBean[] findComponents(ProductTree productTree, ProductBean profe) {
		// Only direct children are checked, so components inside sub-features are collected when
		// their own feature is passed in.
		Vector v = new Vector();
		int childCount = productTree.getChildCount(profe);

		for (int i = 0; i < childCount; i++) {
			ProductBean child=productTree.getChild(profe, i);
			if (child instanceof ProductComponent) {
				v.addElement(child);
			}
		}

		ProductBean pCompos[] = new ProductBean[v.size()];
		v.copyInto(pCompos);
		return pCompos;
	}

	/**
	*   Initialize the service.
	*/
	private void init() throws ServiceException{
		// The connection is made once and reused, so only the first call after construction does
		// any work.
		try{
			if(aoc_==null) aoc_ = new as400ObjectCoordinator();
			if(system400_ == null){
				system400_ = aoc_.getAS400Object();
				if(system400_ == null){
					// The plain Exception is caught below and reported as ServiceException 315
					// with its message.
					throw (new Exception("Connection could not be established with system."));
				}
			}
		}
		catch(Exception e){
			if(NOISY) System.out.println("Exception occurred initializing OS/400 system: " + e.getLocalizedMessage());
			throw (new ServiceException(315, e.getLocalizedMessage()));
		}
	}

	/**
	*   Add the specified component to the list of registered IBM AS400
	*   components.
	*/
	public void addComponent(os400RegisteredApp roa, int action){
		// Add to list of components to register/unregister.
		if(action==RAIR_ADD)
			appsToRegister.addElement(roa);
		else if(action==RAIR_REMOVE)
			appsToUnregister.addElement(roa);
	}

	/**
	*   Queues a list request for all releases of the given component.
	*/
	private void removeOldReleases(os400RegisteredApp roa){
		// A separate entry with an unspecified release is used so that
		//  all releases of the component are listed and the original
		//  entry stays unchanged.
		if(roa == null) return;

		if(NOISY){
			System.out.println("Collecting old release entries of...");
			System.out.println("Product   : " + roa.getProductName());
			System.out.println("Feature   : " + roa.getFeatureName());
			System.out.println("Component : " + roa.getComponentName());
			System.out.println("Instance  : " + roa.getInstance());
			System.out.println("Vendor    : " + roa.getVendor());
		}

		// A copy is queued so that the original keeps its release for registration, while the
		// copy's NOTSET release leaves the Version attribute out of the QSZLSTRA query.
		os400RegisteredApp roaPSR = new os400RegisteredApp();
		roaPSR.setProductName(roa.getProductName());
		roaPSR.setFeatureName(roa.getFeatureName());
		roaPSR.setComponentName(roa.getComponentName());
		roaPSR.setInstance(roa.getInstance());
		roaPSR.setVendor(roa.getVendor());
		roaPSR.setRelease(NOTSET);

		appsToList.addElement(roaPSR);
	}

	/**
	 * An empty queue skips the call completely, so no connection is opened and no temporary file
	 * is created.
	 */
	public void registerComponents() throws ServiceException{
		if(NOISY) System.out.println("Registering components...");
		if(appsToRegister.size() == 0) return;
		invokeQSZUPDRA(RAIR_ADD, null);
	}

	public void unregisterComponents() throws ServiceException{
		if(NOISY) System.out.println("Unregistering components...");
		// Passing null makes invokeQSZUPDRA build its own XML file from appsToUnregister.
		if(appsToUnregister.size() == 0) return;
		invokeQSZUPDRA(RAIR_REMOVE, null);
	}

	/**
	 * Writes the queue selected by function as a RegAppInfoRepository document to the IFS file at
	 * path. system400_ must already be set by init.
	 */
	private void createXMLInputQSZUPDRA(int function, String path) throws ServiceException{
		try{
			String QT = "\"";
			IFSFile inXML = new IFSFile(system400_, path);
			// Any existing file is deleted, so the output always starts empty instead of being
			// appended to.
			if(inXML.exists()) inXML.delete();

			// Open the file for output.
			IFSTextFileOutputStream ifsOut = new IFSTextFileOutputStream(system400_, inXML, -4, false);

			// Each string is written as it is. Pieces are separated by " \n", so an entry comes
			// out as Component ProductName="P" ComponentName="C" FeatureName="F" ...
			// PackagedProduct="0" >.
			ifsOut.write("<?xml version=\"1.0\" encoding='ucs-2'?>");
			ifsOut.write("<!DOCTYPE RegAppInfoRepository SYSTEM \"/QIBM/XML/DTD/QszRegAppInfoRepository.dtd\">");
			// First, add the root element container.
			ifsOut.write("<RegAppInfoRepository DTDVersion=\"1.0\">");

			Vector ele = null;
			Enumeration appsToAdd = null;

			// Any function other than 1 or 2 writes only the header and returns.
			if(function == RAIR_ADD){
				appsToAdd = appsToRegister.elements();
			}else if(function == RAIR_REMOVE){
				appsToAdd = appsToUnregister.elements();
			}else{
				if(NOISY) System.out.println("createXMLInputQSZUPDRA:: function value not correct.");
				return;
			}

			// Write component data to file.
			while(appsToAdd != null && appsToAdd.hasMoreElements()) {
				os400RegisteredApp roa = (os400RegisteredApp)appsToAdd.nextElement();
				// Entries with a null or NOTSET product or feature name are skipped without an
				// error.
				if(roa.getProductName() != null && roa.getProductName() != NOTSET){
					if(roa.getFeatureName() != null && roa.getFeatureName() != NOTSET){
						// All components should have a product name and a feature name
						//  even if to them it is ignored.

						ele = new Vector();
						String comp = "<Component ";
						ele.addElement(comp);

						//add the products name
						comp = PRODUCT_ATTR + QT +
							roa.getProductName() + QT;
						ele.addElement(comp);

						//add the component name
						comp = COMP_ATTR + QT +
							roa.getComponentName() + QT;
						ele.addElement(comp);

						if(roa.getFeatureName() != NOTSET){
							//add the feature name
							comp = FEATURE_ATTR + QT +
								roa.getFeatureName() + QT;
							ele.addElement(comp);
						}

						if(roa.getInstance() != NOTSET){
							//add the instance
							comp = INST_ATTR + QT +
								roa.getInstance() + QT;
							ele.addElement(comp);
						}
						if(roa.getVendor() != NOTSET){
							comp = VENDOR_ATTR + QT +
								roa.getVendor() + QT;
							ele.addElement(comp);
						}
						if(roa.getRelease() != NOTSET){
							comp =RELEASE_ATTR + QT +
								roa.getRelease() + QT;
							ele.addElement(comp);
						}
						// Every entry is written with PackagedProduct "0".
						comp = PACKAGED_ATTR + QT + "0" + QT;
						ele.addElement(comp);
						comp =">";
						ele.addElement(comp);
						// Only additions carry ExtendedData with the installer type and CCSID.
						// Removals identify the component by its main attributes alone.
						if(function == RAIR_ADD){
							comp = "<ExtendedData ";
							ele.addElement(comp);

							comp= INSTALLER_ATTR + QT +
								installerType_ + QT;
								ele.addElement(comp);

							comp= CCSID_ATTR + QT +
								ccsid_ + QT;
							ele.addElement(comp);

							comp = ">";
							ele.addElement(comp);

							comp = "</ExtendedData>";
							ele.addElement(comp);

						}
						comp = "</Component>";
						ele.addElement(comp);

						for(int q=0;q<ele.size();q++){
							String piece = (String)ele.elementAt(q);
							if(NOISY)System.out.println(piece);
							ifsOut.write(piece +" \n");
						}
					}
				}
			}
			// Add last close tag.
			ifsOut.write("</RegAppInfoRepository> \n");
			// Any failure while writing is rethrown as ServiceException, and a partly written file
			// may remain at path.
			ifsOut.close();
		}catch(Exception e){
			if(NOISY) System.out.println(e.getLocalizedMessage());
           	throw (new ServiceException(e));
		}
	}

	/**
	 * Fills the QSZUPDRA path-name structure. CCSID and the id fields are zero, and pathLength is
	 * the character count of path. For example, a 20-character path gives 20.
	 */
	private void initPCMLInputQSZUPDRA(ProgramCallDocument pcml, String path)
		throws PcmlException{
		// Initialize input variables.
		pcml.setIntValue("qszupdra.appPath.CCSID", 0);
		pcml.setValue("qszupdra.appPath.countryID", "0x0000");
		pcml.setValue("qszupdra.appPath.languageID", "0x000000");
		pcml.setValue("qszupdra.appPath.unused1", "0x000000");
		pcml.setValue("qszupdra.appPath.unused2", "0x00000000000000000000");
		pcml.setIntValue("qszupdra.appPath.pathLength", path.length());
		pcml.setValue("qszupdra.appPath.appInfoPathName", path);
	}

	/**
	 * Runs QSZUPDRA on an XML file. A null inFilePath means a temporary file is written from the
	 * matching queue. Otherwise the given file is used, such as the output of QSZLSTRA. init runs
	 * first, so a failed connection throws before any file work.
	 */
	private void invokeQSZUPDRA(int function, String inFilePath) throws ServiceException{
		//Intialize the service
		init();
		String strWorkFile = null;
		try{
			if(NOISY)System.out.println("Initializing QSZUPDRA call...");

			// When the file is created here it must be fully written and closed before the program
			// reads it.
			if(inFilePath == null){
				strWorkFile = IBMAS400PpkUtils.createIFSTempFile().getAbsolutePath();
				createXMLInputQSZUPDRA(function, strWorkFile);
			}else {
				strWorkFile = inFilePath;
			}

			// Create the program interface object.
			ProgramCallDocument pcml = new ProgramCallDocument(system400_, "com.ibm.wizard.platform.as400.qszupdra");

			// Initialize all required PCML variables.
			initPCMLInputQSZUPDRA(pcml, strWorkFile);

			if(NOISY) System.out.println("Invoking QSZUPDRA..., function: "+function);
			// The function code is the same 1 or 2 used to pick the queue.
			pcml.setIntValue("qszupdra.functionCode", function);
			boolean success = pcml.callProgram("qszupdra");

			if(NOISY) System.out.println("Returned from QSZUPDRA...");

			// Only the first returned message decides the outcome. A remove whose first message is
			// CPF0CC7 is treated as success, and any other failure throws with that message's id
			// and text.
			if (!success) {
				// Extract error messages & throw for recoverable errors
				AS400Message[] msgs = pcml.getMessageList("qszupdra");
				String msgId = "";
				String msgText = "";
				String msgMsg = "";
				if (msgs.length > 0) {
					// Display first message since that contains the overall error.
					msgId = msgs[0].getID();
					msgText = msgs[0].getText();
					msgMsg = msgId+" - "+ msgText;
					if(NOISY) System.out.println(msgMsg);
				}
				// Display other messages.
				if(NOISY) for(int ndx = 1; ndx<msgs.length;ndx++) {
					System.out.println(msgs[ndx].getID()+" - "+ msgs[ndx].getText());
				}
				// CPF0CC7 on remove is tolerated; every other failure is thrown.
				if(function!=RAIR_REMOVE || !msgId.equals("CPF0CC7"))
					throw (new ServiceException(2, msgMsg));
			}
        }catch(Exception e) {
			// Every failure, including the ServiceException thrown just above, is wrapped again in
			// a new ServiceException.
			throw new ServiceException(e);
		}finally{
			// Cleanup
			try{
				// The work file is deleted even when it came from the caller, unless DEBUG_REG
				// keeps it. A failed delete is ignored.
				if(!DEBUG_REG)
					new IFSFile(system400_, strWorkFile).delete();
			}catch(Exception eioe){
				// Do nothing.
			}
        }
	}

	/**
	 * Any exception from creating the coordinator or from its check counts as RAIR not available.
	 */
	private boolean isRAIRAvailable(){
		if(NOISY)System.out.println("Checking for RAIR availability...");
		try{
			if(aoc_==null) aoc_ = new as400ObjectCoordinator();
			if (aoc_.isRAIRAvailable()){
				if(NOISY)System.out.println("RAIR is available on the system.");
				return true;
			}
		}catch(Exception e){
			// Do nothing.
		}
		if(NOISY)System.out.println("RAIR was not available on the system.");
		return false;
	}

	/**
	 * Builds the QSZLSTRA query from appsToList in the same format as the QSZUPDRA input. It has
	 * no Version attribute and no ExtendedData, so the list matches every release of each
	 * component.
	 */
	private void createXMLInputQSZLSTRA(IFSFile inXML) throws ServiceException{
		try{
			String QT = "\"";
			if(inXML.exists()) inXML.delete();

			// Open the file for output.
			IFSTextFileOutputStream ifsOut = new IFSTextFileOutputStream(system400_, inXML, -4, false);

			ifsOut.write("<?xml version=\"1.0\" encoding='ucs-2'?>");
			ifsOut.write("<!DOCTYPE RegAppInfoRepository SYSTEM \"/QIBM/XML/DTD/QszRegAppInfoRepository.dtd\">");
			// First, add the root element container.
			ifsOut.write("<RegAppInfoRepository DTDVersion=\"1.0\">");

			Vector ele = null;
			Enumeration appsToAdd = null;

			// Each queued entry's release holds the NOTSET value, so no check on the release is
			// needed here.
			appsToAdd = appsToList.elements();

			// Write component data to file.
			while(appsToAdd != null && appsToAdd.hasMoreElements()) {
				os400RegisteredApp roa = (os400RegisteredApp)appsToAdd.nextElement();
				if(roa.getProductName() != null && roa.getProductName() != NOTSET){
					if(roa.getFeatureName() != null && roa.getFeatureName() != NOTSET){
						// All components should have a product name and a feature name
						//  even if to them it is ignored.

						ele = new Vector();
						String comp = "<Component ";
						ele.addElement(comp);

						//add the products name
						comp = PRODUCT_ATTR + QT +
							roa.getProductName() + QT;
						ele.addElement(comp);

						//add the component name
						comp = COMP_ATTR + QT +
							roa.getComponentName() + QT;
						ele.addElement(comp);

						if(roa.getFeatureName() != NOTSET){
							//add the feature name
							comp = FEATURE_ATTR + QT +
								roa.getFeatureName() + QT;
							ele.addElement(comp);
						}

						if(roa.getInstance() != NOTSET){
							//add the instance
							comp = INST_ATTR + QT +
								roa.getInstance() + QT;
							ele.addElement(comp);
						}
						if(roa.getVendor() != NOTSET){
							comp = VENDOR_ATTR + QT +
								roa.getVendor() + QT;
							ele.addElement(comp);
						}
						
						// PackagedProduct "0" matches what createXMLInputQSZUPDRA writes, so the
						// listed entries are the ones this service registers.
						comp = PACKAGED_ATTR + QT + "0" + QT;
						
						ele.addElement(comp);
						comp =">";
						ele.addElement(comp);

						comp = "</Component>";
						ele.addElement(comp);

						for(int q=0;q<ele.size();q++){
							String piece = (String)ele.elementAt(q);
							if(NOISY)System.out.println(piece);
							ifsOut.write(piece +" \n");
						}
					}
				}
			}
			// Add last close tag.
			ifsOut.write("</RegAppInfoRepository> \n");
			ifsOut.close();
		}catch(Exception e){
			if(NOISY) System.out.println(e.getLocalizedMessage());
           	throw (new ServiceException(e));
		}
	}

	/**
	 * Both path structures use CCSID 37, zero ids and each file's absolute path with its character
	 * length.
	 */
	private void initPCMLInputQSZLSTRA(ProgramCallDocument pcml, IFSFile inXML, IFSFile outXML)
		throws PcmlException{
		// Initialize input variables.
		pcml.setIntValue("qszlstra.inputXML.CCSID", 37);
		pcml.setIntValue("qszlstra.outputXML.CCSID", 37);
		pcml.setIntValue("qszlstra.inputXML.countryID", 0);
		pcml.setIntValue("qszlstra.outputXML.countryID", 0);
		pcml.setIntValue("qszlstra.inputXML.languageID", 0);
		pcml.setIntValue("qszlstra.outputXML.languageID", 0);
		pcml.setIntValue("qszlstra.inputXML.unused1", 0);
		pcml.setIntValue("qszlstra.outputXML.unused1", 0);
		pcml.setIntValue("qszlstra.inputXML.unused2", 0);
		pcml.setIntValue("qszlstra.outputXML.unused2", 0);
		pcml.setIntValue("qszlstra.inputXML.pathLength", inXML.getAbsolutePath().length());
		pcml.setIntValue("qszlstra.outputXML.pathLength", outXML.getAbsolutePath().length());
		pcml.setValue("qszlstra.inputXML.appInfoPathName", inXML.getAbsolutePath());
		pcml.setValue("qszlstra.outputXML.appInfoPathName", outXML.getAbsolutePath());
	}

	/**
	 * Lists every release of the queued components with QSZLSTRA into an output XML file. It then
	 * passes that file directly to QSZUPDRA as removal input, which removes all of those releases
	 * in one call.
	 */
	private void unregisterOldComponents() throws ServiceException{
		if(NOISY)System.out.println("Unregistering old components...");
		init();
		// Get list of components to check.
		IFSFile outXML = null;
		IFSFile inXML = null;
		try{
			// Create XML input and output files for QSZLSTRA.
			inXML = IBMAS400PpkUtils.createIFSTempFile();
			// Both files are created before writing, so the finally block can delete them. If
			// creation fails, the delete fails on a null and is ignored.
			outXML = IBMAS400PpkUtils.createIFSTempFile();

			if(DEBUG_REG){
				System.out.println("XML input file for QSZLSTRA   : " + inXML.getAbsolutePath());
				System.out.println("XML output file from QSZLSTRA : " + outXML.getAbsolutePath());
			}


			// Create XML input file for QSZLSTRA.
			createXMLInputQSZLSTRA(inXML);

			// Create empty output file.
			IFSTextFileOutputStream ifsOut = new IFSTextFileOutputStream(system400_, outXML.getAbsolutePath(), -4, false);
			// An empty output file is created with the same stream settings as the input, so
			// QSZLSTRA has an existing file to write into.
			ifsOut.close();

			// Create the program interface object.
			ProgramCallDocument pcml = new ProgramCallDocument(system400_, "com.ibm.wizard.platform.as400.qszlstra");

			// Initialize all required PCML variables.
			initPCMLInputQSZLSTRA(pcml, inXML, outXML);

			if(NOISY) System.out.println("Invoking QSZLSTRA...");

			// Invoke QSZLSTRA
			boolean success = pcml.callProgram("qszlstra");

			if(NOISY) System.out.println("Returned from QSZLSTRA");

			// Unlike the removal call, no QSZLSTRA message is tolerated. A failure stops before
			// anything is removed.
			if (!success) {
				// Extract error messages.
				AS400Message[] msgs = pcml.getMessageList("qszlstra");
				String msgId = "";
				String msgText = "";
				String msgMsg = "";
				if (msgs.length > 0) {
					// Display first message since that contains the overall error.
					msgId = msgs[0].getID();
					msgText = msgs[0].getText();
					msgMsg = msgId+" - "+ msgText;
					if(NOISY) System.out.println(msgMsg);
				}
				// Display other messages.
				if(NOISY) for(int ndx = 1; ndx<msgs.length;ndx++) {
					System.out.println(msgs[ndx].getID()+" - "+ msgs[ndx].getText());
				}
				throw (new ServiceException(2, msgMsg));
			}


			// Invoke QSZUPDRA
			if(DEBUG_REG) System.out.println("Unregistering old components: XML input file for RAIR removal..."+outXML.getAbsolutePath());
			// Any existing entry returned by the listing is removed, including one for the release
			// about to be registered. That is why registerComponents runs after this.
			invokeQSZUPDRA(RAIR_REMOVE, outXML.getAbsolutePath());

		} catch(Exception e){
			if(NOISY)e.printStackTrace();
			// All failures become ServiceException 2 carrying the cause's message.
			// performRegisterAction catches this and continues registering.
			throw (new ServiceException(2, e.getLocalizedMessage()));
		}finally{
			// Cleanup
			try{
				// With DEBUG_REG set, both XML files are left on the system for inspection.
				if(!DEBUG_REG){
					inXML.delete();
					outXML.delete();
				}
			}catch(Exception eioe){
				// Do nothing.
			}
		}
	}
}
