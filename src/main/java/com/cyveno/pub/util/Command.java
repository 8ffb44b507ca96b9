/*
 * Runs operating-system commands and returns their output as a string. A lazily created singleton
 * reads os.name once and installs a CommandInterface: Windows 95 and 98 use command.com, other
 * Windows names use cmd.exe, and the listed Unix-like systems and Mac OS use /bin/bash -c. execute
 * starts the process and drains stdout and stderr on two StreamGobbler threads so a full pipe
 * cannot stall the process. Depending on sync it waits, then returns stdout, or stderr when stdout
 * is empty. The static exec adds parsing that extracts a MAC address from ipconfig/all or ifconfig
 * -a output.
 */
package com.cyveno.pub.util;

import com.cyveno.pub.base.FLException;
import com.cyveno.pub.base.SysException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * 运行服务器命令,WINDOWS基于MS-DOS命令,LINUX基于bash
 *
 */
public class Command {

    /**
     * Compared against the upper-cased os.name; only WINDOWS_95 and WINDOWS_98 are tested by name,
     * and other Windows versions fall under the WINDOWS prefix check.
     */
    public static final String WINDOWS_95 = "WINDOWS 95";
    public static final String WINDOWS_98 = "WINDOWS 98";
    public static final String WINDOWS_NT = "WINDOWS NT";
    public static final String WINDOWS_2K = "WINDOWS 2000";
    public static final String WINDOWS_XP = "WINDOWS XP";

    public static final String LINUX = "LINUX";
    public static final String SOLARIS = "SOLARIS";
    public static final String AIX = "AIX";
    public static final String FREEBSD = "FREEBSD";
    public static final String IRIX = "IRIX";
    public static final String HP_UX = "HP-UX";
    public static final String SUNOS = "SUNOS";
    /**
     * instance, OsName and cmdIn are static but set by the private constructor, which getInstance
     * runs once.
     */
    private static Command instance = null;
    private static String OsName = null;

    private static CommandInterface cmdIn = null;

    private Command() {

        //判断系统的名称 并设置cmdIn
        OsName = System.getProperty("os.name").toUpperCase();
        // The checks run in order and later matches replace earlier ones: Windows 98 first gets
        // the cmd.exe version, then the command.com version replaces it. If os.name matches no
        // branch, cmdIn stays null, and the String overload of execute then throws SysException.
        if (OsName.startsWith("WINDOWS")) {

            cmdIn = new CommandInterface() {

                @Override
                public Process exec(String cmd) {
                    try {
                        cmd = "cmd.exe /c " + cmd;
                        return rt.exec(cmd);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }
                }

                @Override
                public Process exec(String[] cmd) {

                    // Several lines are written to tmpExec.bat in java.io.tmpdir and that batch
                    // file is run; the file name is fixed, so every call reuses the same file.
                    String defPath = System.getProperty("java.io.tmpdir");

                    File f = new File(defPath + "tmpExec.bat");

                    try {
                        if (!f.exists()) {
                            f.createNewFile();
                        }
                        // FileOutputStream truncates earlier contents, so the batch holds only
                        // this call's lines.
                        BufferedWriter writer = new BufferedWriter(new PrintWriter(new FileOutputStream(
                                f)));

                        String execCmd = "cmd.exe /c" + defPath + "tmpExec.bat";

                        for (int i = 0; i < cmd.length; i++) {
                            writer.write(cmd[i] + "\n\r");
                        }
                        writer.flush();
                        writer.close();
                        System.out.println(execCmd);
                        return rt.exec(execCmd);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    } finally {
                        if (!f.exists()) {
                            f.delete();
                        }
                    }
                }

            };
        }

        if (OsName.equals(WINDOWS_95) || OsName.equals(WINDOWS_98)) {

            cmdIn = new CommandInterface() {

                @Override
                public Process exec(String cmd) {
                    try {
                        cmd = "command.com /c " + cmd;
                        return rt.exec(cmd);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }
                }

                // Same batch-file approach as the cmd.exe version, run through command.com.
                @Override
                public Process exec(String[] cmd) {

                    String defPath = System.getProperty("java.io.tmpdir");

                    File f = new File(defPath + "tmpExec.bat");

                    try {
                        if (!f.exists()) {
                            f.createNewFile();
                        }
                        BufferedWriter writer = new BufferedWriter(new PrintWriter(new FileOutputStream(
                                f)));

                        String execCmd = "command.com /c" + defPath + "tmpExec.bat";

                        for (int i = 0; i < cmd.length; i++) {
                            writer.write(cmd[i] + "\n\r");
                        }
                        writer.flush();
                        writer.close();
                        System.out.println(execCmd);
                        return rt.exec(execCmd);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    } finally {
                        if (!f.exists()) {
                            f.delete();
                        }
                    }
                }
            };
        }

        if (OsName.equals(LINUX) || OsName.equals(FREEBSD) || OsName.equals(AIX)
                || OsName.equals(IRIX) || OsName.equals(SOLARIS) || OsName.equals(HP_UX)
                || OsName.equals(SUNOS) || OsName.startsWith("MAC OS")) {
            cmdIn = new CommandInterface() {

                @Override
                public Process exec(String cmd) {
                    try {
                        // The whole command is one -c argument, so bash handles pipes, redirects
                        // and quoting.
                        String[] execCmd = {"/bin/bash", "-c", cmd};
                        printArray(execCmd);
                        return rt.exec(execCmd);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }
                }

                @Override
                public Process exec(String[] cmd) {
                    try {
                        // The cmd elements follow -c, so bash runs cmd[0] as the script and later
                        // elements become $0, $1 and so on; {"echo $0", "hi"} prints hi.
                        String[] execCmd = new String[2 + cmd.length];
                        execCmd[0] = "/bin/bash";
                        execCmd[1] = "-c";
                        System.arraycopy(cmd, 0, execCmd, 2, cmd.length);
                        printArray(execCmd);
                        return rt.exec(execCmd);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }
                }

            };
        }
    }

    /**
     * Echoes each argument to stdout before the process starts.
     */
    void printArray(String[] s) {
        for (int i = 0; i < s.length; i++) {

            System.out.println(s[i]);
        }
    }

    /**
     * Synchronized so concurrent first calls build only one instance.
     */
    public static synchronized Command getInstance() {

        if (instance == null) {
            instance = new Command();
        }
        return instance;
    }

    /**
     * Returns "-1" if the process could not start and "0" when sync is false, after the process
     * exits but before its output is drained. Otherwise it returns the drained stdout, or stderr
     * when stdout is empty.
     */
    public String execute(String command, boolean sync) throws FLException {

        try {
            Process exeProcess = cmdIn.exec(command);

            if (exeProcess == null) {

                return "-1";
            }

            StreamGobbler errGobbler = new StreamGobbler(exeProcess.getErrorStream(), "ERROR");
            StreamGobbler outGobbler = new StreamGobbler(exeProcess.getInputStream(), "OUTPUT");

            errGobbler.start();
            outGobbler.start();

            exeProcess.waitFor();
            /**
             * sync = false 进程结束后不等待流读取完即返回
             * sync = true 等待流读取完后返回
             */
            if (!sync) {
                return "0";
            }

            // Polls every 100 ms until both gobblers report finished; the result fields are read
            // only after that.
            while (!(errGobbler.isFinish() && outGobbler.isFinish())) {
                //等待流读取完成
                Thread.sleep(100);
            }

            String outPut = outGobbler.result;
            String errPut = errGobbler.result;

            String result = "";

            if (outPut != null && !outPut.equals("")) {

                result = outPut;
            } else {
                result = errPut;
            }

            return result;
        } catch (Exception e) {
            e.printStackTrace();
            throw new SysException("执行命令出错");
        }
    }

    /**
     * Here sync works the other way round: true returns "0" right after the start without waiting,
     * and false waits for the exit and the drained output. Only InterruptedException becomes
     * SysException; runtime exceptions propagate unchanged.
     */
    public String execute(String[] command, boolean sync) throws FLException {

        try {
            Process exeProcess = cmdIn.exec(command);

            if (exeProcess == null) {

                return "-1";
            }

            StreamGobbler errGobbler = new StreamGobbler(exeProcess.getErrorStream(), "ERROR");
            StreamGobbler outGobbler = new StreamGobbler(exeProcess.getInputStream(), "OUTPUT");

            errGobbler.start();
            outGobbler.start();
            /**
             * sync = true 不等待进程结束即返回
             * sync = false 等待进程结束且流读取完后返回
             */
            if (sync) {
                return "0";
            }

            exeProcess.waitFor();

            while (!(errGobbler.isFinish() && outGobbler.isFinish())) {
                //等待流读取完成
                Thread.sleep(100);
            }

            String outPut = outGobbler.result;
            String errPut = errGobbler.result;

            String result = "";

            if (outPut != null && !outPut.equals("")) {

                result = outPut;
            } else {
                result = errPut;
            }

            return result;
        } catch (InterruptedException e) {
            e.printStackTrace();
            throw new SysException("执行命令出错");
        }

    }

    /**
     * 运行系统指令
     */
    public static String exec(String command, boolean sync) throws FLException {
        try {
            String result = getInstance().execute(command, sync);

            // The first two entries are identical, so Windows parsing applies to ipconfig/all and
            // Linux parsing to ifconfig -a, both in any letter case.
            String[] macCmd = {"ipconfig/all", "ipconfig/all", "ifconfig -a"};

            //查询网卡信息时解析出MAC地址
            if (command.equalsIgnoreCase(macCmd[2])) {
                if (!result.equals("")) {
                    //LINUX查询网卡信息，旧版ifconfig输出"HWaddr"，新版输出"ether"
                    String macTag = result.indexOf("Ethernet  HWaddr") != -1 ? "Ethernet  HWaddr" : "ether";
                    int begin = result.indexOf(macTag);
                    int end = result.indexOf("\n", begin);
                    result = result.substring(begin + macTag.length() + 1, end).trim().split(" ")[0];
                }
            } else if ((command.equalsIgnoreCase(macCmd[0]) || command.equalsIgnoreCase(macCmd[1]))) {
                if (!result.equals("")) {
                    //WINDOWS查询网卡信息
                    String macTag = "Physical Address";
                    // Uses the first Physical Address line: the value starts two characters after
                    // its colon, skipping the colon and a space, and runs to the newline.
                    int begin = result.indexOf(macTag);
                    int valueBegin = result.indexOf(":", begin);
                    int end = result.indexOf("\n", begin);
                    result = result.substring(valueBegin + 2, end);
                }
            }

            return result;

        } catch (FLException ex) {
            // An FLException from execute passes through; other failures, such as index errors
            // while parsing, become SysException.
            throw ex;
        } catch (Exception e) {
            throw new SysException("执行命令出错");

        }
    }

    public static void main(String[] args) {
        try {
            String s = Command.exec("cd", false);
            System.out.println(s);
            Command c = Command.getInstance();
            System.out.println(c.execute("", true));

        } catch (FLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fields in an interface are implicitly static and final, so every implementation shares this
     * one Runtime.
     */
    interface CommandInterface {

        final Runtime rt = Runtime.getRuntime();

        public Process exec(String command);

        public Process exec(String[] command);
    }

}
