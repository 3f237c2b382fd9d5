/*
 * Runs a WebSphere wsadmin script for one configured server and checks its output, then records
 * the result on disk. runJacl takes the cell, node and server from the server's APP_SERVER_NAME
 * property. runJaclForSingleServer builds and runs the wsadmin command line, and the run fails
 * unless stdout carries ITCAM-SUCCESS and lacks ITCAM-ERROR. When an action context is given, the
 * command also gets a backup file path, which is stored on the Server, and an install or uninstall
 * marker file is written in the action directory.
 */
package com.ibm.wsam.update.utils;

import com.ibm.wsam.update.action.bean.ActionContext;
import com.ibm.wsam.update.action.javaaction.custom.utils.TextFile;
import com.ibm.wsam.update.controller.dc.Server;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.service.OsUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Helper class for WebSphere
 *
 */
public class WSUtil
{
    private static Logger logger = Logger.get(WSUtil.class);

    /**
     * Result of a wsadmin script run
     */
    static class ScriptCmdResult
    {
        public OsUtils.CommandResult result;
        /**
         * String form of the argument list as built, taken from ArrayList.toString.
         */
        public String                command;
    }

    /**
     * Helper class to represent server's name
     */
    private static class ServerFullName
    {
        private String cell;
        private String node;
        private String server;

        /**
         * Requires the APP_SERVER_NAME property; if it is missing, an UpdateException is thrown.
         */
        public ServerFullName(Server srv) throws UpdateException
        {
            String names;
            Properties props = srv.getProperties();
            names = props.getProperty("APP_SERVER_NAME");
            if (names != null)
            {
                names = StringUtil.trimDoubleQuotes(props.getProperty("APP_SERVER_NAME"));
                // Splits the value, with surrounding double quotes removed, into slash-separated
                // label/value pairs and keeps every second token. For example,
                // "cells/c1/nodes/n1/servers/s1" gives cell c1, node n1 and server s1. Fewer than
                // six tokens make nextToken throw NoSuchElementException.
                StringTokenizer tz = new StringTokenizer(names, "/");
                // cells
                tz.nextToken();
                this.cell = tz.nextToken();
                // nodes
                tz.nextToken();
                this.node = tz.nextToken();
                // servers
                tz.nextToken();
                this.server = tz.nextToken();
            }
            else
            {
                throw new UpdateException("Error! Server name(s) is not set. Check APP_SERVER_NAMES parameter of dcInput.txt.");
            }
        }

        /**
         * Joins the three parts with dots, e.g. c1.n1.s1. This dotted name is used in both marker
         * file names and backup file names.
         */
        public String getFullName()
        {
            String fname = null;
            if (this.server != null)
            {
                fname = this.cell + "." + this.node + "." + this.server;
            }
            return fname;
        }

        public String getCell()
        {
            return this.cell;
        }

        public String getNode()
        {
            return this.node;
        }

        public String getServer()
        {
            return this.server;
        }
    }

    /**
     * Run the specified jacl script
     * @param server server to run the script against
     * @param jacl jacl to execute
     * @param args args of the jacl
     * @throws UpdateException in case of some problem
     */
    public static void runJacl(Server server, String jacl, ArrayList args) throws UpdateException
    {
        runJacl(server, jacl, args, null);
    }

    /**
     * Run the specified jacl script
     * @param server server to run the script against
     * @param jacl jacl to execute
     * @param args args of the jacl
     * @param actionContext context of the current action
     * @throws UpdateException in case of some problem
     */
    public static void runJacl(Server server, String jacl, ArrayList args, ActionContext actionContext) throws UpdateException
    {
        ScriptCmdResult res;

        // Parsed before wsadmin starts, so a malformed APP_SERVER_NAME fails early.
        ServerFullName fname = new ServerFullName(server);
        String actionDir = (actionContext == null) ? null : actionContext.getActionDir();
        res = WSUtil.runJaclForSingleServer(server, jacl, args, actionDir);
        OsUtils.CommandResult result = res.result;
        // ITCAM-ERROR is checked first, so output containing both tokens still fails. Output
        // containing neither token is reported as a connection or credential problem.
        if (TokenFinder.isTokenAvailable("ITCAM-ERROR", result.stdOut, false))
        {
            logger.info(jacl + " returned " + "ITCAM-ERROR");
            throw new UpdateException("jacl failed");
        }
        else if(!TokenFinder.isTokenAvailable("ITCAM-SUCCESS", result.stdOut, false))
        {
            logger.info("ITCAM-SUCCESS is not returned with " + jacl + " Check user and password specified.");
            throw new UpdateException("Update failed. Check connection properties.");
        }

        // getBackupFile holds the path that runJaclForSingleServer stored when an action dir was
        // passed. If that file exists after the run, cell, node and server are inserted as its
        // first three lines ahead of the existing lines.
        TextFile textFile = new TextFile(server.getBackupFile());
        if (textFile.exists())
        {
            ArrayList lines = textFile.readLines();
            lines.add(0, fname.getCell());
            lines.add(1, fname.getNode());
            lines.add(2, fname.getServer());
            textFile.writeLines(lines);
        }

        // The marker update runs only after both token checks pass, so a failed run leaves the
        // markers as they were.
        if (actionContext != null)
        {
            actionInstalled(actionContext, fname.getFullName());
        }
    }

    /**
     * Creates the parent directories, then opens and closes a FileOutputStream. This leaves a
     * zero-length file, and an existing file is truncated.
     */
    private static void createEmptyFile(String name) throws UpdateException
    {
        (new File((new File(name)).getParent())).mkdirs();
        try
        {
            FileOutputStream fos = new FileOutputStream(name);
            fos.close();
        }
        catch (IOException e)
        {
            throw new UpdateException("Failed to create file {0}: {1}", name, e);
        }
    }

    private static void actionInstalled(ActionContext actionContext, String serverName) throws UpdateException
    {
        // The marker path is actionDir/action.<cell.node.server>, e.g. action.c1.n1.s1, with a
        // .install or .uninstall suffix.
        String name = actionContext.getActionDir() + File.separator + "action." + serverName;
        int action = actionContext.getUpdateContext().getAction();

        // Action codes 2 or 5 replace any .uninstall marker with a .install marker, and codes 3 or
        // 4 do the reverse. Any other code leaves both markers untouched.
        if (action == 2 || action == 5)
        {
            (new File(name + ".uninstall")).delete();
            createEmptyFile(name + ".install");
        }
        else if (action == 3 || action == 4)
        {
            // If the .install marker cannot be deleted, a message is only logged, and the
            // .uninstall marker is still created.
            if (!(new File(name + ".install")).delete())
            {
                logger.info("Can't delete an action file: " + name + ".install");
            }
            createEmptyFile(name + ".uninstall");
        }
    }

    /**
     * Fixed wildcard with the same "backup." prefix and ".txt" suffix that runJaclForSingleServer
     * gives backup files.
     */
    public static String getBackupPattern()
    {
        return "backup.*.*.*.*.txt";
    }

    /**
     * Builds the wsadmin argument list from the Server settings and runs it, returning the raw
     * result. Token checking is left to runJacl.
     */
    private static ScriptCmdResult runJaclForSingleServer(Server server, String jacl, ArrayList args, String actionDir) throws UpdateException
    {
        String dmgrHost = null;
        String dmgrPort = null;
        String user = null;
        String password = null;
        ScriptCmdResult res;

        String wasHome = StringUtil.trimDoubleQuotes(server.getProperties().getProperty("WAS_HOME"));

        String wsAdmin = wasHome + File.separator + "bin" + File.separator + "wsadmin" + OsUtils.getWasShellExt();

        ArrayList cmd = new ArrayList();
        cmd.add(wsAdmin);
        cmd.add("-conntype");

        // Outside OS/400, the connection type, host and port come from the Server getters; on
        // OS/400 they come from the WS_CONNECT_TYPE, WS_HOST and WS_PORT properties.
        if (!OsUtils.isOS400())
        {
            cmd.add(server.getConnType());
            dmgrHost = server.getHost();
            dmgrPort = server.getPort();
        }
        else
        {
            String connType = server.getProperty("WS_CONNECT_TYPE");
            // A blank or NONE connect type falls back to SOAP, so -conntype is always followed by
            // a value.
            if (connType != null && connType.trim().length() > 0 && !(connType.trim().equalsIgnoreCase("NONE")))
                cmd.add(connType);
            else
                cmd.add("SOAP");

            dmgrHost = server.getProperty("WS_HOST");
            dmgrPort = server.getProperty("WS_PORT");
        }

        user = server.getUser();
        password = server.getPassword();

        ServerFullName serverName = new ServerFullName(server);

        // Host, port, user and password options are left out of the command entirely when they are
        // null or blank.
        if (dmgrHost != null && dmgrHost.trim().length() > 0)
        {
            cmd.add("-host");
            cmd.add(dmgrHost);
        }

        if (dmgrPort != null && dmgrPort.trim().length() > 0)
        {
            cmd.add("-port");
            cmd.add(dmgrPort);
        }

        if (user != null && user.trim().length() > 0)
        {
            cmd.add("-user");
            cmd.add(user);
        }

        if (password != null && password.trim().length() > 0)
        {
            cmd.add("-password");
            // The password goes in as an OsUtils.CmdArg rather than a plain String, unlike every
            // other argument here.
            cmd.add(new OsUtils.CmdArg(password, true));
        }

        // Scripts ending in .py get "-lang jython"; any other script gets no -lang option.
        if (jacl.endsWith(".py"))
        {
            cmd.add("-lang");
            cmd.add("jython");
        }
        // Everything after the script path reaches the script by position: node, server, the
        // backup path when an action dir is given, then the caller's args. Changing this order
        // changes what the script receives at each position.
        cmd.add("-f");
        cmd.add(jacl);
        cmd.add(serverName.getNode());
        cmd.add(serverName.getServer());

        if (actionDir != null)
        {
            // For example, c1.n1.s1 gives backup.c1.n1.s1.txt. Slashes, spaces and braces become
            // underscores so the name stays a single file name.
            String name = "backup." + serverName.getFullName() + ".txt";
            name = name.replace('/', '_');
            name = name.replace(' ', '_');
            name = name.replace('{', '_');
            name = name.replace('}', '_');

            String backupFile = actionDir + "/" + name;
            // Backslashes become forward slashes, so an actionDir of C:\act yields
            // C:/act/backup.c1.n1.s1.txt.
            backupFile = backupFile.replace('\\', '/');
            cmd.add(backupFile);

            // Stored on the Server so runJacl can later prepend the server identity to this file.
            server.setBackupFile(backupFile);
        }

        cmd.addAll(args);

        res = new ScriptCmdResult();

        res.command = cmd.toString();
        // runJacl reads result.stdOut from this call to decide success or failure.
        res.result = OsUtils.runCommand(cmd, 1800000L, null); // 30 minutes is cut off limit

        return res;
    }
}
