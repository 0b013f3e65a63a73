package com.fenvolin.lib.utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

/**
 * Static helpers that run commands through one sh or su process and return its exit code plus
 * optional collected output.
 */
public class Shell {
    public static final String LINE_BREAK = "\n";
    public static final String EXIT_COMMAND = "exit" + LINE_BREAK;

    public static final String SH_BINARY = "sh";
    public static final String SU_BINARY = "su";

    private Shell() {
        throw new AssertionError();
    }

    /**
     * 判断手机是否有root权限
     */
    public static boolean isRootAvailable() {
        // Runs a harmless echo through su without collecting output. An exit code of 0 means su
        // started and let the command run. Any failure, including an exception, leaves -1.
        return execCommand("echo root", true, false).exitCode == 0;
    }

    /**
     * execute shell command and collect its output
     *
     * @param command command
     * @param isRoot  whether command need root permission to be executed;
     *                if true, the current application needs root permission
     * @return CommandResult outputs of the command
     */
    public static CommandResult execCommand(String command, boolean isRoot) {
        return execCommand(new String[]{command}, isRoot, true);
    }

    /**
     * execute commands in one time, waiting for the execution complete
     *
     * @param commands commands
     * @param isRoot   whether commands need root permission to be executed
     * @return CommandResult outputs of the command
     */
    public static CommandResult execCommand(List<String> commands, boolean isRoot) {
        String[] cmds = commands == null ? null : commands.toArray(new String[]{});
        return execCommand(cmds, isRoot, true);
    }

    /**
     * Execute commands in one shell, waiting for the execution complete
     *
     * @param commands  commands
     * @param root      whether commands need root permission to be executed
     * @return CommandResult outputs of the command
     */
    public static CommandResult execCommand(String[] commands, boolean root) {
        return execCommand(commands,root, true);
    }

    /**
     * Execute a shell command
     *
     * @param command         command
     * @param isRoot          whether need to run the command with root
     * @param isNeedResultMsg whether to collect the stdout and stderr of the command
     * @return CommandResult; {@code CommandResult.exitCode=-1} means there may have been an exception or error
     */
    public static CommandResult execCommand(String command, boolean isRoot, boolean isNeedResultMsg) {
        return execCommand(new String[]{command}, isRoot, isNeedResultMsg);
    }

    /**
     * Execute the command
     *
     * @param commands        commands
     * @param isRoot          whether need to run the command with root
     * @param isNeedResultMsg whether to collect the stdout and stderr of the commands
     * @return CommandResult; {@code CommandResult.exitCode=-1} means there may have been an exception or error
     */
    public static CommandResult execCommand(List<String> commands, boolean isRoot, boolean isNeedResultMsg) {
        return execCommand(commands == null ? null : commands.toArray(new String[]{}), isRoot, isNeedResultMsg);
    }

    /**
     * Execute the command
     *
     * @param commands        commands
     * @param isRoot          whether need to run the command with root
     * @param isNeedResultMsg whether to collect the stdout and stderr of the commands
     * @return CommandResult; {@code CommandResult.exitCode=-1} means there may have been an exception or error
     */
    public static CommandResult execCommand(String[] commands, boolean isRoot, boolean isNeedResultMsg) {
        // Stays -1 for null or empty input, or when an exception is thrown before waitFor returns.
        int result = -1;
        if (commands == null || commands.length == 0) {
            return new CommandResult(result, null, null);
        }

        Process process = null;
        BufferedReader infoReader = null;
        BufferedReader errorReader = null;
        DataOutputStream dataOutputStream = null;

        StringBuilder successMsg = null;
        StringBuilder errorMsg = null;
        try {
            // All commands go to a single shell process, so state such as the working directory
            // carries from one command to the next.
            process = Runtime.getRuntime().exec(isRoot ? SU_BINARY : SH_BINARY);
            dataOutputStream = new DataOutputStream(process.getOutputStream());
            for (String command : commands) {
                // Null entries are skipped, so an array of only nulls still runs the shell and
                // just exits.
                if (command == null) {
                    continue;
                }

                // write the encoded bytes; writeBytes would drop the high byte of non-ASCII characters
                dataOutputStream.write(command.getBytes());
                // The line break is ASCII, so writeBytes encodes it correctly.
                dataOutputStream.writeBytes(LINE_BREAK);
                dataOutputStream.flush();
            }
            // Without a final exit the shell keeps reading stdin and waitFor never returns. A bare
            // exit ends the shell with the status of the last command, so that becomes the result.
            dataOutputStream.writeBytes(EXIT_COMMAND);
            dataOutputStream.flush();
            // Both outputs are read before waitFor, stderr on a thread of its own, whether they are
            // kept or not: a shell whose output fills a pipe blocks until it is read.
            final StringBuilder infoText = new StringBuilder();
            final StringBuilder errorText = new StringBuilder();
            infoReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            errorReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            final BufferedReader errorLines = errorReader;
            Thread errorDrain = new Thread(() -> {
                try {
                    String errorLine;
                    while ((errorLine = errorLines.readLine()) != null) {
                        errorText.append(errorLine);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            });
            errorDrain.start();
            String line;
            while ((line = infoReader.readLine()) != null) {
                // readLine strips line breaks, so multi-line output is joined with no
                // separator, e.g. "a\nb" becomes "ab".
                infoText.append(line);
            }
            errorDrain.join();
            result = process.waitFor();
            if (isNeedResultMsg) {
                successMsg = infoText;
                errorMsg = errorText;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (dataOutputStream != null) {
                    dataOutputStream.close();
                }
                if (infoReader != null) {
                    infoReader.close();
                }
                if (errorReader != null) {
                    errorReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Destroy runs after the streams are closed, and on every path, so no shell process
            // outlives the call.
            if (process != null) {
                process.destroy();
            }
        }
        // stdout and stderr are null when output was not requested or an exception came before
        // waitFor returned. Otherwise they are strings, possibly empty.
        return new CommandResult(result, successMsg == null ? null : successMsg.toString(), errorMsg == null ? null
                : errorMsg.toString());
    }

    /**
     * result of command
     * <ul>
     * <li>{@link CommandResult#exitCode} means result of command, if exitCode==-1, means may some exception occurred or some errors
     * <li>{@link CommandResult#stdout} means success message of command result
     * <li>{@link CommandResult#stderr} means error message of command result
     * </ul>
     */
    public static class CommandResult {
        /** result of command **/
        public int exitCode;
        /** success message of command result **/
        public String stdout;
        /** error message of command result **/
        public String stderr;

        public CommandResult(int result) {
            this.exitCode = result;
        }

        public CommandResult(int result, String successMsg, String errorMsg) {
            this.exitCode = result;
            this.stdout = successMsg;
            this.stderr = errorMsg;
        }
    }
}
