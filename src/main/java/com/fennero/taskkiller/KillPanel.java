package com.fennero.taskkiller;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.agrawalsuneet.dotsloader.loaders.LazyLoader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.enlightment.admoblib.NativeAdHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import tyrantgit.explosionfield.ExplosionField;

/**
 * Manages the kill panel.
 * <p>
 * All views (spinner, animated kill list, result text, native ad) live in a
 * single {@code task_kill_panel} layout. Processes are removed from the list in
 * batches with an explosion effect on their icons. Afterwards the result panel
 * slides up and an animated count-up reveals the result value. A native ad is
 * loaded in the background and appears below the result text once available.
 */
public class KillPanel {
    MainActivity activity;
    long killCount = 0;
    RecyclerView killList;
    ProcessListAdapter adapter;
    TextView resultText;
    ViewGroup resultParent;
    LinearLayout adContainer;
    NativeAd nativeAd;
    /**
     * Current kill task; only one runs at a time so we hold a reference.
     */
    KillTask killTask = null;
    KillListener listener;
    LinearLayoutManager layoutManager;
    /**
     * Reusable bitmap + canvas for sampling icon pixels without allocation per icon.
     */
    private Bitmap bitmap;
    private Canvas canvas;
    ViewGroup panelView;
    FrameLayout particleParent;
    ExplosionField explosionField;

    /**
     * Returns the inflated panel layout for embedding into the container.
     */
    public View getPanelView() {
        return panelView;
    }

    /**
     * Callback interface that notifies the caller when individual apps are killed
     * and when the entire kill operation finishes.
     */
    public interface KillListener {
        void onAppKilled(AppEntry app);

        void onKillFinished();

        /**
         * Called after the result panel slides up and the count-up animation finishes.
         */
        void onResultShown();
    }

    /**
     * Adapter for the list of processes being killed.
     * Items are removed from the front in batches while their icons explode.
     */
    public class ProcessListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * List of processes queued to be killed; items are removed from the front as they are exploded.
         */
        List<AppEntry> processes;
        Context context;

        public ProcessListAdapter(Context context, List<AppEntry> list) {
            this.context = context;
            processes = list;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            PackageManager pm = context.getApplicationContext().getPackageManager();
            try {
                Glide.with(context.getApplicationContext())
                        .load(pm.getApplicationInfo(processes.get(position).getPackageName(), 0))
                        .priority(Priority.IMMEDIATE)
                        .into(((ItemHolder) holder).iconView);
            } catch (Exception e) {
                EventLog.log("glide load error:" + e);
                // Clearing the row keeps a recycled row from showing the previous app's icon.
                Glide.with(context.getApplicationContext()).clear(((ItemHolder) holder).iconView);
            }
            ((ItemHolder) holder).nameView.setText(processes.get(position).getAppName());
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.kill_list_item, viewGroup, false);
            return new ItemHolder(v);
        }

        @Override
        public int getItemCount() {
            return processes.size();
        }

        List<AppEntry> getProcesses() {
            return processes;
        }

        /**
         * ViewHolder that caches the icon ImageView and app name TextView for a kill list row.
         */
        class ItemHolder extends RecyclerView.ViewHolder {
            ImageView iconView;
            TextView nameView;

            ItemHolder(View itemView) {
                super(itemView);
                iconView = itemView.findViewById(R.id.icon);
                nameView = itemView.findViewById(R.id.app_name);
            }
        }
    }

    /**
     * @param mainActivity the activity that will host the panel view
     * @param list         list of processes to kill, used directly by the adapter
     * @param listener     callback notified when each app is killed and when the
     *                     entire operation finishes
     */
    public KillPanel(MainActivity mainActivity, List<AppEntry> list, KillListener listener) {
        activity = mainActivity;
        this.listener = listener;
        // One 8x8 bitmap and its canvas are shared by every sampleIconPixels call; release()
        // recycles the bitmap and nulls it, and explodeView and sampleIconPixels check for null
        // before use.
        bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);

        LayoutInflater inflater = LayoutInflater.from(activity);
        panelView = (ViewGroup) inflater.inflate(R.layout.task_kill_panel, null);
        particleParent = panelView.findViewById(R.id.particle_parent);
        // This local shadows the field, which is assigned only at the end of the constructor;
        // release() and explodeView read the field.
        ExplosionField explosionField = new ExplosionField(activity);
        particleParent.addView(explosionField, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ViewGroup loadingParent = panelView.findViewById(R.id.loading_parent);
        killList = panelView.findViewById(R.id.kill_list);
        resultText = panelView.findViewById(R.id.result_text);
        /* Push result text down using a margin derived from screen height. */
        int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        LinearLayout.LayoutParams topParams = (LinearLayout.LayoutParams) resultText.getLayoutParams();
        // For example, a 1920 px tall screen gives a 192 px top margin.
        topParams.topMargin = screenHeight / 10;
        resultText.setLayoutParams(topParams);
        resultParent = panelView.findViewById(R.id.result_parent);
        adContainer = panelView.findViewById(R.id.ad_container);
        resultText.setVisibility(View.GONE);
        adContainer.setVisibility(View.GONE);
        layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        killList.setLayoutManager(layoutManager);
        killList.setItemAnimator(new DefaultItemAnimator() {
            @Override
            public void onAnimationFinished(RecyclerView.ViewHolder viewHolder) {
                killList.postInvalidate();
            }
        });
        killList.getItemAnimator().setRemoveDuration(500);
        adapter = new ProcessListAdapter(activity, list);
        killList.setAdapter(adapter);
        LazyLoader lazyLoader = new LazyLoader(activity, 30, 20,
                ContextCompat.getColor(activity, R.color.loader_selected),
                ContextCompat.getColor(activity, R.color.loader_selected),
                ContextCompat.getColor(activity, R.color.loader_selected));

        // These settings are applied before the loader is added to loadingParent below.
        lazyLoader.setAnimDuration(500);
        lazyLoader.setFirstDelayDuration(100);
        lazyLoader.setSecondDelayDuration(200);
        lazyLoader.setInterpolator(new LinearInterpolator());

        FrameLayout.LayoutParams loadingParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT
        );
        loadingParams.gravity = Gravity.CENTER;
        loadingParent.addView(lazyLoader, loadingParams);
        /* Start loading the native ad in the background so it can be ready by the
           time the result is shown. */
        loadAd();
        this.explosionField = explosionField;
    }

    /** onUpdate callback: applies the current animated integer value to the result TextView. */
    private void updateCountText(ValueAnimator anim) {
        int value = (int)anim.getAnimatedValue();
        // The kill_result format takes the count as a string argument, so the int is concatenated
        // into a String first.
        String text = String.format(activity.getResources().getString(R.string.kill_result), "" + value);
        resultText.setText(text);
    }

    private void loadAd() {
        AdLoader.Builder builder = new AdLoader.Builder(activity, "ca-app-pub-0000000000000000/0000000000");
        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd ad) {
                // Check if the activity is destroyed. If so, destroy the ad and do nothing further.
                if (activity.isDestroyed() || activity.isFinishing() || activity.isChangingConfigurations()) {
                    ad.destroy();
                    return;
                }
                // Only one native ad is held at a time: the previous one is destroyed before being
                // replaced, and release() destroys whichever is held.
                if (nativeAd != null) {
                    nativeAd.destroy();
                }
                nativeAd = ad;
                NativeAdView adView = (NativeAdView) activity.getLayoutInflater()
                        .inflate(R.layout.ad_unified, null);
                NativeAdHelper.populateNativeAdView(ad, adView);
                // Clearing first keeps at most one ad view in the container when another ad
                // arrives.
                adContainer.removeAllViews();
                adContainer.addView(adView);
            }
        });
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(false)
                .build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();
        builder.withNativeAdOptions(adOptions);
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
            }
        }).build();
        AdRequest adRequest = new AdRequest.Builder().build();
        adLoader.loadAd(adRequest);
        if (adRequest.isTestDevice(activity)) {
            Toast.makeText(activity, "is test", Toast.LENGTH_SHORT).show();
        }
    }

    /** Initiates the slide-in; count-up starts via callback once the animation ends. */
    void slideInPanel() {
        adContainer.setVisibility(View.VISIBLE);
        resultText.setVisibility(View.VISIBLE);
        // The text is reset to 0 before the slide so no earlier count shows while the panel moves
        // in.
        String text = String.format(activity.getResources().getString(R.string.kill_result), "0");
        resultText.setText(text);
        int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        // The panel starts one full screen height below its place and ends at 0, e.g. from 1920 px
        // to 0 over 500 ms.
        PropertyValuesHolder slidePvh = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, screenHeight, 0f);
        ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(resultParent, slidePvh);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // A zero count runs the count-up too, in black, so onResultShown is delivered in
                // every case.
                animateCount();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        anim.setDuration(500);
        anim.start();
    }

    /** Stores the result value and slides up the result panel. */
    public void showResult(long count) {
        killCount = count;
        // Negative counts are clamped to 0, and the zero text is set before the slide starts.
        if (killCount <= 0) {
            killCount = 0;
            String text = String.format(activity.getResources().getString(R.string.kill_result), ""+killCount);
            resultText.setText(text);
            slideInPanel();
        }
        else {
            slideInPanel();
        }
    }

    /** Runs the count-up ValueAnimator that drives the result text counter. */
    void animateCount() {
        // killCount is narrowed to int here, so a count above Integer.MAX_VALUE would wrap.
        ValueAnimator anim = ValueAnimator.ofInt(0, (int)killCount);
        if (killCount > 0) {
            resultText.setTextColor(activity.getResources().getColor(R.color.kill_result_color));
        }
        else {
            resultText.setTextColor(Color.BLACK);
        }
        // The counter runs from 0 to the count in 1000 ms; for a count of 5 each step lasts about
        // 200 ms.
        anim.setDuration(1000);
        anim.addUpdateListener(this::updateCountText);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                notifyResultShown();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        anim.start();
    }

    /**
     * Called from the UI thread when the kill operation finishes.
     * Persists the cleanup timestamp, clears the killing flag, removes the spinner
     * from the panel view, and releases the adapter data.
     */
    public void onKillFinished() {
        Prefs.setLastKillTime(activity, System.currentTimeMillis());
        // The killing flag is cleared before the listener runs, so the listener can call
        // refreshProcessList, which returns early while killing is true.
        RunningProcesses.killing.set(false);
        if(listener != null) listener.onKillFinished();
        // The adapter holds the caller's list itself, so clearing it here also empties the list
        // passed to the constructor; items left over from a stopped run are dropped.
        if (adapter.getItemCount() > 0) {
            adapter.getProcesses().clear();
            adapter.notifyDataSetChanged();
        }
        /* Remove the spinner now that processes have been killed. */
        ViewGroup loadingParent = panelView.findViewById(R.id.loading_parent);
        loadingParent.removeAllViews();
    }

    /**
     * Draws the ImageView's drawable at 4x4 into the shared bitmap and returns
     * 16 pixels sampled on a 4x4 grid across the bitmap.
     * Returns {@code null} if the view is not an ImageView.
     */
    int[] sampleIconPixels(View view) {
        if (view instanceof ImageView) {
            Drawable drawable = ((ImageView) view).getDrawable();
            // With no drawable or a released bitmap, 16 opaque white pixels are returned instead
            // of sampling.
            if (drawable == null || bitmap == null) {
                /* Fall back to opaque white. */
                int[] fallback = new int[16];
                for (int i = 0; i < 16; i++) fallback[i] = Color.WHITE;
                return fallback;
            }
            drawable.setBounds(0, 0, 4, 4);
            drawable.draw(canvas);
            int bw = bitmap.getWidth();
            int bh = bitmap.getHeight();
            int[] pixels = new int[16];
            for (int i = 0; i < 4; i++)
                for (int j = 0; j < 4; j++)
                    pixels[i * 4 + j] = bitmap.getPixel(j * bw / 4, i * bh / 4);
            return pixels;
        }
        // Callers must handle null for views that are not ImageViews.
        return null;
    }

    /**
     * Converts a view's screen position to coordinates relative to the particle_parent.
     *
     * @param view  the icon view whose center is computed
     * @param out   two-element array where the x and y coordinates are written
     */
    void getCenterOnPanel(View view, int[] out) {
        int[] viewLoc = new int[2];
        int[] panelLoc = new int[2];
        view.getLocationOnScreen(viewLoc);
        particleParent.getLocationOnScreen(panelLoc);
        // Example: a 48x48 view at screen (100, 500) and the particle parent at (0, 200) give a
        // center of (124, 324).
        out[0] = viewLoc[0] - panelLoc[0] + view.getWidth() / 2;
        out[1] = viewLoc[1] - panelLoc[1] + view.getHeight() / 2;
    }

    /**
     * Cancels any running kill task, resets the killing state, and clears references
     * before the activity is destroyed.
     */
    public void release() {
        if(killTask != null) {
            // cancel(true) interrupts the worker thread. If it is blocked in lock.wait(), the
            // InterruptedException is logged, and the loop then exits because isCancelled() is
            // true.
            killTask.cancel(true);
            killTask = null;
        }
        // Cleared here because a cancelled AsyncTask skips onPostExecute, so onKillFinished does
        // not run to reset the flag.
        RunningProcesses.killing.set(false);
        if(bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        explosionField.clear();
        explosionField.setOnExplosionEndListener(null);
        explosionField = null;
        if(nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }

    /**
     * Takes the panel's view out of the container it was added to, and out of its activity.
     */
    public void close() {
        ViewGroup parent = (ViewGroup) panelView.getParent();
        if (parent != null) parent.removeView(panelView);
        if (activity.killPanel == this) activity.killPanel = null;
    }

    void notifyResultShown() {
        if(listener != null) listener.onResultShown();
    }

    /**
     * Cancels any in-progress kill task and launches a fresh KillTask.
     * Tries parallel execution first, falling back to serial execution if that throws.
     */
    public void startKill() {
        // Only one task is kept. The previous one is cancelled (and interrupted) before the
        // reference is replaced.
        if(killTask != null) killTask.cancel(true);
        killTask = new KillTask();
        try {
            // The flag must be true before the task runs, because the doInBackground loop stops as
            // soon as it reads false.
            RunningProcesses.killing.set(true);
            killTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        catch (Exception ex) {
            // Reached only if the thread-pool launch throws, for example if the pool rejects the
            // task. That task is already marked running, so a fresh one is launched.
            RunningProcesses.killing.set(true);
            killTask = new KillTask();
            killTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
    }

    public static KillPanel create(MainActivity mainActivity, List<AppEntry> list, KillListener listener) {
        return new KillPanel(mainActivity, list, listener);
    }

    /**
     * Background {@link AsyncTask} that kills processes in batches of {@link RunningProcesses#BATCH_SIZE}.
     * <p>
     * The coordination between this task's worker thread and the onProgressUpdate
     * callback works as follows:
     * <ol>
     *   <li>doInBackground kills the processes of the current batch.</li>
     *   <li>onProgressUpdate removes the corresponding adapter items and starts the
     *       explosions on their icons.</li>
     *   <li>The background thread waits on {@code lock} until it is notified that
     *       the batch has been handled.</li>
     * </ol>
     */
    class KillTask extends AsyncTask<Void, Void, Void> {
        /** Total number of apps killed so far (incremented per explosion). */
        int killedCount = 0;
        AtomicInteger batchSize = new AtomicInteger();
        Object lock = new Object();
        /** Set under the lock when the batch is released, so a release before the wait is kept. */
        AtomicBoolean batchDone = new AtomicBoolean();
        /**
         * Only the callback for the last index of the batch wakes the worker; earlier indices are
         * ignored.
         */
        private void signalBatchDone(int index) {
            if (index == batchSize.get() - 1) {
                synchronized(lock) {
                    try {
                        batchDone.set(true);
                        lock.notify();
                    }
                    catch (Exception ex) {
                        EventLog.log(ex.toString());
                    }
                }
            }
        }
        /**
         * Kills processes batch-by-batch. After each progress update, the worker
         * thread waits on the lock until the batch has been handled on the UI side.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            /* Brief delay before the first process is killed. */
            try{
                Thread.sleep(500);
            }
            catch(Exception ex) {

            }
            int count = adapter.getProcesses().size();
            EventLog.log("kill start, count="+count);
            // The loop ends on cancellation, on an empty list, or when the killing flag is cleared
            // elsewhere.
            while (!isCancelled() && count > 0 && RunningProcesses.killing.get()) {
                /* Batch size is capped by the number of remaining processes. */
                batchSize.set(RunningProcesses.BATCH_SIZE);
                if (batchSize.get() > count) {
                    batchSize.set(count);
                }

                /* Kill every process of the batch. */
                for(int i = 0; i < batchSize.get() && !isCancelled(); ++i) {
                    // The batch is always the first batchSize entries, because the UI side removes
                    // each handled batch from the front before the worker wakes.
                    AppEntry app = adapter.getProcesses().get(i);
                    RunningProcesses.killProcess(activity, app);
                }
                /* Notify onProgressUpdate so it removes the batch from the
                   adapter and fires explosions. */
                batchDone.set(false);
                publishProgress();
                synchronized(lock) {
                    try {
                        // This blocks until the batch is released: by signalBatchDone for the last
                        // exploded item, by the null-view path, or by the early return when
                        // killing is cleared. A release that came first has set batchDone.
                        while (!batchDone.get()) lock.wait();
                    }
                    catch (Exception ex) {
                        EventLog.log(ex.toString());
                    }
                }
                // The size is re-read after the UI thread has removed the batch from the shared
                // list.
                count = adapter.getProcesses().size();
            }
            /* Brief delay to let the last explosion animations finish. */
            try{
                Thread.sleep(500);
            }
            catch(Exception ex) {

            }
            System.gc();
            EventLog.log("background work over");
            return null;
        }

        /**
         * Starts the particle explosion for a single icon view.
         * Skips the explosion once the bitmap has been released.
         *
         * @param view the ImageView whose icon should be exploded
         */
        void explodeView(View view, int index) {
            // A null bitmap means release() has run, so no explosion is started.
            if (bitmap == null) {
                return;
            }
            int[] center = new int[2];
            getCenterOnPanel(view, center);
            if (explosionField != null) {
                explosionField.explode(view, index);
            }
        }

        /**
         * Called after the kill task completes on all selected processes.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // AsyncTask does not call onPostExecute for a cancelled task, so onKillFinished runs
            // only after a run that was not cancelled.
            onKillFinished();
        }

        /**
         * Runs on the UI thread after a batch of processes has been killed in the
         * background. For each process in the batch: finds its row view, explodes
         * its icon, notifies the listener and removes it from the adapter.
         * <p>
         * If {@link RunningProcesses#killing} is false, the method only releases the
         * waiting worker thread and returns without modifying the adapter.
         */
        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            if (!RunningProcesses.killing.get()) {
                /* Killing was cancelled externally; release the worker thread
                   so the task can exit cleanly. */
                synchronized(lock) {
                    try {
                        batchDone.set(true);
                        lock.notify();
                    }
                    catch (Exception ex) {
                        EventLog.log(ex.toString());
                    }
                }
                return;
            }

            for(int i = 0; i < batchSize.get(); ++i) {
                /* Explode each view in the batch. */
                if(adapter.getProcesses().size() > 0) {
                    // Positions 0..batchSize-1 still match the batch rows, because entries are
                    // taken off the front of the data but the RecyclerView is told only after the
                    // last item.
                    View view = layoutManager.findViewByPosition(i);
                    /* View may be null if the RecyclerView has no item view at
                       that position. Remove it from the adapter without animation in that case. */
                    if (view != null) {
                        View iconView = view.findViewById(R.id.icon);
                        if(null != iconView) {
                            explodeView(iconView, i);
                            killedCount++;
                            // Index 0 is used because the earlier items of this batch have already
                            // been removed from the list.
                            if(listener != null) listener.onAppKilled(adapter.getProcesses().get(0));
                            adapter.getProcesses().remove(0);
                            if(i == batchSize.get()-1) {
                                if(killList.getItemAnimator().isRunning()) EventLog.log("running!!!!");
                                // One range notification covers the whole batch, from position 0
                                // to batchSize.
                                adapter.notifyItemRangeRemoved(0, batchSize.get());
                            }
                        }
                    }
                    else if(view == null) {
                        // No explosion runs for a row without a view, so the worker is woken here
                        // directly when this is the batch's last item.
                        adapter.getProcesses().remove(0);
                        if(i == batchSize.get() - 1) {
                            synchronized(lock) {
                                try {
                                    batchDone.set(true);
                                    lock.notify();
                                }
                                catch (Exception ex) {
                                    EventLog.log(ex.toString());
                                }
                            }
                            adapter.notifyItemRangeRemoved(0, batchSize.get());
                        }
                    }
                }
            }
        }

        /**
         * Hooks the explosion callback to the lock so that the worker thread is
         * released once the last item of the current batch has been handled.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread before doInBackground, so this hook is in place
            // before the first batch is published.
            explosionField.setOnExplosionEndListener(batchId -> signalBatchDone(batchId));
        }
    }
}
