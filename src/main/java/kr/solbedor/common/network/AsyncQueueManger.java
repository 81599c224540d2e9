/*
 * Keeps a list of started AsyncTasks so subclasses can track them by key. addTask records and
 * starts a task, and removeTask drops the first task whose key matches.
 */
package kr.solbedor.common.network;

import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

public abstract class AsyncQueueManger {

	protected ArrayList<BaseAsyncTask> tasks = new ArrayList<BaseAsyncTask>();

	protected void addTask(BaseAsyncTask task) {
		tasks.add(task);
		task.execute();
	}

	protected void removeTask(String key) {
		BaseAsyncTask removeTask = null;
		for (BaseAsyncTask task : tasks) {
			if (task.getKey().equals(key)) {
				removeTask = task;
				break;
			}
		}

		if(null != removeTask)
			tasks.remove(removeTask);
		else
			Log.e("Solbedor", "There's not task has the key!");
	}

	protected abstract class BaseAsyncTask extends AsyncTask<Void, Void, Void> {

		/** Download Url. */
		protected String url;
		protected String key;

		public BaseAsyncTask(String key, String url) {
			if (!url.contains("http")) {
				this.url = "http://" + url;
			} else {
				this.url = url;
			}
			this.key = key;
		}

		public String getUrl() {
			return url;
		}

		public String getKey() {
			return key;
		}
	}
}
