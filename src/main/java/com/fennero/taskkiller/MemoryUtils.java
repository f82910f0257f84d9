package com.fennero.taskkiller;

import android.app.ActivityManager;
import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Provides static helpers for querying system memory statistics.
 */
public class MemoryUtils {

    /**
     * Last sampled available system memory in bytes.
     */
    static AtomicLong availableMemory = new AtomicLong(0);

    /**
     * Parses a kilobyte value from a /proc/meminfo line (e.g. "MemTotal     702350 kB").
     * Skips non-digit characters up to the end of the line, reads the decimal digits,
     * and multiplies by 1024.
     */
    public static long parseKilobytes(byte[] text, int offset) {
        /* Skip any non-digit characters (leading whitespace). */
        for(; offset < text.length; offset++) {
            // The scan stops at the end of the line, so a line without digits yields 0.
            if(text[offset] == '\n') break;
            if(text[offset] >= '0' && text[offset] <= '9') {
                int start = offset;
                for(++offset; offset < text.length; offset++) {
                    if(text[offset] < '0' || text[offset] > '9') break;
                }
                // With a high byte of 0, this String constructor maps each byte straight to a
                // char, which is correct for ASCII digits.
                String numStr = new String(text, 0, start, offset - start);
                // Example: "702350 kB" gives 702350 * 1024 = 719206400 bytes. The multiply by
                // 1024L is done in long.
                return (Integer.parseInt(numStr))*1024L;
            }
        }
        return 0;
    }

    /**
     * Returns the percentage of total physical memory that is currently in use.
     * Returns 0 if the total memory has not been loaded yet (value is 0).
     */
    public static int getUsedPercent(Context context) {
        if (Prefs.getTotalMemory(context) == 0) return 0;
        // The product is computed in long. Example: a total of 4294967296 bytes with 1073741824
        // available gives 75.
        return (int)((Prefs.getTotalMemory(context) - availableMemory.get())*100/ Prefs.getTotalMemory(context));
    }

    /**
     * Returns the amount of physical memory currently in use, in bytes.
     * Returns 0 if total memory has not been loaded.
     */
    public static long getUsedMemory(Context context) {
        if (Prefs.getTotalMemory(context) == 0) return 0;
        return (Prefs.getTotalMemory(context) - availableMemory.get());
    }

    /**
     * Checks if a given string matches the bytes at the given offset within a byte array.
     * Used for parsing /proc/meminfo looking for lines like "MemTotal".
     */
    public static boolean matchesAt(byte[] text, int offset, String str) {
        int strLen = str.length();
        // Because the test is >=, a match that would end exactly at the last byte of the array is
        // rejected.
        if(offset + strLen >= text.length) return false;
        for(int i = 0; i < strLen; ++i) {
            if(text[offset + i] != str.charAt(i)) return false;
        }
        return true;
    }

    /**
     * Samples the current available memory through the Android ActivityManager
     * and stores it in the shared {@link #availableMemory} variable.
     */
    public static void refreshAvailableMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);
        availableMemory.set(memoryInfo.availMem);
    }

    /**
     * Reads the MemTotal value from /proc/meminfo and persists it in Prefs.
     * Does nothing if a total is already stored.
     * Falls back to 512 MB (536870912 bytes) if the value cannot be read.
     */
    public static void loadTotalMemory(Context context) {
        // The total is read once and then taken from Prefs; the read is repeated only while the
        // stored value is not positive.
        if (Prefs.getTotalMemory(context) > 0) return;
        //Read stats:
        byte[] buffer = new byte[1024];
        try {
            FileInputStream fis = new FileInputStream("/proc/meminfo");
            // Only the first 1024 bytes are read. If read returns -1, the loop is skipped and the
            // 512 MB fallback below is stored.
            int cntRead = fis.read(buffer);
            fis.close();
            for(int i = 0; i < cntRead; ++i) {
                /* Naive string matching: compare buffer bytes against the
                   characters of "MemTotal". */
                if(matchesAt(buffer, i, "MemTotal")) {
                    /* parseKilobytes skips the remaining non-digit characters. */
                    int offset = i + 7;
                    long totalMem = parseKilobytes(buffer, offset);
                    // 512*1024*1024 = 536870912, which fits in int, so the int product does not
                    // overflow.
                    if(totalMem <= 0) totalMem = 512*1024*1024;
                    Prefs.setTotalMemory(context, totalMem);
                    return;
                }
            }
        }
        catch (IOException ioe) {
        }
        Prefs.setTotalMemory(context, 512*1024*1024); //512MB
    }

    /**
     * Loads the total memory once and samples the available memory.
     */
    public static void refresh(Context context) {
        loadTotalMemory(context);
        refreshAvailableMemory(context);
    }

    /**
     * Brings the cached list of running processes up to date.
     */
    public static void updateProcesses(Context context) {
        RunningProcesses.refreshProcessList(context);
    }

    /**
     * Returns the most recently sampled available memory value in bytes.
     */
    public static long getAvailableMemory() {
        return availableMemory.get();
    }
}
