/*
 * Static helpers used across the app: checks for mounted external storage and an active network,
 * image loader setup, and sharing a remote image. shareImage downloads the image to a file in the
 * app's external files directory while a progress dialog shows. It then hands that file to a share
 * chooser, or shows the failure message if the download fails.
 */
package com.dravoto.devweather;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.dravoto.devweather.callback.GeneralCallback;
import com.dravoto.devweather.lib.ApiHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;

public class Utils {

	public static boolean externalStorageMounted(Context context) {
		// The result depends only on the global external storage state; the context argument is
		// not used.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// Returns true whenever the system reports any active network.
		return ni != null;
	}

	public static ImageLoader getDefaultImageLoader(Context context) {
		// Initialises the shared ImageLoader singleton with five loading threads. Each call passes
		// this config to init on that same instance.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPoolSize(5).build();
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
		return imageLoader;
	}

	public static DisplayImageOptions getDefaultDisplayImageOptions() {
		// RGB_565 uses two bytes per pixel instead of four, and IN_SAMPLE_INT downsamples by
		// whole-number factors. Images fade in over 500 ms, with a loading drawable shown until
		// then.
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).showImageOnLoading(R.drawable.loading_light_large).displayer(new FadeInBitmapDisplayer(500)).build();
	}

	public static void shareImage(final Context context, String filename, String url, final String emailSubject, final String emailBody) {
		if (!externalStorageMounted(context))
			Toast.makeText(context, R.string.sdcard_not_mounted, Toast.LENGTH_SHORT).show();
		else {
			final File file = new File(context.getExternalFilesDir(""), filename);
			// The progress dialog is indeterminate and cancelable, with no cancel listener.
			final ProgressDialog progressDialog = ProgressDialog.show(context, context.getString(R.string.wait), context.getString(R.string.downloading), true, true, null);
			ApiHelper.downloadImage(context, url, file, new GeneralCallback() {
				@Override
				public void onSuccess() {
					super.onSuccess();
					Intent mEmailIntent = new Intent(Intent.ACTION_SEND);
					mEmailIntent.setType("image/*");
					mEmailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
					mEmailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailBody);
					// The share intent points at the downloaded file through a file URI, so it is
					// only built once onSuccess confirms the download.
					mEmailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
					context.startActivity(Intent.createChooser(mEmailIntent, context.getString(R.string.share)));
					progressDialog.dismiss();
				}

				@Override
				public void onFail(String message) {
					super.onFail(message);
					Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
					// The progress dialog is dismissed on both paths, after the chooser or the
					// toast is shown.
					progressDialog.dismiss();
				}
			});
		}
	}

}
