/*
 * Runs the SDK's HTTP work as AsyncTasks started through the parent queue. download() fills a View
 * from a one-hour file cache in the app cache directory, or else fetches the image in a background
 * task. setDefaultData() fetches the initialize JSON and passes a parsed SolbedorAdsData to the
 * listener. Each task does its network I/O in doInBackground and reports through RequestListener
 * from onPostExecute.
 */
package kr.solbedor.common.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

import kr.solbedor.common.data.SolbedorAdsData;
import kr.solbedor.sdk.Const.SolbedorConst;
import kr.solbedor.sdk.Util.SolbedorUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncHttpRequest extends AsyncQueueManger {

	/**
	 * Process-wide instance that getInstance creates once, so the Context from that first call is
	 * the one used later for the cache directory, resources and package name.
	 */
	public static AsyncHttpRequest instance = null;
	private Context mContext = null;

	/** Do not use this Constructor directly. */
	public AsyncHttpRequest(Context context) {
		mContext = context;
	}

	/**
	 * AsyncHttpRequest를 반환한다. 최초엔 null 이므로 AsyncHttpRequest(Context context)
	 * 생성자를 통해 생성하지만 그 이후부터는 생성된 인스턴스가 반환된다.
	 */
	public static AsyncHttpRequest getInstance(Context context) {
		if (instance == null) {
			instance = new AsyncHttpRequest(context);
		}
		return instance;
	}

	/**
	 * A cache hit sets the bitmap and calls the listener before this method returns. A miss queues
	 * an AsyncDownloadTask whose key later names both the cache file and the task removed on
	 * completion.
	 */
	public void download(String key, String url, View view, RequestListener listener) {
		/* If there's a cached image, load it. */
		Bitmap bitmap = loadCache(key);
		if (bitmap != null) {
			if (view instanceof ImageView) {
				((ImageView) view).setImageBitmap(bitmap);
			} else {
				view.setBackgroundDrawable(
						new BitmapDrawable(view.getContext().getResources(), bitmap)
						);
			}
			listener.onDownloadRequestCompleted(key, url);
		} else {
			AsyncDownloadTask task = new AsyncDownloadTask(key, url, view, listener, false);
			addTask(task);
		}
	}

	private String getCacheKeyFromUrl(String url) {
		return url.replaceAll("/", "_");
	}

	private String getCachePathFromKey(String key) {
		return mContext.getCacheDir() + "/" + key;
	}

	/**
	 * Reads only when existsCache accepts the file. Stream failures are logged and yield null,
	 * which download treats as a cache miss.
	 */
	protected Bitmap loadCache(String key) {
		if (existsCache(key)) {
			String path = getCachePathFromKey(key);
			try {
				SolbedorUtil.Log("cache loaded : " + key);
				FileInputStream inputStream = new FileInputStream(path);
				Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
				inputStream.close();
				return bitmap;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
		return null;
	}

	protected boolean existsCache(String key) {
		String cachePath = getCachePathFromKey(key);
		File file = new File(cachePath);

		// A missing file reports lastModified as 0, so its age equals the current epoch time and
		// the check below returns false before exists() is reached.
		Date lastModDate = new Date(file.lastModified());
		SolbedorUtil.Log("time : " + (System.currentTimeMillis() - lastModDate.getTime()));

		// 1000*60*60 is 3,600,000 ms, so a file written 30 minutes ago (1,800,000 ms) passes and
		// falls through to exists().
		if(System.currentTimeMillis() - lastModDate.getTime() >= 1000*60*60){
			return false;   //파일이 수정된 시점에서 1시간이 지났다면 캐시가 없는 것으로 보고 return false
		}

		return file.exists();
	}

	/**
	 * Writes the bitmap as PNG, replacing any file for the key and so restarting its one-hour age.
	 * The quality argument is ignored for lossless PNG, and the method returns false when the
	 * stream cannot be opened or written.
	 */
	protected boolean saveCache(String key, Bitmap bitmap) {
		String path = getCachePathFromKey(key);
		SolbedorUtil.Log("saveCache : " + key + "/" + path);
		FileOutputStream outputStream;
		try {
			outputStream = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
			outputStream.close();
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	private class AsyncDownloadTask extends BaseAsyncTask{

		Bitmap bitmap;
		View targetView;
		RequestListener mListener;
		boolean useMemoryCache, isDownloaded;

		public AsyncDownloadTask(String key, String url, View targetView, RequestListener listener, boolean useMemoryCache) {
			super(key, url);
			this.targetView = targetView;
			this.mListener = listener;
			this.useMemoryCache = useMemoryCache;
		}

		/**
		 * Runs off the main thread and leaves bitmap null for an empty url, which onPostExecute
		 * reports as an error.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			if (TextUtils.isEmpty(url)) return null;
			bitmap = getImageFromURL(getUrl());

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the main thread, where the view can be updated. Caching and applying the
			// bitmap happen only when a listener is set, while removeTask runs in every case.
			if (mListener != null) {
				if (bitmap == null) {
					mListener.onRequestError(url, null);
				} else {
					saveCache(key, bitmap);
					if (targetView instanceof ImageView) {
						((ImageView) targetView).setImageBitmap(bitmap);
					} else {
						targetView.setBackgroundDrawable(
								new BitmapDrawable(mContext.getResources(), bitmap)
								);
					}
					mListener.onDownloadRequestCompleted(key, url);
				}
			}
			removeTask(getKey());
		}

		private Bitmap getImageFromURL(String imageUrl) {
			Bitmap imgBitmap = null;
			try{

				URL imgUrl = new URL(imageUrl);
				URLConnection conn = imgUrl.openConnection();
				conn.connect();
				int nSize = conn.getContentLength();
				// getContentLength is -1 when the length is unknown, and BufferedInputStream
				// throws for a size of 0 or less, so its default size is used then.
				BufferedInputStream bis = nSize > 0 ? new BufferedInputStream(conn.getInputStream(), nSize) : new BufferedInputStream(conn.getInputStream());
				imgBitmap = BitmapFactory.decodeStream(bis);
				bis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return imgBitmap;
		}
	}

	public void setDefaultData(RequestListener listener){
		// SolbedorConst.DEBUG picks the development or production initialize endpoint.
		AsyncDefaultData Task = new AsyncDefaultData(SolbedorConst.INITIALIZE_KEY, SolbedorConst.DEBUG?SolbedorConst.DEBUG_INITIALIZE_URL:SolbedorConst.INITIALIZE_URL, listener);
		addTask(Task);
	}

	private class AsyncDefaultData extends BaseAsyncTask{

		HttpURLConnection urlConnection;
		String mUrl, resultString = null;
		RequestListener mListener;

		public AsyncDefaultData(String key, String url, RequestListener listener) {
			super(key, url);
			mUrl = url;
			mListener = listener;
		}

		@Override
		protected Void doInBackground(Void... params) {

			SolbedorUtil.Log(mUrl);
			resultString = getJsonFromURL(mUrl);
			SolbedorUtil.Log(resultString);

			return null;
		}

		/**
		 * Body parse errors reach onRequestError with the exception text. SolbedorAdsData swallows
		 * its own field errors, so a body without Certification_Status leaves certCode false and
		 * is reported as CERTIFICATE_ERROR.
		 */
		@Override
		protected void onPostExecute(Void result) {
			if (mListener != null) {
				if (resultString == null) {
					mListener.onRequestError(mUrl, null);
				} else {
					JSONObject object = null;
					SolbedorUtil.Log("resultString : " + resultString);
					try {
						object = new JSONObject(resultString);
						SolbedorAdsData adsData = new SolbedorAdsData(object);
						if (adsData.isCertCode()) {
							mListener.onStringRequestCompleted(mUrl, adsData);
						} else {
							mListener.onRequestError(mUrl, SolbedorConst.CERTIFICATE_ERROR);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						mListener.onRequestError(mUrl, e.toString());
					}

				}
			}
		}

		/**
		 * Adds the package name and the app key from manifest metadata as query parameters, then
		 * joins the response lines without separators. On failure it returns the text read so far,
		 * and an empty string makes the JSONObject constructor in onPostExecute throw.
		 */
		private String getJsonFromURL(String url) {
			StringBuilder result = new StringBuilder();

			try{
				String tmpUrl = String.format(url + "?Package_Name=%s&Certification_Code=%s", mContext.getPackageName(), SolbedorUtil.getMetadata(mContext, SolbedorConst.SOLBEDOR_APP_KEY));
				URL url1 = new URL(tmpUrl);
				urlConnection = (HttpURLConnection) url1.openConnection();

				InputStream in = new BufferedInputStream(urlConnection.getInputStream());
				BufferedReader reader = new BufferedReader(new InputStreamReader(in));

				String line;
				while ((line = reader.readLine()) != null) {
					result.append(line);
				}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				urlConnection.disconnect();
			}

			return result.toString();
		}

	}

}
