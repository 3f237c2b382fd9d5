/*
 * Builds a wsadmin command line from the product environment's WAS home and the run's input
 * properties, then runs it with a thirty-minute limit. Success is judged by marker tokens in its
 * standard output. Connection options go through addParam, which falls back to a default and marks
 * the password as hidden.
 */
package com.ibm.wsam.update.action.javaaction.custom.utils;

import com.ibm.wsam.update.action.bean.ActionContext;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.service.OsUtils;
import com.ibm.wsam.update.service.OsUtils.CmdArg;
import com.ibm.wsam.update.service.OsUtils.CommandResult;
import com.ibm.wsam.update.service.UpdateContext;
import com.ibm.wsam.update.utils.TokenFinder;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Runs scripts through wsadmin of the WebSphere Application Server the managing server runs in,
 * connected as updateve.WASPerformer does (updateVe.wasHome, updateVe.was.* input properties):
 * the MS twin of Dc.runJacl.
 */
public class Ms {
    public static void runJacl(ActionContext actionContext, String jacl, ArrayList args) throws UpdateException {
        UpdateContext updateContext = actionContext.getUpdateContext();
        Properties input = updateContext.getInputProperties();
        String wasHome = updateContext.getProductEnvironment().getRequiredProperty("updateVe.wasHome");
        ArrayList cmd = new ArrayList();
        // The launcher sits in the bin directory under the WAS home, with the platform's shell
        // extension from OsUtils appended.
        cmd.add(wasHome + File.separator + "bin" + File.separator + "wsadmin" + OsUtils.getWasShellExt());
        cmd.add("-conntype");
        String port = input.getProperty("updateVe.was.soap.port", "").trim();
        // An empty or blank SOAP port selects -conntype NONE, so host, user and password are then
        // never passed.
        if (port.length() == 0) {
            cmd.add("NONE");
        } else {
            cmd.add("SOAP");
            addParam(cmd, "-host", input.getProperty("updateVe.was.soap.host"), null, false);
            cmd.add("-port");
            cmd.add(port);
            boolean useClientProps = "true".equals(input.getProperty("connection.useClientProps"));
            // When connection.useClientProps is not "true", a missing user falls back to wasadmin;
            // when it is "true" there is no default, so -user is left out if the property is
            // blank.
            addParam(cmd, "-user", input.getProperty("updateVe.was.user"), useClientProps ? null : "wasadmin", false);
            addParam(cmd, "-password", input.getProperty("updateVe.was.password"), null, true);
        }
        // Scripts ending in .py run as Jython; any other name is left to wsadmin's default
        // language.
        if (jacl.endsWith(".py")) {
            cmd.add("-lang");
            cmd.add("jython");
        }
        cmd.add("-f");
        cmd.add(jacl);
        cmd.addAll(args);

        // 1000 × 60 × 30 = 1,800,000 ms, so the command may run for up to thirty minutes.
        CommandResult result = OsUtils.runCommand(cmd, 1000L * 60L * 30L, null);
        // ITCAM-ERROR is checked first, so it fails the script even when ITCAM-SUCCESS is also
        // printed.
        if (TokenFinder.isTokenAvailable("ITCAM-ERROR", result.stdOut, false)) {
            throw new UpdateException("Script {0} failed", jacl);
        }
        if (!TokenFinder.isTokenAvailable("ITCAM-SUCCESS", result.stdOut, false)) {
            throw new UpdateException("Script {0} failed: ITCAM-SUCCESS is not returned. Check user and password specified.", jacl);
        }
    }

    /**
     * Adds the option and its value only when the value is non-blank after falling back to
     * defaultValue. For example, a null user with default wasadmin adds "-user wasadmin", while a
     * null host with no default adds nothing. The value goes in as a CmdArg carrying the hidden
     * flag, which is set for the password.
     */
    private static void addParam(ArrayList cmd, String option, String value, String defaultValue, boolean hidden) {
        if (value == null || value.trim().length() == 0) {
            value = defaultValue;
        }
        if (value != null && value.trim().length() > 0) {
            cmd.add(option);
            cmd.add(new CmdArg(value, hidden));
        }
    }
}
