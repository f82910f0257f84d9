/*
 * Lists running apps, shows memory use and runs kill passes through a KillPanel. scheduleRefresh
 * starts a repeating MSG_TICK on the UI handler. Each tick asks a background HandlerThread to
 * check memory, and the worker refreshes the process list once 45 s have passed since the last
 * kill, then posts MSG_MEMORY_CHECK back. The UI side then reloads the list and memory readout,
 * and may start an automatic kill. The last kill time and a kill-pending flag in Prefs limit how
 * often the list reloads, while memoryLock and the activity's own lock guard state shared with the
 * worker and the animation thread.
 */
package com.fennero.taskkiller;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.agrawalsuneet.dotsloader.loaders.LightsLoader;
import com.enlightment.admoblib.AdSizeHelper;
import com.enlightment.common.LanguageActivity;
import com.enlightment.common.commonutils.CommonUtilities;
import com.enlightment.common.customdialog.ConfirmationDialogFragment;
import com.enlightment.common.customdialog.DialogListener;
import com.enlightment.common.materialdlg.MaterialDialogHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.ArrayList;

import kotlin.Unit;

public class MainActivity
        extends LanguageActivity
        implements View.OnClickListener, DialogListener {

    /**
     * MSG_MEMORY_CHECK is sent to the worker to ask for a check and sent back to the UI handler
     * with the result; MSG_TICK only drives the UI timer.
     */
    private static final int MSG_MEMORY_CHECK = 0;
    private static final int MSG_TICK = 1;

    /**
     * Action ids for confirmation dialog callbacks; onPositiveClick ignores DIALOG_ACTION_CANCEL.
     */
    private static final int DIALOG_ACTION_NONE = 0;
    private static final int DIALOG_ACTION_CANCEL = 3;
    private static final long PROGRESS_STEP_MAX_DELAY_MS = 50;

    /**
     * Percent currently shown on the progress bar: the start of the downward animation and the
     * value onKillPanelClosed compares against; written by the UI thread and the animation thread.
     */
    private int lastMemoryPercent = 0;
    /**
     * Set under the activity lock in onDestroy; the animation thread and its posted runnable check
     * it before touching views.
     */
    private boolean animationCancelled = false;

    /**
     * Runs on workerThread; uiHandler runs on the main thread and is nulled in onDestroy under
     * memoryLock.
     */
    Handler workerHandler;
    Handler uiHandler;
    HandlerThread workerThread;
    LightsLoader loadingAnimation;
    private RecyclerView taskList;
    private TaskAdapter taskAdapter;
    private TextView memoryInfoText;
    private ProgressBar memoryProgress;
    FrameLayout killPanelContainer;
    KillPanel killPanel;
    /**
     * Available memory in bytes read just before a kill starts; the freed amount is measured
     * against it in whole MiB.
     */
    private long memoryBeforeKill;
    /**
     * True while waiting for the user to grant usage access; onResume uses it to start the tick
     * loop once the gate passes.
     */
    private boolean permissionPending = false;
    private AdView bannerAdView;
    ViewGroup bannerContainer;
    /**
     * The loaded interstitial, or null while loading, after a failed load or after it was
     * dismissed.
     */
    private InterstitialAd interstitialAd;

    /**
     * True when the activity was recreated from saved state; such a launch skips the usage-access
     * prompt in onCreate and lets onResume start refreshing.
     */
    boolean restoredFromState = false;

    /**
     * Guards uiHandler so the worker's post of MSG_MEMORY_CHECK cannot race onDestroy nulling it.
     */
    Object memoryLock = new Object();

    public static final String APP_AD_UNIT_ID = "YOUR_AD_UNIT_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState == null)
            restoredFromState = false;
        else
            restoredFromState = true;
        setContentView(R.layout.activity_main);

        // Clearing the pending flag lets the first memory check after launch reload the list
        // instead of skipping it.
        Prefs.setKillPending(this, false);
        bindViews();
        setupTaskList();
        postBannerLoad();
        MemoryUtils.refresh(this);
        // Fills the readout at once without animation, which also sets lastMemoryPercent as the
        // baseline for later animations.
        updateMemoryInfo(false);
        permissionPending = false;
        workerThread = new HandlerThread("handlerThread");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {
                boolean done = false;
                // The whole check is skipped while a kill pass runs; no reply is posted and a
                // later tick asks again.
                if(RunningProcesses.killing.get()) {
                    return;
                }
                // The process list is refreshed only once more than 45 s have passed since the
                // last kill; a kill at t=0 makes every check before t=45 s skip this step.
                if(hasBeenIdle()) {
                    done = RunningProcesses.refreshProcessList(MainActivity.this);
                }
                // Process and memory data are recomputed, and the pending flag is cleared so the
                // UI reloads the list, when the refresh reports done or the auto-kill interval has
                // passed.
                if(done || isAutoKillIntervalElapsed()) {
                    MemoryUtils.updateProcesses(MainActivity.this);
                    MemoryUtils.refresh(MainActivity.this);
                    Prefs.setKillPending(MainActivity.this, false);
                }
                // onDestroy nulls uiHandler under this same lock, so the reply cannot reach a
                // handler that was torn down.
                synchronized (memoryLock) {
                    if(uiHandler != null) {
                        uiHandler.sendEmptyMessage(MSG_MEMORY_CHECK);
                    }
                }
            }
        };
        uiHandler = new UiMessageHandler();
        // When usage access is required and the ignored-packages set is empty on a fresh launch,
        // the prompt is shown and the tick loop waits for onResume; otherwise the loop starts now.
        if(CommonUtilities.isUsageAccessRequired()) {
            if(Prefs.getIgnoredPackages(this).isEmpty() && !restoredFromState) {
                permissionPending = true;
                showUsageAccessPrompt();
                loadingAnimation.setVisibility(View.INVISIBLE);
            }
            else {
                scheduleRefresh();
            }
        }
        else {
            scheduleRefresh();
        }
        loadInterstitialAd();
    }

    private void postBannerLoad() {
        bannerContainer = findViewById(R.id.bannerContainer);
        // Posted to the container's queue so the ad size helper gets the container only after it
        // is attached.
        bannerContainer.post(() -> onBannerContainerReady());
    }

    private void onBannerContainerReady() {
        loadBannerAd();
    }

    private void loadInterstitialAd() {
        // Null until the new ad loads, so onResultShown skips showing.
        interstitialAd = null;

        AdRequest adRequest = new AdRequest.Builder().build();
        // On a registered test device a toast says so.
        if(adRequest.isTestDevice(this)) {
            Toast.makeText(this, "test", Toast.LENGTH_LONG).show();
        }

        InterstitialAd.load(this, "YOUR_INTERSTITIAL_AD_UNIT_ID", adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd loadedAd) {
                super.onAdLoaded(loadedAd);
                interstitialAd = loadedAd;
                // Dropping the reference on dismissal keeps the same ad from being shown twice; no
                // replacement is loaded here.
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        interstitialAd = null;
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                interstitialAd = null;
            }
        });
    }

    /**
     * Returns Unit because the dialog helper takes a Kotlin function as its positive-button
     * callback; any failure to open the usage-access settings screen is swallowed.
     */
    private Unit openUsageAccessSettings(MaterialDialog dialog) {
        try {
            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            startActivity(intent);
        } catch (Throwable e) {
        }
        return Unit.INSTANCE;
    }

    /**
     * A new AdView is built on each call and any earlier view in the container is removed first.
     */
    private void loadBannerAd() {
        bannerAdView = new AdView(this);
        bannerAdView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        bannerContainer.removeAllViews();
        bannerContainer.addView(bannerAdView);
        AdSize adSize = AdSizeHelper.getAdaptiveBannerSize(this, bannerContainer);
        bannerAdView.setAdSize(adSize);
        AdRequest adReq = new AdRequest.Builder().build();
        bannerAdView.loadAd(adReq);
        // Reserves the banner's height before the ad arrives, so the layout does not jump when it
        // loads.
        bannerContainer.setMinimumHeight(adSize.getHeightInPixels(this));
    }

    /**
     * Updates the readout off the UI thread and, when usage dropped, steps the progress bar down
     * one percent at a time. Only one runs at a time: updateMemoryInfo starts it only while
     * animationThread is null, and the thread clears that field on exit.
     */
    private class MemoryAnimationThread extends Thread {
        @Override
        public void run() {
            int memPercentage = MemoryUtils.getUsedPercent(MainActivity.this);

            // Formatting and posting happen under the activity lock, the same one onDestroy takes
            // to cancel.
            synchronized(MainActivity.this) {
                final String text = String.format(getString(R.string.mem_info_text), memPercentage + "%",
                        "" + MemoryUtils.getUsedMemory(MainActivity.this) / 1048576,
                        "" + Prefs.getTotalMemory(MainActivity.this) / 1048576);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The text view is gone once onDestroy has run.
                        if (animationCancelled) return;
                        SpannableStringBuilder spannable = new SpannableStringBuilder(text);
                        // The span runs from just after the first ':' to just before the first '('
                        // and is colored and drawn at 1.5 times the view's text size; usage of 80
                        // or more keeps the low-memory color, 79 or less switches to the normal
                        // color.
                        final int start = text.indexOf(":");
                        final int end = text.indexOf("(");
                        int color = getResources().getColor(R.color.memory_low_color);
                        if (memPercentage < 80)
                            color = getResources().getColor(R.color.memory_normal_color);
                        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
                        spannable.setSpan(foregroundColorSpan, start+1, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan((int)(memoryInfoText.getTextSize() * 1.5f));
                        spannable.setSpan(absoluteSizeSpan, start + 1, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        memoryInfoText.setText(spannable);
                    }
                });
            }

            // Only a drop in usage is animated; a rise or no change is set directly.
            if(lastMemoryPercent > memPercentage) {
                // animate the progress bar down from the last value to the current one
                long lastTick = System.currentTimeMillis();
                // One step per percent, e.g. 85 down to 60 is 26 steps of at most 50 ms each, the
                // last one showing 60.
                int i = lastMemoryPercent;
                while(i >= memPercentage) {
                    // Each step holds the activity lock while it sets and sleeps, so onDestroy
                    // waits at most one step before nulling memoryProgress, and the loop stops at
                    // its next check.
                    synchronized(MainActivity.this) {
                        if(MainActivity.this.animationCancelled) {
                            break;
                        }
                        memoryProgress.setProgress(i);
                        long now = System.currentTimeMillis();
                        // The step sleeps the rest of the 50 ms budget; a negative or oversize
                        // result, as after a clock jump, falls back to the full 50 ms.
                        long sleepTime = PROGRESS_STEP_MAX_DELAY_MS - (now - lastTick);
                        if(sleepTime < 0 || sleepTime > PROGRESS_STEP_MAX_DELAY_MS)
                            sleepTime = PROGRESS_STEP_MAX_DELAY_MS;
                        try {
                            Thread.sleep(sleepTime);
                        } catch (Exception e) {
                        }
                        lastTick = now;
                    }
                    --i;
                }
            }
            else {
                synchronized(MainActivity.this) {
                    if(!MainActivity.this.animationCancelled) memoryProgress.setProgress(memPercentage);
                }
            }
            // Records the new baseline and frees the slot so the next animated update can start a
            // thread.
            lastMemoryPercent = memPercentage;
            animationThread = null;
        }
    }

    /**
     * Read and set on the UI thread in updateMemoryInfo, cleared by the thread itself and by
     * onDestroy.
     */
    MemoryAnimationThread animationThread = null;

    /**
     * animation=true hands the work to a MemoryAnimationThread, while false draws text and
     * progress immediately; nothing happens until a total memory value has been stored.
     */
    private void updateMemoryInfo(boolean animation) {
        if(Prefs.getTotalMemory(this) == 0) {
            return;
        }
        if(animation) {
            if(animationThread == null) {
                animationThread = new MemoryAnimationThread();
                animationThread.start();
            }
        }
        else {
            int memPercentage = MemoryUtils.getUsedPercent(this);
            // Byte counts are divided by 1048576 to show whole MiB, e.g. 3,221,225,472 total bytes
            // shows as 3072.
            final String text = String.format(getString(R.string.mem_info_text), memPercentage + "%",
                    "" + MemoryUtils.getUsedMemory(MainActivity.this) / 1048576,
                    "" + Prefs.getTotalMemory(MainActivity.this) / 1048576);
            // Same span styling as the animation thread's runnable.
            SpannableStringBuilder spannable = new SpannableStringBuilder(text);
            final int start = text.indexOf(":");
            final int end = text.indexOf("(");
            int color = getResources().getColor(R.color.memory_low_color);
            if(memPercentage < 80)
                color = getResources().getColor(R.color.memory_normal_color);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
            spannable.setSpan(foregroundColorSpan, start+1, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan((int)(memoryInfoText.getTextSize() * 1.5f));
            spannable.setSpan(absoluteSizeSpan, start+1, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            memoryInfoText.setText(spannable);
            memoryProgress.setProgress(memPercentage);
            lastMemoryPercent = memPercentage;
        }
    }

    /**
     * Sorts the adapter, then shows a full-size KillPanel over the list and starts killing its
     * apps; with no adapter or an empty list nothing is shown.
     */
    private void showKillPanel() {
        if (taskAdapter == null) {
            return;
        }

        ArrayList<AppEntry> apps = taskAdapter.getAppList();
        taskAdapter.sort();
        if (apps != null && apps.size() > 0) {
            killPanel = KillPanel.create(this, apps, new KillPanel.KillListener() {

                @Override
                public void onAppKilled(AppEntry app) {
                    // The adapter is null once onDestroy has run.
                    if (taskAdapter == null) return;
                    taskAdapter.removeItem(app);
                    EventLog.log("remove from main, left:" + taskAdapter.getItemCount());
                    // Stamping the time on each kill keeps hasBeenIdle false, so the worker does
                    // not refresh the list during the pass.
                    Prefs.setLastKillTime(MainActivity.this, System.currentTimeMillis());
                }

                @Override
                public void onKillFinished() {
                    if (taskAdapter == null) {
                        return;
                    }
                    taskAdapter.notifyDataSetChanged();
                    // The image cache clear and gc run before memory is re-read, so the reading is
                    // taken after them.
                    com.bumptech.glide.Glide.get(MainActivity.this).clearMemory();
                    System.gc();
                    MemoryUtils.refresh(MainActivity.this);
                    long memNow = MemoryUtils.getAvailableMemory();
                    // Whole-MiB difference, e.g. 1,258,291,200 bytes before and 1,520,435,200
                    // after give 1200 and 1450, so 250.
                    long freed = memNow / 1048576 - memoryBeforeKill / 1048576;
                    if (killPanel != null) {
                        killPanel.showResult(freed);
                    }
                }

                @Override
                public void onResultShown() {
                    // Shows the interstitial only when one has loaded and has not yet been
                    // dismissed.
                    if(interstitialAd != null)
                        interstitialAd.show(MainActivity.this);
                }
            });
            killPanelContainer.removeAllViews();
            FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            killPanelContainer.addView(killPanel.getPanelView(), param);
            // The baseline is read after a fresh refresh and before startKill, so no kill precedes
            // it.
            MemoryUtils.refresh(this);
            memoryBeforeKill = MemoryUtils.getAvailableMemory();
            killPanel.startKill();
        }
    }

    /**
     * Runs when the back key removes a panel whose pass has ended. It stamps the kill time,
     * restarting the 45 s idle window, and animates the readout only when memory was freed and the
     * used percentage did not rise, e.g. 250 MiB freed with usage going from 85 to 70.
     */
    private void onKillPanelClosed() {
        Prefs.setLastKillTime(this, System.currentTimeMillis());
        if(taskAdapter == null) return;

        long memNow = MemoryUtils.getAvailableMemory();
        long freed = memNow / 1048576 - memoryBeforeKill / 1048576;
        int percentNow = MemoryUtils.getUsedPercent(this);
        if(freed > 0 && lastMemoryPercent >= percentNow) {
            updateMemoryInfo(true);
        }

        taskAdapter.notifyDataSetChanged();
        updateEmptyState();
    }

    private void createHomeShortcut() {
        // Legacy launcher install-shortcut broadcast for a home-screen icon that launches this
        // activity; duplicate=false asks the launcher not to add a second copy.
        Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

        String title = getString(R.string.task_killer_app_name);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
        intent.putExtra("duplicate", false);

        ComponentName comp = new ComponentName(this.getPackageName(), MainActivity.class.getName());

        Intent resultIntent = new Intent(Intent.ACTION_MAIN);
        resultIntent.setComponent(comp);
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, resultIntent);

        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(this, R.mipmap.task_killer_logo);
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);

        sendBroadcast(intent);
    }

    private void setupTaskList() {
        // The adapter starts with no list; loadItems fills it on the first memory check that
        // passes the idle and pending gates.
        taskAdapter = new TaskAdapter(this, null);
        taskList.setAdapter(taskAdapter);
    }

    private void bindViews() {
        loadingAnimation = findViewById(R.id.anim_loader);
        taskList = findViewById(R.id.main_task_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        taskList.setLayoutManager(layoutManager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, RecyclerView.VERTICAL);
        taskList.addItemDecoration(itemDecoration);
        memoryInfoText = findViewById(R.id.memory_info);
        memoryProgress = findViewById(R.id.memory_progress);
        // Both buttons go to onClick, which switches on the view id.
        findViewById(R.id.kill_button).setOnClickListener(this);
        killPanelContainer = findViewById(R.id.kill_panel_parent);
        findViewById(R.id.settings_btn).setOnClickListener(this);
    }


    private void refreshPermissionState() {
    }

    @Override
    public void onPositiveClick(int actionId, View view) {
        // Cancel actions end here; of the rest, only the rate action does anything.
        if(DIALOG_ACTION_CANCEL == actionId)
            return;
        // rate dialog
        if(CommonUtilities.RATE_DIALOG_ACTION == actionId) {
            Prefs.setRatePrompted(this, false);
            CommonUtilities.rateApp(this);
        }
    }

    @Override
    public void onNegativeClick(int actionId, View view) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == RESULT_OK) {
            refreshPermissionState();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.kill_button:
                // Same gate as onCreate: while usage access is required and the ignored-packages
                // set is empty, the click only shows the prompt and marks it pending.
                if(CommonUtilities.isUsageAccessRequired() && Prefs.getIgnoredPackages(this).isEmpty()) {
                    permissionPending = true;
                    showUsageAccessPrompt();
                    return;
                }
                // Every tenth click, e.g. the 10th and 20th, shows the rate dialog instead of the
                // kill panel when Prefs still allows the prompt, so that click starts no kill.
                int clickCount = Prefs.getClickCount(this) + 1;
                Prefs.setClickCount(this, clickCount);
                if(clickCount % 10 == 0 && Prefs.shouldShowRatePrompt(this)) {
                    CommonUtilities.showRateDialog(this, new CommonUtilities.RateListener() {
                        @Override
                        public void onRated() {
                            Prefs.setRatePrompted(MainActivity.this, false);
                        }

                        @Override
                        public void onDismissed() {

                        }
                    });
                }
                else {
                    showKillPanel();
                }
                break;
            case R.id.settings_btn:
                startActivity(new Intent(this, OptionsActivity.class));
                break;
        }
    }

    /**
     * INVISIBLE keeps the message's layout space while hidden.
     */
    void updateEmptyState() {
        if(taskAdapter.getItemCount() == 0)
            findViewById(R.id.device_good_text).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.device_good_text).setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onDestroy() {
        if(taskAdapter != null) {
            taskAdapter.clear();
            taskAdapter = null;
        }
        taskList = null;
        memoryInfoText = null;
        // Same lock as the animation thread, so it stops at its next check without touching the
        // nulled progress bar.
        synchronized (this) {
            memoryProgress = null;
            animationCancelled = true;
            animationThread = null;
        }

        if(bannerAdView != null) {
            bannerAdView.destroy();
            bannerAdView = null;
        }
        interstitialAd = null;

        super.onDestroy();

        // A panel whose pass is still running is released; an idle one is left alone.
        if (killPanel != null) {
            if (RunningProcesses.killing.get()) {
                killPanel.release();
                killPanel = null;
            }
        }
        // The worker's looper stops, and uiHandler is then detached under memoryLock so any late
        // worker reply finds null and is dropped.
        workerThread.quitSafely();
        workerHandler.removeMessages(MSG_MEMORY_CHECK);
        synchronized(memoryLock) {
            uiHandler.removeMessages(MSG_TICK);
            uiHandler.removeMessages(MSG_MEMORY_CHECK);
            uiHandler = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (killPanel != null) {
                // An idle panel is removed and the closed handling runs; while killing, the panel
                // is released and closed instead and killPanel stays set.
                if(!RunningProcesses.killing.get()) {
                    killPanelContainer.removeAllViews();
                    killPanel = null;
                    onKillPanelClosed();
                }
                else {
                    killPanel.release();
                    killPanel.close();
                }
                return true;
            }
            else {
                finish();
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onPause() {
        // Banner ad pauses and resumes with the activity.
        if(bannerAdView != null)
            bannerAdView.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        refreshPermissionState();
        if(bannerAdView != null)
            bannerAdView.resume();
        super.onResume();
        if(CommonUtilities.isUsageAccessRequired()) {
            // After the usage-access prompt, the tick loop starts here once the ignored-packages
            // set is non-empty or the activity was restored; clearing permissionPending makes this
            // happen once.
            if((!Prefs.getIgnoredPackages(this).isEmpty() || restoredFromState) && permissionPending) {
                permissionPending = false;
                scheduleRefresh();
            }
        }
        else permissionPending = false;
    }

    /**
     * Asks for confirmation before sending the home-shortcut broadcast; only the positive button
     * acts.
     */
    public void showShortcutDialog() {
        final String text = getResources().getString(R.string.prompt_shortcut);
        ConfirmationDialogFragment.newInstance(DIALOG_ACTION_NONE, new DialogListener() {
            @Override
            public void onPositiveClick(int i, View v) {
                createHomeShortcut();
            }

            @Override
            public void onNegativeClick(int i, View v) {

            }
        }, text, R.string.common_dialog_ok, R.string.common_dialog_cancel).show(getSupportFragmentManager(), "shortcut_prompt_dialog");
    }

    /**
     * Removing any pending tick first keeps a single tick chain when this runs from both onCreate
     * and onResume; the first tick fires after 1 s and the loader stays visible until a memory
     * check hides it.
     */
    void scheduleRefresh() {
        if(uiHandler != null) {
            uiHandler.removeMessages(MSG_TICK);
            uiHandler.sendEmptyMessageDelayed(MSG_TICK, 1000);
            loadingAnimation.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True once more than 45,000 ms have passed since the stored last kill time, e.g. a kill at
     * 100,000 and now 145,001.
     */
    boolean hasBeenIdle() {
        long nowTime = System.currentTimeMillis();
        long lastKillTime = Prefs.getLastKillTime(this);
        if((nowTime - lastKillTime) > 45 * 1000) {
            return true;
        }
        else {
            //guard against system wrong time
            if(nowTime < lastKillTime) {
                // E.g. stored 200,000 but clock now 150,000: the stored time becomes 150,000, so
                // idle comes after 195,000 instead of 245,000.
                Prefs.setLastKillTime(this, nowTime);
            }
        }
        return false;
    }

    /**
     * The timeout is in minutes, with 0 meaning off; e.g. 5 needs more than 300,000 ms since the
     * last kill.
     */
    boolean isAutoKillIntervalElapsed() {
        if(Prefs.getAutoKillTimeout(this) == 0) return false;
        long nowTime = System.currentTimeMillis();
        long lastKillTime = Prefs.getLastKillTime(this);
        if((nowTime - lastKillTime) > Prefs.getAutoKillTimeout(this) * 60 * 1000) {
            return true;
        }
        return false;
    }

    void showUsageAccessPrompt() {
        // The hint's three format arguments are the OK label, the app name and the usage-access
        // label; only the positive button has an action.
        String text = this.getResources().getString(R.string.permit_app_usage_hint
                , this.getResources().getString(R.string.common_dialog_ok)
                , this.getResources().getString(R.string.task_killer_app_name)
                , this.getResources().getString(R.string.permit_usage_access));
        MaterialDialogHelper.showDialog(this, MaterialDialogHelper.AnimationMode.AnimON, text,
                R.mipmap.task_killer_logo,
                R.string.task_killer_app_name,
                R.string.common_dialog_ok,
                R.string.common_dialog_cancel,
                this::openUsageAccessSettings,
                null);
    }

    /**
     * Built with the no-argument Handler constructor in onCreate, so it runs on the main thread's
     * looper.
     */
    class UiMessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_MEMORY_CHECK:
                    // Any reply hides the loader; an open panel stops the rest so a running pass
                    // is not disturbed.
                    loadingAnimation.setVisibility(View.INVISIBLE);
                    if (killPanel != null) {
                        return;
                    }
                    // Before 45 s idle, or while a loaded list waits for the worker to clear the
                    // flag, only the empty state is refreshed.
                    if (!hasBeenIdle() || Prefs.isKillPending(MainActivity.this)) {
                        updateEmptyState();
                        break;
                    }
                    updateMemoryInfo(false);
                    taskAdapter.loadItems();
                    // Marking pending stops later checks from reloading the list until the worker
                    // clears the flag.
                    Prefs.setKillPending(MainActivity.this, true);
                    updateEmptyState();
                    if(isAutoKillIntervalElapsed() && killPanel == null)
                        showKillPanel();

                    break;
                case MSG_TICK:
                    // An open panel keeps pushing the last kill time forward, so idle checks stay
                    // false until 45 s after it closes.
                    if(killPanel != null) {
                        Prefs.setLastKillTime(MainActivity.this, System.currentTimeMillis());
                    }
                    else workerHandler.sendEmptyMessage(MSG_MEMORY_CHECK);

                    // Ticks repeat every 5 s until onDestroy removes them.
                    uiHandler.sendEmptyMessageDelayed(MSG_TICK, 5000);
                    break;
            }
        }
    }
}
