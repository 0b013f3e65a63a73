/*
 * Applies a binary patch to a file in a background service and reports the outcome. startMerge
 * picks a runner by API level: below 26 an IntentService, otherwise a JobScheduler job. For the
 * job path, a check five seconds later falls back to the IntentService. Both runners pass the same
 * four string extras to applyPatch, which verifies the patch MD5, writes the output to a temporary
 * file and moves it next to the target. It then hands a MergeResult to MergeResultService. A
 * process-wide flag lets only one applyPatch run at a time.
 */
package com.jalnelix.android.lib.supdate;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PersistableBundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class MergeService {

	private static final String MERGE_CONFIG_KEY = "merge_config";

	static final int RETRY_DELAY_MS = 1000;

	private static final int ANDROID_O_SDK = 26;

	private static int FOREGROUND_ID = -1119860828;

	/**
	 * Bound to the main looper, so the delayed fallback check runs on the main thread whichever
	 * thread calls startMerge.
	 */
	private static Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * ensure only a single task running.
	 */
	private static AtomicBoolean running = new AtomicBoolean(false);

	/**
	 * Applies the patch described by the intent extras and reports the result
	 * to {@link MergeResultService}.
	 */
	private static void applyPatch(Context context, @NonNull Intent intent) {
		// A second call while one is running returns without applying or reporting anything. The
		// early return below and the last line of the method set the flag back to false.
		if (!running.compareAndSet(false, true)) {
			PatchFileUtils.logger.w("TinkerPatchService doApplyPatch is running by another runner.");
			return;
		}
		if (intent == null) {
			running.set(false);
			return;
		}

		// A missing extra becomes a null field; the MD5 check below rejects a null MD5.
		MergeConfig config = new MergeConfig.MergeConfigBuilder()
				.setNewFilePath(intent.getStringExtra("newFilePath"))
				.setOldFilePath(intent.getStringExtra("oldFilePath"))
				.setPatchMD5(intent.getStringExtra("patchMD5"))
				.setPatchPath(intent.getStringExtra("patchPath"))
				.build();

		File oldFile = new File(config.oldFilePath);
		File newFile = new File(config.newFilePath);
		File patchFile = new File(config.patchPath);
		long start = SystemClock.elapsedRealtime();
		Exception e = null;
		int result = 0;
		try {
			// Creates the target directory so the final move has somewhere to go.
			if (!newFile.getParentFile().exists()) {
				newFile.getParentFile().mkdirs();
			}
			// Output goes first to <filesDir>/smart_update/<new file name>; for example, a target
			// ending in app.apk gives smart_update/app.apk. The target directory therefore
			// receives a file only after the patch applied with result 1.
			File tmpFastFile = new File(context.getFilesDir().getAbsolutePath() + File.separator + "smart_update" + File.separator + newFile.getName());
			if (!tmpFastFile.getParentFile().exists()) {
				tmpFastFile.getParentFile().mkdirs();
			}
			// md5Hex yields lower-case hex, so the compare ignores case. A null or mismatching MD5
			// throws, is caught below, and leaves result at 0 with the exception recorded.
			if (config.patchMD5 == null || !config.patchMD5.equalsIgnoreCase(md5Hex(patchFile))) {
				throw new Exception("patch md5 mismatch");
			}
			// Only a result of 1 is moved into the target's directory; a failed move turns the
			// result into 4.
			result = PatchApplier.apply(oldFile, tmpFastFile, patchFile);
			if (result == 1) {
				if (!PatchFileUtils.moveFile(tmpFastFile, newFile.getParentFile())) {
					result = 4;
				}
			}
		} catch (Exception throwable) {
			e = throwable;
			PatchFileUtils.logger.e("patchFast fail, exception:" + e);
		}

		long end = SystemClock.elapsedRealtime();
		// An elapsed-realtime difference, so wall-clock changes do not affect it; it covers
		// hashing, applying and moving.
		long cost = end - start;
		MergeResult mergeResult = new MergeResult();
		mergeResult.costTime = cost;
		mergeResult.e = e;
		mergeResult.result = result;
		// The patch path, not the output path, is reported; MergeResultService uses it to record
		// status under the patch file's name.
		mergeResult.rawPathFilePath = config.patchPath;
		MergeResultService.startResultService(context, mergeResult);
		running.set(false);
	}

	/**
	 * Streams the file in 8 KB chunks into an MD5 digest and renders the 16 bytes as 32 lower-case
	 * hex digits. The & 0xff stops a negative byte such as -1 from sign-extending, so it prints as
	 * ff. A missing or unreadable file throws to the caller.
	 */
	private static String md5Hex(File file) throws Exception {
		MessageDigest digest = MessageDigest.getInstance("MD5");
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				digest.update(buffer, 0, read);
			}
		} finally {
			in.close();
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : digest.digest()) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/**
	 * Every Throwable is caught and logged, so the caller never sees a failure to start.
	 */
	public static void startMerge(final Context context, final MergeConfig config) {
		try {
			if (Build.VERSION.SDK_INT < ANDROID_O_SDK) {
				startWithIntentService(context, config);
			} else {
				try {
					// Whether or not scheduling works, the check posted below runs five seconds
					// later. If ServiceChecker reports no runner running, it starts the
					// IntentService runner.
					scheduleJob(context, config);
				} catch (Throwable throwable) {
					// ignore.
				}
				mainHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						PatchFileUtils.logger.i("check if patch service is running.");
						if (!ServiceChecker.isRunning(context)) {
							PatchFileUtils.logger.w("patch service is not running, retry with IntentService.");
							try {
								startWithIntentService(context, config);
								PatchFileUtils.logger.i("successfully start patch service with IntentService.");
							} catch (Throwable throwable) {
								PatchFileUtils.logger.e("failure to start patch service with IntentService");
							}
						}
					}
				}, TimeUnit.SECONDS.toMillis(5));
			}
		} catch (Throwable throwable) {
			PatchFileUtils.logger.e("start patch service fail, exception:" + throwable);
		}
	}

	/**
	 * Schedules JobServiceRunner under a fixed job ID, which replaces any pending job with that
	 * ID, and carries the four config strings in a PersistableBundle. The 5 ms override deadline
	 * lets the job run almost at once. Returns true only when the scheduler accepts the job, and
	 * false when the scheduler service is unavailable.
	 */
	@TargetApi(21)
	private static boolean scheduleJob(Context context, MergeConfig config) {
		PatchFileUtils.logger.i("run patch service by job scheduler.");

		boolean success = false;

		JobInfo.Builder builder = new JobInfo.Builder(
				-252579084,
				new ComponentName(context, JobServiceRunner.class)
		);

		PersistableBundle persistableBundle = new PersistableBundle();
		persistableBundle.putString("oldFilePath", config.oldFilePath);
		persistableBundle.putString("newFilePath", config.newFilePath);
		persistableBundle.putString("patchMD5", config.patchMD5);
		persistableBundle.putString("patchPath", config.patchPath);
		builder.setExtras(persistableBundle);
		builder.setOverrideDeadline(5);

		JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		if (jobScheduler == null) {
			PatchFileUtils.logger.e("jobScheduler is null.");
		} else {
			int resultCode = jobScheduler.schedule(builder.build());
			success = resultCode == JobScheduler.RESULT_SUCCESS;
		}

		return success;
	}

	/**
	 * The extra keys must match those applyPatch reads and scheduleJob writes.
	 */
	private static void startWithIntentService(Context context, MergeConfig config) {
		PatchFileUtils.logger.i("run merge service by intent service.");
		Intent intentService = new Intent(context, IntentServiceRunner.class);
		intentService.putExtra("oldFilePath", config.oldFilePath);
		intentService.putExtra("newFilePath", config.newFilePath);
		intentService.putExtra("patchMD5", config.patchMD5);
		intentService.putExtra("patchPath", config.patchPath);
		context.startService(intentService);
	}

	/**
	 * Follows the same API-level split as startMerge, so it names the runner that path starts
	 * first.
	 */
	public static Class<? extends Service> getRunnerClass() {
		if (Build.VERSION.SDK_INT < ANDROID_O_SDK) {
			return IntentServiceRunner.class;
		} else {
			return JobServiceRunner.class;
		}
	}

	/**
	 * Runs applyPatch for a scheduled job on an AsyncTask thread. onStartJob returns true because
	 * the work goes on after it returns and ends with jobFinished.
	 */
	@TargetApi(21)
	public static class JobServiceRunner extends JobService {

		private JobTask patchTask = null;

		@Override
		public boolean onStartJob(JobParameters params) {
			patchTask = new JobTask(this);
			patchTask.execute(params);
			return true;
		}

		@Override
		public boolean onStopJob(JobParameters params) {
			PatchFileUtils.logger.w("Stopping TinkerPatchJob service.");
			if (patchTask != null) {
				patchTask.cancel(true);
				patchTask = null;
			}

			// false tells the scheduler not to retry the stopped job.
			return false;
		}

		/**
		 * Holds the service weakly so the pending task does not keep a destroyed service alive. If
		 * the service is gone, the patch is skipped and jobFinished is not called.
		 */
		private static class JobTask extends AsyncTask<JobParameters, Void, Void> {
			private final WeakReference<JobService> serviceRef;

			JobTask(JobService service) {
				this.serviceRef = new WeakReference<>(service);
			}

			@Override
			protected Void doInBackground(JobParameters... jobParameters) {
				JobParameters parameters = jobParameters[0];
				PersistableBundle persistableBundle = parameters.getExtras();
				// Rebuilds the Intent applyPatch expects from the bundle, using the keys
				// scheduleJob wrote.
				Intent intent = new Intent();
				intent.putExtra("oldFilePath", persistableBundle.getString("oldFilePath"));
				intent.putExtra("newFilePath", persistableBundle.getString("newFilePath"));
				intent.putExtra("patchMD5", persistableBundle.getString("patchMD5"));
				intent.putExtra("patchPath", persistableBundle.getString("patchPath"));
				JobService runningService = this.serviceRef.get();
				if (runningService == null) {
					PatchFileUtils.logger.e("unexpected case: holder job service is null.");
				} else {
					Context context = runningService.getApplicationContext();
					applyPatch(context, intent);
					finishJob(parameters);
				}

				return null;
			}

			private void finishJob(JobParameters parameters) {
				JobService service = this.serviceRef.get();
				if (service != null) {
					// false marks the job done without rescheduling.
					service.jobFinished(parameters, false);
				}
			}
		}
	}

	/**
	 * Runner below API 26 and the fallback on newer versions. The IntentService calls
	 * onHandleIntent on its worker thread, one intent at a time.
	 */
	public static class IntentServiceRunner extends IntentService {
		public IntentServiceRunner() {
			super("TinkerPatchService");
		}

		@Override
		protected void onHandleIntent(@Nullable Intent intent) {
			this.increasePriority();
			applyPatch(this.getApplicationContext(), intent);
		}

		/**
		 * Tries to put the service in the foreground with a bare Notification. It skips this on
		 * API 26 and above and on one manufacturer, as the logs say; any failure is only logged.
		 */
		private void increasePriority() {
			if (Build.VERSION.SDK_INT >= ANDROID_O_SDK) {
				PatchFileUtils.logger.i("for system version >= Android O, we just ignore increasingPriority job to avoid crash or toasts.");
				return;
			} else if ("ZUK".equals(Build.MANUFACTURER)) {
				PatchFileUtils.logger.i("for ZUK device, we just ignore increasingPriority job to avoid crash.");
				return;
			}
			PatchFileUtils.logger.i("try to increase patch process priority");

			try {
				Notification notification = new Notification();
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
					startForeground(FOREGROUND_ID, notification);
				} else {
					startForeground(FOREGROUND_ID, notification);
					// From API 18 on, also starts InnerService, which uses the same foreground ID.
					startService(new Intent(this, InnerService.class));
				}
			} catch (Throwable throwable) {
				PatchFileUtils.logger.i("try to increase patch process priority error:" + throwable);
			}
		}

		/**
		 * Enters the foreground with the shared FOREGROUND_ID, stops itself at once, and on
		 * destroy removes its notification with stopForeground(true).
		 */
		public static class InnerService extends Service {
			@Override
			public void onCreate() {
				super.onCreate();
				try {
					startForeground(FOREGROUND_ID, new Notification());
				} catch (Throwable thr) {
					PatchFileUtils.logger.e("InnerService set service for push exception:%s.", thr);
				}
				stopSelf();
			}

			@Override
			public void onDestroy() {
				stopForeground(true);
				super.onDestroy();
			}

			@Override
			public IBinder onBind(Intent intent) {
				return null;
			}
		}
	}

}
