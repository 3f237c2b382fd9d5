/* Stand-in for the launcher class "run" of the update installer's InstallShield MultiPlatform setup jar.
   With -silent it plays the setup's wizard in this JVM: it loads the wizard bean by name, gives it the
   services it asks for by name (os400Service on OS/400), executes it and ends the run with the exit code that was set. */
import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.service.WizardServices;
import com.installshield.wizard.service.exitcode.ExitCodeService;
import com.installshield.wizard.service.file.LocalFileService;
import com.ibm.wizard.platform.as400.service.os400.OS400ServiceImpl;

import java.util.Arrays;

public class run {
    /** the update wizard's only bean */
    private static final String WIZARD_ACTION = "com.ibm.wsam.update.is.wizard.action.InstallUpdateAction";

    static class ExitCode implements ExitCodeService {
        int code;

        public void setExitCode(int code) {
            this.code = code;
        }
    }

    public static void main(String[] args) throws Exception {
        if (!Arrays.asList(args).contains("-silent")) {
            throw new IllegalArgumentException("This stand-in runs only with -silent");
        }
        ExitCode exitCode = new ExitCode();
        WizardServices services = new WizardServices();
        services.setService("fileService", new LocalFileService());
        services.setService("exitCodeService", exitCode);
        if ("OS/400".equals(System.getProperty("os.name"))) {
            services.setService("os400Service", new OS400ServiceImpl()); // the OS/400 platform pack's service
        }

        WizardAction action = (WizardAction) Class.forName(WIZARD_ACTION).newInstance();
        action.setServices(services);
        action.execute(new WizardBeanEvent());
        System.exit(exitCode.code);
    }
}
