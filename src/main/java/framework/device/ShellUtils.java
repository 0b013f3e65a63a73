package framework.device;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Runs a shell command of the system and hands back what it printed, one entry a line.
 */
public final class ShellUtils {

    private ShellUtils() {
    }

    /**
     * The output lines of the command; empty when it can't be run.
     */
    public static ArrayList<String> execCommand(Context context, String command) {
        ArrayList<String> lines = new ArrayList<>();
        Process process = null;
        BufferedReader reader = null;
        try {
            process = Runtime.getRuntime().exec(command);
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
            process.waitFor();
        } catch (Exception e) {
            // no shell or no permission: nothing read
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception ignored) {
                // already closed
            }
            if (process != null) {
                process.destroy();
            }
        }
        return lines;
    }
}
