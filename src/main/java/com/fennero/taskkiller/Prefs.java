/*
 * Reads and writes every saved setting of the app through one private SharedPreferences file
 * reached from the application context. Each getter supplies its own default when the key is
 * absent. Every setter saves with apply, which updates memory at once and writes the file in the
 * background. The ignored-package set is the only value changed by read-modify-write, so its get,
 * add and remove methods share the class lock.
 */
package com.fennero.taskkiller;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;
import java.util.TreeSet;

/**
 * The app's settings, kept in one SharedPreferences file.
 */
public class Prefs {
    private static final String FILE = "task_killer_prefs";
    private static final String KEY_IGNORED = "ignored_packages";
    private static final String KEY_AUTO_KILL = "auto_kill_minutes";
    private static final String KEY_KILL_PENDING = "kill_pending";
    private static final String KEY_LAST_KILL = "last_kill_time";
    private static final String KEY_TOTAL_MEMORY = "total_memory";
    private static final String KEY_CLICK_COUNT = "click_count";
    private static final String KEY_RATE_PROMPT = "rate_prompt";

    /**
     * Going through the application context means any caller's context, activity or service,
     * reaches the same file.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /** A sorted copy of the ignored package names. */
    public static synchronized Set<String> getIgnoredPackages(Context context) {
        // The set returned by getStringSet must not be modified, so it is copied; the copy also
        // gives an empty set when nothing is stored.
        return new TreeSet<>(prefs(context).getStringSet(KEY_IGNORED, new TreeSet<>()));
    }

    public static boolean isIgnored(Context context, String pkg) {
        return getIgnoredPackages(context).contains(pkg);
    }

    public static synchronized void addIgnoredPackage(Context context, String pkg) {
        Set<String> ignored = getIgnoredPackages(context);
        // add returns false for a duplicate, and then nothing is written.
        if (ignored.add(pkg)) prefs(context).edit().putStringSet(KEY_IGNORED, ignored).apply();
    }

    public static synchronized void removeIgnoredPackage(Context context, String pkg) {
        Set<String> ignored = getIgnoredPackages(context);
        // Removing a name that is not stored writes nothing.
        if (ignored.remove(pkg)) prefs(context).edit().putStringSet(KEY_IGNORED, ignored).apply();
    }

    public static boolean isProtectedPackage(Context context, String pkg) {
        // The context is not used; protection depends only on the keys of
        // AppEntry.protectedPackages.
        return AppEntry.protectedPackages.containsKey(pkg);
    }

    /** Minutes between automatic kills; 0 turns auto kill off. */
    public static int getAutoKillTimeout(Context context) {
        return prefs(context).getInt(KEY_AUTO_KILL, 0);
    }

    public static void setAutoKillTimeout(Context context, int minutes) {
        prefs(context).edit().putInt(KEY_AUTO_KILL, minutes).apply();
    }

    public static boolean isKillPending(Context context) {
        return prefs(context).getBoolean(KEY_KILL_PENDING, false);
    }

    public static void setKillPending(Context context, boolean pending) {
        prefs(context).edit().putBoolean(KEY_KILL_PENDING, pending).apply();
    }

    public static long getLastKillTime(Context context) {
        return prefs(context).getLong(KEY_LAST_KILL, 0);
    }

    public static void setLastKillTime(Context context, long time) {
        prefs(context).edit().putLong(KEY_LAST_KILL, time).apply();
    }

    /** Total memory in bytes, 0 until it has been read. */
    public static long getTotalMemory(Context context) {
        return prefs(context).getLong(KEY_TOTAL_MEMORY, 0);
    }

    public static void setTotalMemory(Context context, long bytes) {
        prefs(context).edit().putLong(KEY_TOTAL_MEMORY, bytes).apply();
    }

    public static int getClickCount(Context context) {
        return prefs(context).getInt(KEY_CLICK_COUNT, 0);
    }

    public static void setClickCount(Context context, int count) {
        prefs(context).edit().putInt(KEY_CLICK_COUNT, count).apply();
    }

    public static boolean shouldShowRatePrompt(Context context) {
        return prefs(context).getBoolean(KEY_RATE_PROMPT, true);
    }

    /** false stops further rate prompts. */
    public static void setRatePrompted(Context context, boolean showAgain) {
        prefs(context).edit().putBoolean(KEY_RATE_PROMPT, showAgain).apply();
    }
}
