/*
 * Shows a list of timed weather images, with a spinner to pick one, and can play them as an
 * animation from frame files saved on external storage. newInstance packs the list, title and tag
 * into arguments, and onCreateView then loads preferences, reads those arguments and binds the
 * views and listeners. The floating button downloads every frame through a thread pool when the
 * saved set is stale or incomplete; otherwise it starts a thread that posts a tick to the shared
 * handler every mDuration milliseconds. The handler counts download results, starts playback once
 * all are in, and on each tick shows the next frame file and moves the seek bar. Frame files are
 * named tag + index + ".jpg", and a per-tag preference records when the last download began.
 */
package com.dravoto.devweather;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dravoto.devweather.base.SparksFragment;
import com.dravoto.devweather.lib.Memory;
import com.dravoto.devweather.model.ImageTimeModel;
import com.faizmalkani.floatingactionbutton.HikingFloatActionButton;
import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.sparkslab.dcardreader.photoview.PhotoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DevWeatherFragment extends SparksFragment implements AdapterView.OnItemSelectedListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private View view;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mDisplayImageOptions;
    private List<ImageTimeModel> mImageTimeList;

    private MySpinnerAdapter mSpinnerAdapter;
    private Spinner mSpinner;
    private PhotoView mImageView;
    private String tag;
    private HikingFloatActionButton mFloatActionButton;
    private String title;
    private ProgressDialog mProgressDialog;
    private int mDownloadCount = 0;
    private volatile boolean isAnimationStart;
    private volatile Thread mAnimationThread;
    private static final int UPDATE_PROGRESS = 404;
    private static final int CHANGE_PICTURE = 405;
    private int mAmount;
    private int mDuration;
    private int mAnimationCount = 0;
    private boolean isDownloadCanceled;
    private SeekBar mSeekBar;
    private ExecutorService mExecutorService;

    /**
     * The list is cast to ArrayList before it is stored, so the caller must pass an ArrayList. The
     * "list", "title" and "tag" keys are read back by getBundle.
     */
    public static DevWeatherFragment newInstance(List<ImageTimeModel> list, String title, String tag) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("list", (ArrayList<? extends Parcelable>) list);
        bundle.putString("title", title);
        bundle.putString("tag", tag);
        DevWeatherFragment fragment = new DevWeatherFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.devweather_layout, container, false);
        // This order matters: initialValues sets mAmount and an empty list that getBundle then
        // replaces, and findViews needs mAmount, the list and tag before the listeners are
        // attached.
        initialValues();
        getBundle();
        findViews();
        setListeners();
        return view;
    }

    private void initialValues() {
        mImageTimeList = new ArrayList<ImageTimeModel>();
        mImageLoader = Utils.getDefaultImageLoader(getActivity());
        // Images are cached in memory and on disk, and RGB_565 uses two bytes per pixel instead of
        // the four of ARGB_8888.
        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .showImageOnLoading(R.drawable.loading_light_large).build();

        // Stored preferences are strings, so a value that is not a number throws
        // NumberFormatException here.
        mAmount = Integer.parseInt(Memory.getString(getActivity(), "pref_amount", Constant.default_amount));
        mDuration = Integer.parseInt(Memory.getString(getActivity(), "pref_duration", Constant.default_duration));
    }

    private void getBundle() {
        Bundle bundle = getArguments();
        // Yields null when the arguments hold no list; MySpinnerAdapter then replaces the null
        // with an empty list.
        mImageTimeList = bundle.getParcelableArrayList("list");
        title = bundle.getString("title");
        tag = bundle.getString("tag");
    }

    private void findViews() {
        mSpinner = (Spinner) view.findViewById(R.id.spinner);
        mSpinnerAdapter = new MySpinnerAdapter();
        mSpinner.setAdapter(mSpinnerAdapter);
        mImageView = (PhotoView) view.findViewById(R.id.imageView);
        // The first image comes from the network when storage is unmounted or the saved frames are
        // stale. Otherwise it comes from the saved frame file with index 0, and nothing is shown
        // if that file does not exist.
        if (mImageTimeList != null && mImageTimeList.size() > 0) {
            if (!Utils.externalStorageMounted(getActivity()) || isOverElapsedTime()) {
                mImageLoader.displayImage(mImageTimeList.get(0).image, mImageView, mDisplayImageOptions);
            } else {
                File file = new File(getActivity().getExternalFilesDir(""), tag + 0 + ".jpg");
                if (file.exists())
                    mImageView.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
            }
        }
        mSeekBar = (SeekBar) view.findViewById(R.id.seekBar);
        // Seek progress is mAmount minus the current frame index, so the range 0..mAmount covers
        // every frame.
        mSeekBar.setMax(mAmount);
        mFloatActionButton = (HikingFloatActionButton) view.findViewById(R.id.floatActionButton);
        mFloatActionButton.setFabColor(getResources().getColor(R.color.Holo_Blue_Dark));
        mFloatActionButton.setFabDrawable(getResources().getDrawable(R.drawable.ic_action_play));
        // Enables the share item handled in onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    private void setListeners() {
        mSpinner.setOnItemSelectedListener(this);
        mFloatActionButton.setOnClickListener(this);
        mSeekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("which", position + "");
        FlurryAgent.logEvent("spinner select " + tag, params);
        // Loads the chosen entry through the loader with its default options, not the caching
        // options built in initialValues.
        mImageLoader.displayImage(mImageTimeList.get(position).image, mImageView);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("position", progress + "");
            FlurryAgent.logEvent("scroll seekbar " + tag, params);
            // Maps a user-set position back to a frame index. With mAmount 30, progress 10 sets
            // the count to 20, so the next tick shows file 20.
            mAnimationCount = mAmount - progress;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onClick(View view) {
        // During playback the button stops it. Otherwise it downloads when the frames are stale or
        // fewer than mAmount exist, and plays them when neither is true.
        if (view.getId() == R.id.floatActionButton) {
            if (!isAnimationStart) {
                if (isOverElapsedTime()) {
                    downloadAllPictures();
                } else {
                    if (isEnoughPictures()) {
                        startAnimation();
                    } else {
                        downloadAllPictures();
                    }
                }
            } else {
                stopAnimation();
            }
        }
    }

    /**
     * The cancel flag makes pending download tasks return at their next check, before they connect
     * or before they write their file.
     */
    public void stopThreads() {
        isDownloadCanceled = true;
        stopAnimation();
    }

    private void downloadAllPictures() {
        if (Utils.externalStorageMounted(getActivity())) {
            FlurryAgent.logEvent("download pictures " + tag, true);
            mDownloadCount = 0;
            isDownloadCanceled = false;
            // The time is stored before any task runs, so staleness is measured from the start of
            // this run even if it is cancelled or fails.
            Memory.setLong(getActivity(), "PREF_" + tag + "_LAST_DOWNLOAD_TIME", System.currentTimeMillis());
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setMax(mAmount);
            mProgressDialog.setTitle(getString(R.string.downloading));
            // shutdownNow drops queued tasks and interrupts running ones; running tasks that are
            // not interrupted return at their flag checks instead.
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("how", "cancel");
                    FlurryAgent.endTimedEvent("download pictures " + tag, params);
                    mExecutorService.shutdown();
                    mExecutorService.shutdownNow();
                    isDownloadCanceled = true;
                    mProgressDialog.dismiss();
                }
            });
            mProgressDialog.show();

            // A new pool is built for each run, sized to the processor count. Each task captures
            // it so that the handler can ignore results from older runs.
            mExecutorService =
                    Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());

            // Requires at least mAmount list entries, or get(i) throws IndexOutOfBoundsException.
            // Entry i is saved as tag + i + ".jpg", for indexes 0 to mAmount - 1.
            for (int i = 0; i < mAmount; i++) {
                DownloadPicture runnable = new DownloadPicture(mImageTimeList.get(i).image, tag + i + ".jpg");
                mExecutorService.execute(runnable);
            }
            // Queued tasks still run, but the pool accepts no new ones and its threads end after
            // the last task.
            mExecutorService.shutdown();
        } else {
            Toast.makeText(getActivity(), R.string.sdcard_not_mounted, Toast.LENGTH_SHORT).show();
        }
    }

    private void stopAnimation() {
        // Does nothing before the image view exists. Clearing isAnimationStart ends the tick
        // thread's loop, and updateZoom goes back to the value startAnimation switched off.
        if (mImageView != null && mImageView.mAttacher != null) {
            FlurryAgent.endTimedEvent("animation " + tag);
            mImageView.mAttacher.updateZoom = true;
            isAnimationStart = false;
            mFloatActionButton.setFabDrawable(getResources().getDrawable(R.drawable.ic_action_play));
            mSeekBar.setVisibility(View.GONE);
            mSpinner.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Counts every file in the app's external files directory whose name starts with tag, and
     * compares that count with mAmount.
     */
    private boolean isEnoughPictures() {
        if (Utils.externalStorageMounted(getActivity())) {
            int count = 0;
            File[] files = getActivity().getExternalFilesDir("").listFiles();
            for (File f : files) {
                if (f.getName().startsWith(tag)) {
                    count++;
                }
            }
            return count >= mAmount;
        }
        return false;
    }

    /**
     * With no stored time the default is 0, so the difference is the whole epoch and the result is
     * true. Whole hours are found by integer division, so 59 minutes gives 0, which counts as
     * fresh under the default renew time of 1.
     */
    private boolean isOverElapsedTime() {
        //hours since last download >= renew time, download new
        long diff = (System.currentTimeMillis() - Memory.getLong(getActivity(), "PREF_" + tag + "_LAST_DOWNLOAD_TIME", 0));
        long hr = (diff / (1000 * 60 * 60));
        return hr >= Integer.parseInt(Memory.getString(getActivity(), "pref_renew_time", Constant.default_renew_time));
    }

    private void startAnimation() {
        if (!Utils.externalStorageMounted(getActivity())) {
            Toast.makeText(getActivity(), R.string.sdcard_not_mounted, Toast.LENGTH_SHORT).show();
        } else {
            FlurryAgent.logEvent("animation " + tag, true);
            mImageView.mAttacher.updateZoom = false;
            mFloatActionButton.setFabDrawable(getResources().getDrawable(R.drawable.ic_action_stop));
            mSeekBar.setProgress(0);
            mSeekBar.setVisibility(View.VISIBLE);
            mSpinner.setVisibility(View.GONE);
            isAnimationStart = true;
            // Playback starts at the highest index, 29 when mAmount is 30, and counts down. The
            // first tick therefore shows file 29 and sets progress to 1.
            mAnimationCount = mAmount - 1;
            // The thread touches no views itself; each tick is handed to the handler, which runs
            // on the looper of the thread that constructed the fragment.
            mAnimationThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The loop ends after stopAnimation clears the flag, or a new start replaces
                    // this thread, at most one sleep later. A message posted after a stop is
                    // ignored by the check in CHANGE_PICTURE.
                    while (isAnimationStart && mAnimationThread == Thread.currentThread()) {
                        try {
                            // If the sleep is interrupted, a tick is still posted right away.
                            Thread.sleep(mDuration);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Message m = handler.obtainMessage();
                        m.arg1 = CHANGE_PICTURE;
                        handler.sendMessage(m);
                    }
                }
            });
            mAnimationThread.start();
        }
    }

    /**
     * Every view update from the worker threads goes through this handler, and arg1 selects the
     * kind of message.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {
                case UPDATE_PROGRESS:
                    // Progress of an earlier, cancelled run is not counted in this one.
                    if (msg.obj != mExecutorService)
                        break;
                    mDownloadCount++;
                    mProgressDialog.setProgress(mDownloadCount);
                    // Each task reports exactly once, whether it succeeded or failed, so the
                    // dialog closes after mAmount reports. isEnoughPictures then checks which
                    // files really exist.
                    if (mDownloadCount == mAmount) {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("how", "done");
                        FlurryAgent.endTimedEvent("download pictures " + tag, params);
                        mProgressDialog.dismiss();
                        if (isEnoughPictures()) {
                            startAnimation();
                        } else {
                            Toast.makeText(getActivity(), R.string.not_enough_pictures_try_again, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case CHANGE_PICTURE:
                    if (isAnimationStart && mImageView != null) {
                        // A missing frame file leaves the previous image on screen but still
                        // advances the seek bar and the count.
                        File file = new File(getActivity().getExternalFilesDir(""), tag + mAnimationCount + ".jpg");
                        if (file.exists())
                            mImageView.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
                        if (mSeekBar != null)
                            mSeekBar.setProgress(mAmount - mAnimationCount);
                        // Wraps the countdown: with mAmount 30, the count runs from 29 down to 0.
                        // After frame 0 is shown it is set to 30, and the decrement below makes it
                        // 29 again.
                        if (mAnimationCount <= 0) {
                            mAnimationCount = mAmount;
                        }
                        mAnimationCount--;
                    }
                    break;
            }
        }
    };

    class DownloadPicture implements Runnable {
        private String url;
        private String fileName;
        /**
         * Initialized in the constructor, after downloadAllPictures has assigned the new pool, so
         * it names the run this task belongs to.
         */
        private ExecutorService executor = mExecutorService;

        public DownloadPicture(String url, String fileName) {
            this.url = url;
            this.fileName = fileName;
        }

        @Override
        public void run() {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                // The connection and each read wait at most 5 seconds before throwing.
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                if (isDownloadCanceled) {
                    return;
                }
                conn.connect();
                // Files are written to the same directory that isEnoughPictures and the tick
                // handler read from.
                File file = new File(getActivity().getExternalFilesDir(""), fileName);
                if (isDownloadCanceled) {
                    return;
                }
                // The frame is read and decoded before its file is opened, so an HTTP error, a
                // failed read or undecodable data leaves no empty frame file to be counted.
                InputStream is = conn.getInputStream();
                Bitmap bitmap;
                try {
                    bitmap = BitmapFactory.decodeStream(is);
                } finally {
                    is.close();
                    conn.disconnect();
                }
                // decodeStream returns null for undecodable data. The exception is caught, and
                // progress is still reported below.
                if (bitmap == null) {
                    throw new IOException("Undecodable frame: " + url);
                }
                FileOutputStream out = new FileOutputStream(file);
                try {
                    // PNG is lossless, so the quality argument 72 has no effect. BitmapFactory
                    // identifies the file by its content, not by the .jpg name.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 72, out);
                } finally {
                    out.close();
                }
                // Frees the pixel memory right away, since up to one bitmap per pool thread is
                // alive at once.
                bitmap.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached after success and after any caught exception, so every task counts toward
            // the total the handler waits for.
            updateProgress();
        }

        private void updateProgress() {
            Message m = handler.obtainMessage();
            m.arg1 = UPDATE_PROGRESS;
            m.obj = executor;
            handler.sendMessage(m);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_share:
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", tag);
                FlurryAgent.logEvent("share image", params);

                // Shares the image of the entry currently selected in the spinner, naming the
                // shared file after the tag.
                Utils.shareImage(getActivity(), tag + ".jpg",
                        mImageTimeList.get(mSpinner.getSelectedItemPosition()).image,
                        "DevWeather - " + title,
                        "\n\n\nhttps://play.google.com/store/apps/details?id=com.dravoto.devweather");
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Feeds the spinner from mImageTimeList and shows each entry's time text in both the closed
     * view and the drop-down.
     */
    class MySpinnerAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public MySpinnerAdapter() {
            inflater = LayoutInflater.from(getActivity());
            // Guards against a missing "list" argument, so getCount returns 0 rather than failing
            // on null.
            if (mImageTimeList == null) {
                mImageTimeList = new ArrayList<ImageTimeModel>();
            }
        }

        @Override
        public int getCount() {
            return mImageTimeList.size();
        }

        @Override
        public Object getItem(int position) {
            return mImageTimeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row already holds a ViewHolder in its tag, so the text view is looked up
            // only once per inflated row.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.spinner_layout, parent, false);
                holder = new ViewHolder();
                holder.textView = (TextView) convertView.findViewById(android.R.id.text1);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.textView.setText(mImageTimeList.get(position).time);
            return convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Uses the same layout and holder logic as getView, so the drop-down rows match the
            // closed spinner.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.spinner_layout, parent, false);
                holder = new ViewHolder();
                holder.textView = (TextView) convertView.findViewById(android.R.id.text1);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.textView.setText(mImageTimeList.get(position).time);
            return convertView;
        }

        class ViewHolder {
            TextView textView;
        }
    }
}
