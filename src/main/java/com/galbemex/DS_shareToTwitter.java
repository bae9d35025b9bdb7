/*
 * Runs a share screen that sends text, a link and an optional image to the Twitter app's composer.
 * onCreateView reads the settings from this screen's JSON and then either stores them in
 * preferences or replaces them with the stored ones. It derives cachedFileName from the image URL
 * and then either calls TwitterCode directly or first runs DownloadFileAsync, whose onPostExecute
 * calls TwitterCode. During the download, the background task and a polling thread share
 * progressInDownload, which drives a progress dialog until it reaches 100. TwitterCode attaches an
 * image URI built from an asset file name or from the URL's last path segment, starts the composer
 * and loads the next screen, or shows a dialog when the app does not resolve. The remaining
 * members load and save bitmaps, handle the back key and download a header image on a separate
 * thread.
 */
package com.galbemex;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public class DS_shareToTwitter extends BT_fragment {
	protected Object out;
	FileInputStream inputStream;
	/**
	 * Asset subfolder that TwitterCode passes to BT_fileManager.copyAssetToCache when it copies
	 * twitterImageFileName.
	 */
	String assetsFolder = "BT_Docs";

	/**
	 * Image URI that TwitterCode attaches as EXTRA_STREAM. TwitterCode only ever assigns it, so it
	 * stays null until an image file name is resolved, and a value from an earlier call carries
	 * over.
	 */
	Uri uri = null;
	/**
	 * The framework recreates fragments through a public no-argument constructor, so this one must
	 * stay.
	 */
	public DS_shareToTwitter() {
		super();
	}
	/**
	 * onCreateView reassigns every one of these share settings from JSON or preferences. Values
	 * given to the five-argument constructor therefore do not reach TwitterCode once the view has
	 * been created.
	 */
	public String twitterDataFromThisPanel = "";
	public String twitterImageFileName = "";
	public String twitterImageUrl = "";
	public String twitterInitialText = "";
	public String twitterNextScreenItemId = "";
	public String itemNickname = "";
	public String twitterUrlAddress = "";
	/**
	 * Each argument must be non-null, since length() is called on it. An empty argument leaves the
	 * field at its empty default. A non-empty image URL starts downloadImage at once.
	 */
	public DS_shareToTwitter(String localtwitterUrlAddress, 
							 String localtwitterImageFileName,
							 String localtwitterImageUrl,
							 String localtwitterInitialText,
							 String localtwitterNextScreenItemId) {
		super();
		// set up defaults
		if (localtwitterUrlAddress.length() > 0) {
			twitterUrlAddress = localtwitterUrlAddress;
		}
		if (localtwitterImageFileName.length() > 0) {
			twitterImageFileName = localtwitterImageFileName;
		}
		if (localtwitterImageUrl.length() > 0) {
			twitterImageUrl = localtwitterImageUrl;
			// twitterImageFileName was assigned just above. When both a file name longer than one
			// character and a URL are given, downloadImage looks up the named drawable and does
			// not download.
			downloadImage();
		}
		if (localtwitterInitialText.length() > 0) {
			twitterInitialText = localtwitterInitialText;
		}
		if (localtwitterNextScreenItemId.length() > 0) {
			twitterNextScreenItemId = localtwitterNextScreenItemId;
		}
	}

	private Drawable myHeaderImageDrawable = null;
	/**
	 * Holds two kinds of name in turn: onCreateView sets it to the saved screen data file name,
	 * and TwitterCode later overwrites it with the image file name.
	 */
	private String saveAsFileName = "";
	View thisScreensView = null;
	public Button cancelButton = null;
	public Button sendButton = null;
	public Button addLocationButton = null;
	public Button friendsButton = null;
	public int backGroundButtonColor = Color.BLACK;	
	public int buttonTextColor = Color.WHITE;
	/**
	 * Starts as the application object so that downloadImage can use it from the constructor.
	 * onCreate switches it to the activity, and onCreateView switches it to the activity's
	 * application context.
	 */
	Context context = galbemex_appDelegate.getApplication();


	public AlertDialog confirmAppMissingDialogue = null;
	public AlertDialog confirmTwitterAppDialogue = null;

	/**
	 * Name of the downloaded image inside the external cache, derived from twitterImageUrl.
	 * onCreateView must set it before startDownload, because the task writes the file under this
	 * name.
	 */
	String cachedFileName = "";

	ActionBar actionBar2 = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    context = this.getActivity();
	}
	

	/**
	 * Screen that TwitterCode loads when twitterNextScreenItemId is empty. In the preference
	 * branch it is read from storage, so it names the panel that stored the values.
	 */
	String screenDataItemId = "";
	@Override		
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		BT_debugger.showIt(fragmentName+":onCreateView JSON itemId: \""+screenData.getItemId()+"\" itemType: \""+screenData.getItemType()+"\" itemNickname: \""+screenData.getItemNickname()+"\"");
		// The layout must contain R.id.containerView, whose context downloadMethod and
		// onCreateDialog use for their dialogs.
		thisScreensView = inflater.inflate(R.layout.ds_sharetotwitter, container, false);
		context = this.getActivity().getApplicationContext();

		/*
		 JSON properties:
		 twitterUrlAddress - address appended to the tweet text
		 twitterImageFileName - use asset image file as image
		 twitterImageUrl - URL to download the image from
		 twitterInitialText - Optional text always sent across with Tweet
		 twitterDataFromThisPanel - "0" stores this panel's values, anything else reuses the stored ones
		 twitterNextScreenItemId - go to this screen after the Twitter composer is opened
		 */


		// use data from JSON class panel
		twitterDataFromThisPanel = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "twitterDataFromThisPanel", "0");
		BT_debugger.showIt(fragmentName+":onCreateView twitterDataFromThisPanel = "+twitterDataFromThisPanel);

		twitterImageFileName = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "twitterImageFileName", "");
		BT_debugger.showIt(fragmentName+":onCreateView twitterImageFileName = "+twitterImageFileName);
		twitterImageUrl = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "twitterImageUrl", "");
		BT_debugger.showIt(fragmentName+":onCreateView twitterImageUrl = "+twitterImageUrl);

		twitterInitialText = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "twitterInitialText", "");
		BT_debugger.showIt(fragmentName+":onCreateView twitterInitialText = "+twitterInitialText);

		twitterNextScreenItemId = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "twitterNextScreenItemId", "");
		BT_debugger.showIt(fragmentName+":onCreateView twitterNextScreenItemId = "+twitterNextScreenItemId);
		// An empty next-screen id falls back to this screen's own id, so with data from this panel
		// TwitterCode reloads this same screen after opening the composer.
		if (twitterNextScreenItemId.length() == 0) {
			twitterNextScreenItemId = screenData.getItemId();
		}
		
		twitterUrlAddress = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "twitterUrlAddress", "");
		BT_debugger.showIt(fragmentName+":onCreateView twitterUrlAddress = "+twitterUrlAddress);

		
		// name of the saved screen data file
		saveAsFileName = screenData.getItemId()+"_screenData.txt";
		
		// This tests the JSON value of twitterUrlAddress, before the preference branch below can
		// replace it with a stored one.
		if (twitterUrlAddress.length() < 1) {
			// delete the file so it is not loaded back in
			BT_fileManager.deleteFile(saveAsFileName);
		}
		screenDataItemId = screenData.getItemId();
		// "0", in any letter case, publishes this panel's six values as preference strings. Any
		// other value, for example "1", replaces all six fields with what an earlier panel stored,
		// so this panel's own image, text and URL are ignored.
		if (twitterDataFromThisPanel.equalsIgnoreCase("0")) {
			BT_debugger.showIt(fragmentName+":onCreateView TRUE twitterDataFromThisPanel = "+twitterDataFromThisPanel);
				BT_strings.setPrefString("twitterImageFileName",twitterImageFileName);
				BT_strings.setPrefString("twitterImageUrl",twitterImageUrl);
				BT_strings.setPrefString("twitterInitialText",twitterInitialText);
				BT_strings.setPrefString("twitterNextScreenItemId",twitterNextScreenItemId);
				BT_strings.setPrefString("twitterUrlAddress",twitterUrlAddress);
				BT_strings.setPrefString("screenDataItemId",screenDataItemId);
		} else {
			BT_debugger.showIt(fragmentName+":onCreateView FALSE twitterDataFromThisPanel = "+twitterDataFromThisPanel);
				twitterImageFileName = BT_strings.getPrefString("twitterImageFileName");
				twitterImageUrl = BT_strings.getPrefString("twitterImageUrl");
				twitterInitialText = BT_strings.getPrefString("twitterInitialText");
				twitterNextScreenItemId = BT_strings.getPrefString("twitterNextScreenItemId");
				twitterUrlAddress = BT_strings.getPrefString("twitterUrlAddress");
				screenDataItemId = BT_strings.getPrefString("screenDataItemId");
		}

		// fullPath, which startDownload builds from getExternalCacheDir, is only logged. The
		// download task itself writes under the application's external cache directory.
		getExternalCacheDir = galbemex_appDelegate.getApplication().getCacheDir().toString();
		getCacheDir = galbemex_appDelegate.getApplication().getCacheDir().toString();

		// This must run after the preference branch, since twitterImageUrl may just have been
		// replaced by the stored value.
		cachedFileName = BT_strings.getSaveAsFileNameFromURL(twitterImageUrl);

		finishedDownloading = false;
		BT_debugger.showIt(fragmentName+":cachedFileName = *"+cachedFileName+"*");
		String cacheDirPrefix = galbemex_appDelegate.getApplication().getExternalCacheDir().getAbsolutePath()+"/";
		String cachedFilePath = cacheDirPrefix+cachedFileName;
		BT_debugger.showIt(fragmentName+": ----------- >>> file *"+cachedFilePath+"* ");
		doesFileExist(cachedFilePath);
		BT_debugger.showIt(fragmentName+": twitterImageUrl.length() = "+twitterImageUrl.length());
		// With a URL, the composer opens from DownloadFileAsync.onPostExecute once the task ends.
		// Without one, it opens right away from inside onCreateView.
		if (twitterImageUrl.length() > 0) {
			BT_debugger.showIt(fragmentName+":go to downloadMethod");

			downloadMethod();
		} else {
			BT_debugger.showIt(fragmentName+":go to TwitterCode");
			TwitterCode();
		}
		
		return thisScreensView;
	}
	
	String mntSdcard = "";
	String fullPath = "";
	String getExternalCacheDir = "";
	String getCacheDir = "";
	String duration = "";
	/**
	 * Content length reported by the connection. getContentLength also gives -1 when the server
	 * sends no length.
	 */
	int lengthOfFile = -1;
	/**
	 * volatile because the download task's background thread writes it while the polling thread in
	 * downloadMethod reads it. It holds a percentage, and onPostExecute forces it to 100.
	 */
	volatile int progressInDownload = 0;
	/**
	 * Last percentage string from publishProgress, for example "25"; doOperation parses it.
	 */
	String doOperationString = "";
	private int progressBarStatus = 0;
	/**
	 * Bound to the looper of the thread that constructs the fragment, so the posted runnables
	 * update the dialog on that thread.
	 */
	private Handler progressBarHandler = new Handler();
	boolean finishedDownloading = false;
	
	/**
	 * Starts the download task and then shows a cancelable horizontal dialog from 0 to 100. The
	 * dialog and the task are linked only through progressInDownload, which a polling thread
	 * copies into the bar.
	 */
	public void downloadMethod() {
		startDownload();
		progressBar = new ProgressDialog(thisScreensView.findViewById(R.id.containerView).getContext());
		progressBar.setCancelable(true);
		progressBar.setMessage("Twitter image downloading ...");
		progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressBar.setProgress(0);
		progressBar.setMax(100);
		progressBar.show();

		//reset progress bar status
		progressBarStatus = 0;
		// The polling thread does not set the bar itself; it hands each value to
		// progressBarHandler instead.
		new Thread(new Runnable() {
			public void run() {
				// The loop exits once the download reports 100 or more, which onPostExecute also
				// sets when the download fails or has no length. Until then it copies
				// progressInDownload and posts an update every 100 ms.
				while (progressBarStatus < 100) {

					// take the progress reported by the download
					progressBarStatus = progressInDownload;

					// Update the progress bar
					progressBarHandler.post(new Runnable() {
						public void run() {
							// Reads progressBarStatus when the post runs, which may be a newer
							// value than the one current at posting time.
							progressBar.setProgress(progressBarStatus);
						}
					});
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
					}
				}
				//ok, file is downloaded,
				if (progressBarStatus >= 100) {
					// close the progress bar dialog
					progressBar.dismiss();
					finishedDownloading = true;
				}
			}
		}).start();
	}
	/**
	 * Builds the path as the external cache directory plus fileName, for example "photo.png" gives
	 * <externalCache>/photo.png, and returns true only if that file exists. Any exception, such as
	 * a NullPointerException when getExternalCacheDir returns null, is logged and yields false.
	 */
	public static boolean doesFileExist(String fileName) {
		boolean ret = false; 

		try {
			String appDataDirectory = galbemex_appDelegate.getApplication().getExternalCacheDir().getAbsolutePath()+"/";
			BT_debugger.showIt("DS_shareToTwitter:doesFileExist appDataDirectory = *"+appDataDirectory+"*");

			File file = new File(appDataDirectory+fileName);
			if (file.exists()) {
				ret = true;
			}
		} catch (Exception e) { 
			BT_debugger.showIt("DS_shareToTwitter:doesFileExist An exception occurred trying to find "+fileName+" in the applications download cache. Returning false.");
			ret = false; 
		} 
		return ret; 
	} 

	ProgressDialog progressBar;
	/**
	 * Dialog built by onCreateDialog. progressBar, above, is the one downloadMethod shows.
	 */
	ProgressDialog mProgressDialog;
	/**
	 * The only id onCreateDialog handles. The showDialog and dismissDialog in this class take it
	 * but only log it.
	 */
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;

	// start of file download handling code
	public void startDownload() {
		BT_debugger.showIt(fragmentName+":startDownload");

		// fullPath is used only in a log line of doInBackground.
		mntSdcard = getExternalCacheDir;
		fullPath = mntSdcard+"/"+cachedFileName;
		String url = twitterImageUrl;
		// execute passes the URL as aurl[0]. AsyncTask runs doInBackground on a worker thread and
		// then onPostExecute on the main thread.
		new DownloadFileAsync().execute(url);
	}


	/**
	 * Downloads the image URL into the external cache under cachedFileName. Every exception is
	 * logged, and onPostExecute still runs TwitterCode, so the composer opens whether or not the
	 * file arrived.
	 */
	class DownloadFileAsync extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// showDialog here only logs, so no dialog from onCreateDialog appears. The visible bar
			// is the one that downloadMethod created.
			showDialog(DIALOG_DOWNLOAD_PROGRESS);
		}

		@Override
		protected String doInBackground(String... aurl) {
			BT_debugger.showIt(fragmentName+":Download doInBackground ++++ aurl[0] = "+aurl[0]);
			int count;
			InputStream input = null;
			OutputStream output = null;

			try {

				// A malformed URL or a failed connection throws here, and the catch below only
				// logs it. onPostExecute then still opens the composer.
				URL url = new URL(aurl[0]);
				URLConnection connection = url.openConnection();
				connection.connect();
				// this will be useful so that you can show a tipical 0-100%
				// progress bar
				lengthOfFile = connection.getContentLength();
				BT_strings.setPrefInteger("lenghtOfFile", lengthOfFile);

				// download the file
				input = new BufferedInputStream(url.openStream());
				BT_debugger.showIt(fragmentName +" doInBackground fullPath = "+fullPath);
				String externalDir = galbemex_appDelegate.getApplication().getExternalCacheDir().toString();
				BT_debugger.showIt(fragmentName +" doInBackground getExternalCacheDir = "+externalDir);
				BT_debugger.showIt(fragmentName +" doInBackground twitterImageUrl = "+twitterImageUrl);
				BT_debugger.showIt(fragmentName +" doInBackground cachedFileName = "+cachedFileName);
				// Written to cachedFileName in the external cache, the directory doesFileExist and
				// TwitterCode use. FileOutputStream truncates any existing file of that name.
				File file = new File(galbemex_appDelegate.getApplication().getExternalCacheDir(), cachedFileName);
				BT_debugger.showIt(fragmentName +" doInBackground file absolute path = "+file.getAbsolutePath());

				output = new FileOutputStream(file);

				byte data[] = new byte[1024];

				long total = 0;

				while ((count = input.read(data)) != -1) {
					total += count;
					// publishing the progress....
					progressInDownload = (int)(100 * total / lengthOfFile);
					publishProgress("" + (int) (100 * total / lengthOfFile));
					output.write(data, 0, count);
				}

				output.flush();

			} catch (Exception e) {
				BT_debugger.showIt(fragmentName+" doInBackground Exception "+e);
			} finally {
				// closing streams
				try {
					// Each stream is checked for null because the exception may come before it was
					// opened.
					if (output != null) {
						output.close();
					}
					if (input != null) {
						input.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			// Runs on the main thread with the string passed to publishProgress.
			doOperationString = progress[0];
		}

		@Override
		protected void onPostExecute(String unused) {
			dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
			// Setting 100 ends the polling thread's loop even when the download stopped short of
			// 100 percent.
			progressInDownload = 100;

			TwitterCode();
		}
	}

	/**
	 * For DIALOG_DOWNLOAD_PROGRESS it builds, shows and returns a non-cancelable horizontal dialog
	 * on containerView's context; for any other id it returns null.
	 */
	protected ProgressDialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_DOWNLOAD_PROGRESS:
			mProgressDialog = new ProgressDialog(this.thisScreensView.findViewById(R.id.containerView).getContext());
			mProgressDialog.setMessage("Downloading file..");
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
			return mProgressDialog;
		default:
			return null;
		}
	}

	/**
	 * Only logs the id. The bar from downloadMethod is closed by its polling thread instead.
	 */
	public void dismissDialog(int dialogDownloadProgress) {
		BT_debugger.showIt(fragmentName+":dismissDialog dialogDownloadProgress = "+dialogDownloadProgress);
	}

	public void showDialog(int dialogDownloadProgress) {
		BT_debugger.showIt(fragmentName+":showDialog dialogDownloadProgress = "+dialogDownloadProgress);
	}
	/**
	 * Throws NumberFormatException while doOperationString is still empty, that is, before the
	 * first progress update.
	 */
	public int doOperation() {
		return Integer.parseInt(doOperationString);
	}



	/**
	 * Writes the bitmap as a PNG through openFileOutput, so it goes to the app's internal files
	 * directory. The quality value 100 has no effect on lossless PNG. Nothing is written when the
	 * name has three characters or fewer or the bitmap is null, and any exception is only logged.
	 */
	public static void saveImageToCache(Bitmap theImage, String saveAsFileName) {
		final String fragmentName = "Share To Twitter:";
		BT_debugger.showIt(fragmentName+": saveImageToCache: "+saveAsFileName);
		// save to cache 
		try {			
			if ((saveAsFileName.length() > 3) && theImage != null) {

				FileOutputStream fos = galbemex_appDelegate.getApplication().openFileOutput(saveAsFileName,  Context.MODE_WORLD_READABLE);                          
				try {
					theImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.flush();
				} finally {
					// close is in finally so the stream is released even if compress or flush
					// throws; that exception still reaches the outer catch.
					fos.close(); 
				}
			}
		} catch (Exception e) {
			// Probably do not have rights to the sd card and so on
			BT_debugger.showIt(fragmentName+": An exception occurred trying to save an image to the cache? "+e.toString());

		}

	}

	public void TwitterCode() {
		// isCallable checks whether any activity resolves for this intent naming the Twitter app's
		// login activity. If none does, the missing-app dialog is shown in place of sharing.
		Intent intent = new Intent(Intent.CATEGORY_LAUNCHER);
		intent.setClassName("com.twitter.android", "com.twitter.android.LoginActivity");

		if (isCallable(intent)) {
			BT_debugger.showIt(fragmentName + " Twitter app is present");

			try {
				getActivity().getPackageManager().getPackageInfo("com.twitter.android", 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				BT_debugger.showIt(fragmentName + " NameNotFoundException " + e);

			}
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setClassName("com.twitter.android", "com.twitter.android.composer.ComposerActivity");

			// The wildcard type lets one intent carry both the text and an optional image stream.
			shareIntent.setType("*/*");
			// The text is the initial text, a space, then the URL: "Hi" and "u" give "Hi u", and
			// two empty values give a single space.
			shareIntent.putExtra(Intent.EXTRA_TEXT, twitterInitialText + " " + twitterUrlAddress);

			// use an image from the assets folder or the downloaded one
			String appDataDirectory = galbemex_appDelegate.getApplication().getExternalCacheDir().getAbsolutePath()+"/";

			BT_debugger.showIt(fragmentName+": appDataDirectory = *"+appDataDirectory+"*");
			BT_debugger.showIt(fragmentName+": getCacheDir = *"+appDataDirectory+"*");
			
			// An asset file name longer than one character takes priority over the URL. The asset
			// is copied out of BT_Docs, and the URI is then built for that name in the external
			// cache directory.
			if (twitterImageFileName.length() > 1) {
				BT_debugger.showIt(fragmentName+": twitterImageFileName.length() > 1");
				saveAsFileName = twitterImageFileName;
				try {
					BT_fileManager.copyAssetToCache(assetsFolder, saveAsFileName);
					try {
						BT_debugger.showIt(fragmentName+": DID copy to cache");
						try {
							BT_fileManager.copyFileFromCacheToSDCard(saveAsFileName);
							BT_debugger.showIt(fragmentName+": DID copy from cache to sdcard");
							boolean fileExists = true;
							File appDataDirectoryImageFile = null;
							try {
								// new File does not check the disk, so fileExists only records
								// whether the File object could be built. The URI is set whether
								// or not the file is actually present.
								appDataDirectoryImageFile = new File(appDataDirectory, saveAsFileName);
							}
							catch(Exception e) {
								e.printStackTrace();
								BT_debugger.showIt(fragmentName+": Exception +++++++++++++"+e);
								fileExists = false;

							}
							if(fileExists) {
								uri = Uri.fromFile(appDataDirectoryImageFile);
							}
						} catch (Exception e) {
							// Probably do not have rights to the sd card and so on
							e.printStackTrace();
							BT_debugger.showIt(fragmentName+": DID NOT copy to cache");
						}

					} catch (Exception e) {
						// Probably do not have rights to the sd card and so on
						e.printStackTrace();
						BT_debugger.showIt(fragmentName+": DID NOT copy from cache to sdcard");
						Toast.makeText(getActivity(), "Could not copy image to SD card", Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					// Probably do not have rights to the sd card and so on
					e.printStackTrace();
					BT_debugger.showIt(fragmentName+": DID NOT copy to cache");
				}

			}
			else {
				if (twitterImageUrl.length() > 0) {
					BT_debugger.showIt(fragmentName+": !!!! downloading the image");

					Uri u = Uri.parse(twitterImageUrl);

					// For a URL ending in /img/cat.png this gives cat.png. A URL with no path
					// gives null; new File then throws NullPointerException, the catch takes it,
					// and no URI is set here.
					saveAsFileName = u.getLastPathSegment();
					BT_debugger.showIt(fragmentName+": saveAsFileName = "+saveAsFileName);
					boolean fileExists = true;
					File appDataDirectoryImageFile = null;
					try {
						appDataDirectoryImageFile = new File(appDataDirectory, saveAsFileName);
					}
					catch(Exception e) {
						e.printStackTrace();
						BT_debugger.showIt(fragmentName+": Exception +++++++++++++"+e);
						fileExists = false;

					}
					if(fileExists) {
						uri = Uri.fromFile(appDataDirectoryImageFile);
					}
				}
			}
			if (uri == null) {
				BT_debugger.showIt(fragmentName+": final uri = does not exist");
			} else {
				BT_debugger.showIt(fragmentName+": final uri = *"+uri.getPath()+"*");

				shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
			}

			// Marks the composer activity to be cleared from this task when the task is reset.
			shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			startActivityForResult(shareIntent, 0);

			// The next screen loads right after the composer starts, without waiting for its
			// result; an empty id falls back to screenDataItemId.
			if (twitterNextScreenItemId.length() > 0) {
				BT_debugger.showIt(fragmentName+" twitterNextScreenItemId = *"+twitterNextScreenItemId+"*");
				loadScreenWithItemId(twitterNextScreenItemId);
			} else {
				BT_debugger.showIt(fragmentName+" screenDataItemId = *"+screenDataItemId+"*");
				loadScreenWithItemId(screenDataItemId);
			}
		} else {
			//Twitter app is missing
			BT_debugger.showIt(fragmentName + " Twitter app is NOT present");
			twitterAppMissingDialogue();
		}

	}

	/**
	 * @return the twitterUrlAddress
	 */
	public String gettwitterUrlAddress() {
		return twitterUrlAddress;
	}

	/**
	 * @param twitterUrlAddress the twitterUrlAddress to set
	 */
	public void settwitterUrlAddress(String twitterUrlAddress) {
		this.twitterUrlAddress = twitterUrlAddress;
	}

	/**
	 * @return the twitterImageFileName
	 */
	public String gettwitterImageFileName() {
		return twitterImageFileName;
	}

	/**
	 * @param twitterImageFileName the twitterImageFileName to set
	 */
	public void settwitterImageFileName(String twitterImageFileName) {
		this.twitterImageFileName = twitterImageFileName;
	}

	/**
	 * @return the twitterImageUrl
	 */
	public String gettwitterImageUrl() {
		return twitterImageUrl;
	}

	/**
	 * @param twitterImageUrl the twitterImageUrl to set
	 */
	public void settwitterImageUrl(String twitterImageUrl) {
		this.twitterImageUrl = twitterImageUrl;
	}

	/**
	 * @return the twitterInitialText
	 */
	public String gettwitterInitialText() {
		return twitterInitialText;
	}

	/**
	 * @param twitterInitialText the twitterInitialText to set
	 */
	public void settwitterInitialText(String twitterInitialText) {
		this.twitterInitialText = twitterInitialText;
	}

	/**
	 * @return the twitterNextScreenItemId
	 */
	public String gettwitterNextScreenItemId() {
		return twitterNextScreenItemId;
	}

	/**
	 * @param twitterNextScreenItemId the twitterNextScreenItemId to set
	 */
	public void settwitterNextScreenItemId(String twitterNextScreenItemId) {
		this.twitterNextScreenItemId = twitterNextScreenItemId;
	}

	/**
	 * Fetches the URL's content, casts it to an InputStream and decodes it. Any exception,
	 * including content that is not a stream, falls back to decoding the resource with id
	 * defaultDrawable. A stream that does not decode gives null, because decodeStream returns null
	 * instead of throwing.
	 */
	public static Bitmap loadFrom(String url, Context context, int defaultDrawable) {
		Bitmap bitmap = null;
		try {
			InputStream is = (InputStream) new URL(url).getContent();
			try {
				bitmap = BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
		} catch (Exception e) {
			bitmap = BitmapFactory.decodeResource(context.getResources(), defaultDrawable);
		}
		return bitmap;
	}




	/**
	 * A BitmapDrawable hands back its own bitmap. Any other drawable is drawn onto a new ARGB_8888
	 * bitmap of its intrinsic size; a ColorDrawable reports -1 for both sides and so is rendered
	 * into a 1x1 bitmap.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {

		Bitmap bitmap = null;

		if (drawable instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			return bitmapDrawable.getBitmap();
		}

		// a size of 0 or less becomes 1 pixel
		int width = drawable.getIntrinsicWidth();
		if (width <= 0) {
			width = 1;
		}
		int height = drawable.getIntrinsicHeight();
		if (height <= 0) {
			height = 1;
		}
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);
		// Bounds are set to the whole canvas so the drawable fills the new bitmap.
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}
	/**
	 * Time of the last onBackPressed call in milliseconds. It starts at 0, so the first press only
	 * shows the toast.
	 */
	long back_pressed;
	/**
	 * Pops the back stack of the activity's fragment manager.
	 */
	public void popBackStack() {
		FragmentManager fm = getActivity().getFragmentManager();
		fm.popBackStack();
	} 
	/**
	 * Presses at 5000 and 5600 ms: 5000 + 1000 > 5600, so the second press pops. A press at 6500
	 * after one at 5000 only shows the toast again.
	 */
	public void onBackPressed() { 
		// a second press within one second pops the back stack
		if (back_pressed + 1000 > System.currentTimeMillis()) {
			popBackStack();
		} else {
			Toast.makeText(getActivity(), "Press once again to exit!", Toast.LENGTH_SHORT).show();
		}
		// Recorded after the check, so each press is compared with the one before it.
		back_pressed = System.currentTimeMillis();

	}

	/**
	 *  This method is called when the screen is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy(); // nothing for now
	}

	/**
	 *  This method is called when the screen is resumed.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Cleared on every resume, as it is in onCreateView; only the polling thread in
		// downloadMethod sets it to true.
		finishedDownloading = false;
	}

	/**
	 *  This method is called when saving the screen state.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 *  This method is called when the screen is paused.
	 */
	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT. The result is true
	 * when at least one such activity matches.
	 */
	private boolean isCallable(Intent intent) {
		List<ResolveInfo> list = getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}



	/**
	 * Offers to open the Twitter app's login activity: Yes dismisses the dialog and starts that
	 * activity, No only dismisses it.
	 */
	public void runTwitterAppDialogue() {
		BT_debugger.showIt(fragmentName + " runTwitterAppDialogue started");
		confirmTwitterAppDialogue = new AlertDialog.Builder(getActivity()).create();
		confirmTwitterAppDialogue.setTitle("Run Twitter app now?");
		confirmTwitterAppDialogue.setMessage("You are not logged in into the Twitter");
		confirmTwitterAppDialogue.setIcon(R.drawable.icon);

		confirmTwitterAppDialogue.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				confirmTwitterAppDialogue.dismiss();

				Intent intent = new Intent(Intent.CATEGORY_LAUNCHER);
				intent.setClassName("com.twitter.android", "com.twitter.android.LoginActivity");

				startActivity(intent);
			}
		});

		confirmTwitterAppDialogue.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				confirmTwitterAppDialogue.dismiss();
			}
		});

		confirmTwitterAppDialogue.show();
	}

	/**
	 * Has a single Cancel button that dismisses it; after that, TwitterCode does nothing further.
	 */
	public void twitterAppMissingDialogue() {
		BT_debugger.showIt(fragmentName + " twitterAppMissingDialogue started");
		confirmAppMissingDialogue = new AlertDialog.Builder(getActivity()).create();
		confirmAppMissingDialogue.setTitle("Please confirm");
		confirmAppMissingDialogue.setMessage("Twitter app is missing");
		confirmAppMissingDialogue.setIcon(R.drawable.icon);

		confirmAppMissingDialogue.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				confirmAppMissingDialogue.dismiss();
			}
		});

		confirmAppMissingDialogue.show();
	}



	/**
	 * With neither a file name nor a URL, it falls back to a bundled image name. A name longer
	 * than one character is looked up as a drawable and nothing is downloaded; shorter names fall
	 * through to the URL. A URL longer than one character is fetched twice on a background thread,
	 * once through loadFrom and once through BT_downloader, and each result is saved through
	 * saveImageToCache. The method returns without waiting for that thread.
	 */
	public void downloadImage() {
		if ((twitterImageFileName.length() < 1) && (twitterImageUrl.length() < 1)) {
			twitterImageFileName = "wb_abstractblue.png";
		}
		if (twitterImageFileName.length() > 1) {
			myHeaderImageDrawable = BT_fileManager.getDrawableByName(twitterImageFileName);
			if (myHeaderImageDrawable != null) {
				BT_debugger.showIt(fragmentName+":downloadImage header image exists in resources folder: \""+twitterImageFileName+"\"");
			} else {
				BT_debugger.showIt(fragmentName+":downloadImage header image does NOT exist in resources folder: \""+twitterImageFileName+"\"");
			}
		} else {

			if (twitterImageUrl.length() > 1) {
				BT_debugger.showIt(fragmentName + ":twitterImageUrl.length() > 1 == "+ twitterImageUrl.length());
				cachedFileName = BT_strings.getSaveAsFileNameFromURL(twitterImageUrl);

				BT_debugger.showIt(fragmentName+": checking cache for header image: \""+cachedFileName+"\"");
				BT_debugger.showIt(fragmentName+": else twitterImageUrl.length() > 1 == "+ twitterImageUrl.length());

				BT_debugger.showIt(fragmentName + " twitterImageUrl before getImageFromURL = *"+ twitterImageUrl + "*"  + " c = *" + context.getExternalCacheDir().getPath() + "*");
				BT_downloader downloader = new BT_downloader(twitterImageUrl);
				Uri u = Uri.parse(twitterImageUrl);

				// A final local is needed because the runnable captures it. It shadows the field
				// of the same name, which stays unchanged.
				final String saveAsFileName = u.getLastPathSegment();
				downloader.setSaveAsFileName(saveAsFileName);
				// download the image in the background and save it to the cache
				Thread thread = new Thread(new Runnable() {   
					@Override
					public void run() {
						try { 
							BT_debugger.showIt(fragmentName+":thread run start ");
							Bitmap loadedBitmap = loadFrom(twitterImageUrl, context, 1);

							// Both saves use the same name, so the second, from downloader's drawable,
							// replaces the first. A null drawable makes drawableToBitmap throw,
							// which the outer catch takes, leaving the first save in place.
							saveImageToCache(loadedBitmap, saveAsFileName);
							//The image I want to download
							Drawable downloadedDrawable = downloader.downloadDrawable();
							Bitmap downloadedBitmap = drawableToBitmap(downloadedDrawable);

							saveImageToCache(downloadedBitmap, saveAsFileName);

							FileOutputStream out = null;
							try {
								BT_debugger.showIt(fragmentName+":thread after FileOutputStream out");
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								if (out != null) {
									try {
										out.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							BT_debugger.showIt(fragmentName+" Exception "+e);
						}
					}

				});
				thread.start();
			}
		}
	}

	/**
	 * Bound to the thread that constructs the fragment. Each message only logs when
	 * myHeaderImageDrawable is still null.
	 */
	Handler downloadHeaderImageHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (myHeaderImageDrawable == null) {
				BT_debugger.showIt(fragmentName+":downloadHeaderImageHandler myHeaderDrawable is null?");
			}
		}
	};

	/**
	 * Background thread that merges BT variables into twitterImageUrl, downloads the result
	 * through BT_downloader, stores the drawable in myHeaderImageDrawable and then messages
	 * downloadHeaderImageHandler.
	 */
	public class DownloadHeaderImageWorker extends Thread {
		// ###### Prepare for downloading the image in the background
		boolean threadRunning = false;
		String downloadURL = "";
		String saveAsFileName = "";

		void setThreadRunning(boolean bolRunning) {
			threadRunning = bolRunning;
		}
		void setDownloadURL(String theURL) {
			downloadURL = theURL;
		}
		void setSaveAsFileName(String theFileName) {
			saveAsFileName = theFileName;
		}

		public void run() { // download the image in background
			BT_debugger.showIt(fragmentName+":DownloadHeaderImageWorker run");
			galbemex_appDelegate.rootApp.setCurrentScreenData(screenData);
			String useURL = BT_strings.mergeBTVariablesInString(twitterImageUrl);
			BT_debugger.showIt(fragmentName+": downloading image from "+useURL);
			BT_downloader objDownloader = new BT_downloader(useURL);
			objDownloader.setSaveAsFileName(saveAsFileName);
			myHeaderImageDrawable = objDownloader.downloadDrawable();
			// When finished unset the flag to catch the case where the user immediately hits
			// the back button to go to previous screen
			setThreadRunning(false);
			// notify the handler that the download finished
			downloadHeaderImageHandler.sendMessage(downloadHeaderImageHandler.obtainMessage());
		}
	}
}
