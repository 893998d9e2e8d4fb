/*
 * Runs three checks in order and stops at the first that signals root: a decoded marker in
 * Build.TAGS, existence of any of ten decoded file paths, then whether a decoded two-part command
 * prints at least one line.
 */
package app.util;

import android.os.Build;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

/**
 * Checks whether the device appears to be rooted: by the build tags, by
 * the presence of known files and by the output of a shell command.
 */
public class RootChecker {

    public static boolean isDeviceRooted() {
        if (Build.TAGS != null
                && Build.TAGS.contains(strings.StringDecoder.decode(new byte[] {}, ""))) {
            return true;
        }

        // If probing a path throws, the remaining paths are skipped and control falls through to
        // the command check.
        String[] paths = {
                strings.StringDecoder.decode(new byte[] {}, ""),
                strings.StringDecoder.decode(new byte[] {}, ""),
                strings.StringDecoder.decode(new byte[] {}, ""),
                strings.StringDecoder.decode(new byte[] {}, ""),
                strings.StringDecoder.decode(new byte[] {}, ""),
                strings.StringDecoder.decode(new byte[] {}, ""),
                strings.StringDecoder.decode(new byte[] {}, ""),
                strings.StringDecoder.decode(new byte[] {}, ""),
                strings.StringDecoder.decode(new byte[] {}, ""),
                strings.StringDecoder.decode(new byte[] {}, ""),
        };
        // 检查文件是否存在
        try {
            for (String path : paths) {
                if (new File(path).exists())
                    return true;
            }
        } catch (Exception x) {
            x.printStackTrace();
        }

        // 能够执行命令
        ArrayList<String> outputLines = execAndReadLines(new String[] {
                strings.StringDecoder.decode(new byte[] {}, ""),
                strings.StringDecoder.decode(new byte[] {}, "") });
        // Null means the command could not be started, which counts as not rooted; any output line
        // counts as rooted, empty output as not.
        if (outputLines == null)
            return false;
        if (outputLines.size() > 0) {
            return true;
        }

        return false;
    }

    /**
     * Collects stdout lines until end of stream; returns null only when exec fails, and destroys
     * the process after reading even if reading throws, keeping the lines gathered so far.
     */
    private static ArrayList<String> execAndReadLines(String[] commands) {
        ArrayList<String> lines = new ArrayList<String>();
        Process p = null;
        try {
            p = Runtime.getRuntime().exec(commands);
        } catch (Exception e) {
            return null;
        }

        new BufferedWriter(new OutputStreamWriter(p.getOutputStream()));
        BufferedReader br = new BufferedReader(new InputStreamReader(
                p.getInputStream()));
        try {
            String tempStr;
            while ((tempStr = br.readLine()) != null) {
                lines.add(tempStr);
            }

        } catch (Exception x) {
            x.printStackTrace();
        } finally {
            p.destroy();
        }

        return lines;
    }
}
