/*
 * Offers process-inspection helpers: checking whether the running process is the app's main one,
 * listing processes by running a toolbox ps command through a shell, and mapping process names to
 * pids by scanning /proc/<pid>/status files. execShellCommands feeds commands into an sh process's
 * stdin and collects its stdout lines, and getProcessList parses each such line into a
 * ProcessInfo. Failures are printed and swallowed, so callers get partial or empty results rather
 * than exceptions. Each public method first consults the PatchProxy hook.
 */
package com.jalnoren.aiolos.system;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProcessUtils {
    public static ChangeQuickRedirect changeQuickRedirect;

    public static boolean isMainProcess(Context context) {
        PatchProxyResult localPatchProxyResult = PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true, "do(Context)", new Class[]{Context.class}, Boolean.TYPE);
        // The main process is the one whose name equals the package name. A secondary process such
        // as "pkg:remote" compares unequal, and so does the "" or null that getCurrentProcessName
        // returns when it finds no match or fails.
        return localPatchProxyResult.isSupported ? ((Boolean) localPatchProxyResult.result).booleanValue() : TextUtils.equals(context.getPackageName(), getCurrentProcessName(context));
    }

    private static String getCurrentProcessName(Context context) {
        PatchProxyResult localPatchProxyResult = PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true, "if(Context)", new Class[]{Context.class}, String.class);
        if (localPatchProxyResult.isSupported) {
            return (String) localPatchProxyResult.result;
        }
        // Returned as null if an exception strikes before the next assignment, and as "" when no
        // running process has this pid.
        String currentProcessName = null;
        try {
            int pid = android.os.Process.myPid();
            currentProcessName = "";
            android.app.ActivityManager manager = (android.app.ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            // The pid from Process.myPid() picks out this process's own entry among the running
            // app processes.
            for (android.app.ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
                if (process.pid == pid) {
                    currentProcessName = process.processName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentProcessName;
    }

    public static List<ProcessInfo> getProcessList() {
        PatchProxyResult localPatchProxyResult = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, "do()", new Class[0], List.class);
        if (localPatchProxyResult.isSupported) {
            return (List) localPatchProxyResult.result;
        } else {
            List<ProcessInfo> infos = new ArrayList<>();
            // Each output line becomes a ProcessInfo. Lines that fail to parse, such as a header
            // row with text in the numeric columns, throw in the constructor and are skipped by
            // the catch below.
            for (String info : execShellCommands(new String[]{"toolbox ps -p -P -x -c"})) {
                try {
                    infos.add(new ProcessInfo(info));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return infos;
        }
    }

    public static List<String> execShellCommands(String[] commands) {
        PatchProxyResult localPatchProxyResult = PatchProxy.proxy(new Object[]{commands}, null, changeQuickRedirect, true, "do(String[])", new Class[]{String[].class}, List.class);
        if (localPatchProxyResult.isSupported) {
            return (List) localPatchProxyResult.result;
        } else {
            List<String> result = new ArrayList<>();
            // A null or empty command array returns an empty list without starting a shell.
            if (commands != null && commands.length != 0) {
                DataOutputStream os = null;
                Process process = null;

                try {
                    // A single shell receives every command on its stdin, so all of them run in
                    // the same session.
                    process = Runtime.getRuntime().exec("sh");
                    os = new DataOutputStream(process.getOutputStream());

                    for (String command : commands) {
                        if (command != null) {
                            os.write(command.getBytes());
                            // The newline ends each command so sh executes it.
                            os.writeBytes("\n");
                            os.flush();
                        }
                    }

                    // exit makes the shell terminate after the last command, which closes its
                    // stdout and lets readLine below return null instead of blocking.
                    os.writeBytes("exit\n");
                    os.flush();
                    // Only stdout is collected; anything the commands write to stderr is not
                    // returned.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));

                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.add(line);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        os.close();
                    } catch (Exception closeException) {
                        closeException.printStackTrace();
                    }

                    if (process != null) {
                        // destroy() ends the shell if it is still running, for example after an
                        // exception part-way through reading.
                        process.destroy();
                    }

                }

                return result;
            } else {
                return result;
            }
        }
    }

    public static Map mapProcessNamesToPids(List<String> processList) {
        PatchProxyResult localPatchProxyResult = PatchProxy.proxy(new Object[]{processList}, null, changeQuickRedirect, true, "do(List)", new Class[]{List.class}, Map.class);
        if (localPatchProxyResult.isSupported) {
            return (Map) localPatchProxyResult.result;
        } else {
            Map processNamesToPids = new HashMap();
            File procDirectory = new File("/proc");
            if (!procDirectory.exists()) {
                return processNamesToPids;
            } else {
                String[] procDirectoryContents = procDirectory.list();
                if (procDirectoryContents == null) {
                    return processNamesToPids;
                } else {
                    Map<Integer, File> statusFiles = new HashMap();

                    for (String procDirectorySub : procDirectoryContents) {
                        // Only numeric entries of /proc are per-process directories; names such as
                        // "self" or "meminfo" fail this pattern.
                        if (procDirectorySub.matches("^[-\\+]?[\\d]*$")) {
                            File statusFile = new File("/proc/" + procDirectorySub + "/status");
                            if (statusFile.exists()) {
                                statusFiles.put(Integer.parseInt(procDirectorySub), statusFile);
                            }
                        }
                    }

                    for (Map.Entry<Integer, File> statusFileEntry : statusFiles.entrySet()) {
                        File statusFile = statusFileEntry.getValue();

                        // Each status file is read in its own try, so a process that exits during
                        // the scan only drops that one pid.
                        try (BufferedReader reader = new BufferedReader(new FileReader(statusFile))) {

                            // Skip ahead to the "Name:" line of the status file
                            String line;
                            while ((line = reader.readLine()) != null && !line.startsWith("Name:\t")) {
                            }

                            if (line == null) {
                                // A file with no Name line becomes "", which the check below
                                // skips.
                                line = "";
                            }

                            if (!TextUtils.isEmpty(line)) {
                                String processName = line.replaceFirst("Name:\t", "");
                                if (TextUtils.isEmpty(processName)) {
                                    continue;
                                }

                                // Each pid is matched to at most one requested name. If several
                                // pids carry the same name, the pid handled later in HashMap
                                // iteration order overwrites the earlier one.
                                for (String rp : processList) {
                                    // The kernel keeps only the last 15 characters of a process name
                                    String name = rp;
                                    if (rp.length() > 15) {
                                        // Example: "com.example.app:push" has 20 characters and is
                                        // compared as its last 15, "xample.app:push".
                                        name = rp.substring(rp.length() - 15, rp.length());
                                    }

                                    if (name.equals(processName)) {
                                        processNamesToPids.put(rp, statusFileEntry.getKey());
                                        break;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    return processNamesToPids;
                }
            }
        }
    }

    /**
     * Parsed view of one ps output row, split on whitespace, with fields filled from fixed column
     * positions. A row that is too short or has non-numeric numeric columns throws, and
     * getProcessList catches that.
     */
    public static class ProcessInfo {

        public final String name;

        public final int pid;
        public final int ppid;
        public final long vsize;
        public final long rss;
        public final int schedPolicy;
        public final int priority;
        public final int niceValue;
        public final int threadCount;
        public final int oomScore;
        public final long userTime;
        public final long systemTime;
        public final String wchan;
        public final String pc;
        public final String state;
        public final String flags;
        public final String schedulerState;
        public final int uid;

        private ProcessInfo(String line) {
            String[] attrs = line.split("\\s+");
            this.name = attrs[0];
            // The first column is treated as a user name and turned into a uid with
            // Process.getUidForName.
            this.uid = android.os.Process.getUidForName(this.name);
            this.pid = Integer.parseInt(attrs[1]);
            this.ppid = Integer.parseInt(attrs[2]);
            // Memory columns are scaled by 1024, so 2048 is stored as 2097152. The 1024L makes the
            // product long, which avoids int overflow.
            this.vsize = Integer.parseInt(attrs[3]) * 1024L;
            this.rss = Integer.parseInt(attrs[4]) * 1024L;
            this.schedPolicy = Integer.parseInt(attrs[5]);
            this.priority = Integer.parseInt(attrs[6]);
            this.niceValue = Integer.parseInt(attrs[7]);
            this.threadCount = Integer.parseInt(attrs[8]);
            this.oomScore = Integer.parseInt(attrs[9]);
            // A line of 16 columns has no wchan column
            if (attrs.length == 16) {
                this.wchan = "";
                this.pc = attrs[10];
                this.state = attrs[11];
                this.flags = attrs[12];
                this.schedulerState = attrs[13];
                // Example: the token "u:12," splits on ":" to "12,", loses the comma to give 12,
                // and is stored as 12000.
                this.userTime = Integer.parseInt(attrs[14].split(":")[1].replace(",", "")) * 1000L;
                // The last token ends with ")" instead of ",", so that character is stripped
                // before parsing.
                this.systemTime = Integer.parseInt(attrs[15].split(":")[1].replace(")", "")) * 1000L;
            } else {
                this.wchan = attrs[10];
                this.pc = attrs[11];
                this.state = attrs[12];
                this.flags = attrs[13];
                this.schedulerState = attrs[14];
                this.userTime = Integer.parseInt(attrs[15].split(":")[1].replace(",", "")) * 1000L;
                this.systemTime = Integer.parseInt(attrs[16].split(":")[1].replace(")", "")) * 1000L;
            }

        }
    }
}
