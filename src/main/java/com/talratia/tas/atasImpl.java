/*
 * Drives SDK startup. It checks the context and client info, rejects some ABIs, loads the native
 * libraries in a fixed order, copies the client info and any callback map into native records, and
 * calls the native initializer. On status 0 or -9 it marks the library running, saves the logging,
 * service and job-interval settings in private SharedPreferences, and then starts a scheduled job
 * or a background service. The running flag, guarded by the class lock, decides whether the job
 * interval comes from native code or from the saved preferences. restartService later reuses the
 * saved run flag.
 */
package com.talratia.tas;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.talratia.taz.res.TazStrings;
import com.talratia.taz.service.TasJobScheduler;
import com.talratia.taz.service.TasService;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class atasImpl {
	public static final String TAG = TazStrings.tag_taz.get();

	public static final String PREFS_FILE = TazStrings.taz_service_prefs_file.get();
	public static final String SUPPRESS_LOGS_KEY = TazStrings.taz_id_suppress_logs.get();
	public static final String RUN_SERVICE_KEY = TazStrings.taz_id_run_service.get();
	public static final String JOB_INTERVAL_KEY = TazStrings.taz_id_job_interval.get();
	public static final String CALLED_FROM_TAS_KEY = TazStrings.taz_id_called_from_tas.get();

	private static boolean running = false;
	/**
	 * Created lazily and then reused, so keys put by earlier initializeWithFlag calls stay in the
	 * map passed to later calls.
	 */
	private static Map<Integer, Object> callbacks = null;

	public static boolean isRunning() {
		synchronized (atasImpl.class) {
			return running;
		}
	}

	public static void setRunning(final boolean v) {
		synchronized (atasImpl.class) {
			running = v;
		}
	}

	private static Object putCallbackValue(final int key, final long value) {
		if (callbacks == null) {
			callbacks = new HashMap<>();
		}
		callbacks.put(key, value);
		return callbacks;
	}

	private static TasInitEntry createInitEntry(final int key, final long value) {
		final TasInitEntry entry = new TasInitEntry();
		entry.setKey(key);
		entry.setValue(new TAS_OBJECT(value));
		return entry;
	}

	public static int TasInitializeImpl(final Context application_context, final TAS_CLIENT_INFO clientInfo, final int flags,
			boolean hasHookingLibrary, private_tas_init_values tas_private_init) {
		return initializeImpl(application_context, clientInfo, flags, hasHookingLibrary, tas_private_init, null);
	}

	@SuppressWarnings("unchecked")
	public static int initializeWithFlag(final Context application_context, final TAS_CLIENT_INFO clientInfo, final int flags,
			boolean hasHookingLibrary, private_tas_init_values tas_private_init, long exceptionCallback) {
		Map<Integer, Object> values = null;
		// Any nonzero argument adds the exception-callback entry with value 0. For example,
		// TasInitializeWithCallback passes 1 (TAS_EXCEPTION_CALLBACK_KEY) when a callback is
		// given, which yields the single entry {1 → 0L}. The Java callback object itself stays in
		// atas.
		if (exceptionCallback != 0L) {
			values = (Map<Integer, Object>) putCallbackValue(atas.TAS_EXCEPTION_CALLBACK_KEY, 0);
		}
		return initializeImpl(application_context, clientInfo, flags, hasHookingLibrary, tas_private_init, values);
	}

	public static int initializeWithMap(final Context application_context, final TAS_CLIENT_INFO clientInfo, final int flags,
			boolean hasHookingLibrary, private_tas_init_values tas_private_init, final Map<Integer, Object> values) {
		return initializeImpl(application_context, clientInfo, flags, hasHookingLibrary, tas_private_init, values);
	}

	public static int checkAbiAndLoadLibraries(final Context context, boolean hasHookingLibrary, final boolean is_log_normal) {

		String arch;
		// SUPPORTED_ABIS exists only from API 21, and index 0 is the preferred ABI. A 64-bit
		// device that can also run 32-bit code is therefore judged by its 64-bit ABI.
		if (Build.VERSION.SDK_INT >= 21) {
			arch = Build.SUPPORTED_ABIS[0];
		} else {
			arch = Build.CPU_ABI; // Obsolete, use for devices with API lower than 21. 
		}

		if (arch.equals(TazStrings.arch_armeabi.get()) || arch.equals(TazStrings.arch_mips.get()) || arch.equals(TazStrings.arch_mips64.get())) {

			Log.e(TAG, TazStrings.device_arch_not_supported.get());
			return -10;

		} else {

			// Load needed libraries
			boolean ret = loadNativeLibrary(context,hasHookingLibrary) == 0;
			if (!ret) {
				// the message is built but not logged
				TazStrings.err_load_necessary_libraries.get();
				return -2;
			}

			// Ensure JNI library is of correct version
			if (!JNIVersion.checkJNIVersion()) {
				return -2;
			}
			// Runs only after the libraries load and the version check passes, because it is a
			// native method. Any nonzero result becomes -1.
			if (TasLibNative.o(context, is_log_normal) != 0) {
				return -1;
			}
			return 0;
		}
	}

	private static native long j();

	private static long getJobInterval(final Context context) {
		
		// 15 minutes is 900000 ms; this value is returned unchanged when the job service is not
		// used.
		long retval = TimeUnit.MINUTES.toMillis(15);
		
		if (!TasService.useJobService(context)) {
			return retval;
		}
		
		// initializeImpl sets running true only after native init returns 0 or -9, so j() is
		// called only once the libraries are loaded. Otherwise the saved interval is used, with 15
		// minutes as the default.
		if (isRunning()) {
			retval = j();
		} else {
			final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
			retval = prefs.getLong(JOB_INTERVAL_KEY, retval);
		}
		
		return retval;
	}

	private static void saveSettings(final Context context, final boolean doNotLogVendorInfo,
			boolean startService, long jobInterval) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// clear() removes every key in the file first, so only these three settings remain.
		// commit() writes synchronously and blocks until the write is done.
		editor.clear();
		editor.putBoolean(SUPPRESS_LOGS_KEY, doNotLogVendorInfo);
		editor.putBoolean(RUN_SERVICE_KEY, startService);
		editor.putLong(JOB_INTERVAL_KEY, jobInterval);
		editor.commit();
	}

	@SuppressWarnings("unchecked")
	private static int initializeImpl(final Context application_context, final TAS_CLIENT_INFO clientInfo, final int flags,
			boolean hasHookingLibrary, private_tas_init_values tas_private_init, final Map<Integer, Object> values) {

		try {
			if (application_context == null) {
				throw new NullPointerException(TazStrings.wrong_context.get());
			}

			if (clientInfo == null) {
				throw new NullPointerException(TazStrings.wrong_client_info.get());
			}

			final Context context = application_context.getApplicationContext();

			// get initial flags
			final boolean is_log_normal = ((flags & 8) != 0);

			int retval = checkAbiAndLoadLibraries(context, hasHookingLibrary, is_log_normal);
			if (retval != 0) {
				return retval;
			}

			// invoke the initialization function implemented by the underlying SDK component
			final TasClientInfoNative clientInfo_ = new TasClientInfoNative();
			clientInfo_.setClientId(clientInfo.getClientId());
			clientInfo_.setClientKey(clientInfo.getClientKey());
			clientInfo_.setComment(clientInfo.getComment());
			clientInfo_.setVendorId(clientInfo.getVendorId());

			int values_size = 0;
			if (values != null) {
				if (values.size() > 0) {
					values_size = values.size();
				}
			}
			final TasInitEntry[] entries = new TasInitEntry[values_size];
			int curent=0;
			if (values_size > 0) {
				Set<Map.Entry<Integer, Object>> set = values.entrySet();
				for (final Map.Entry<Integer, Object> entry : set) {
					long value=0;
					try {
						// Only values that unbox to Long are kept. An Integer or a callback object
						// throws ClassCastException and a null throws NullPointerException; both
						// are swallowed and leave 0. For example, {2 → overlay callback} becomes
						// the entry (2, 0).
						value = (long)entry.getValue();
					} catch (Exception e) {
					}
					entries[curent]= createInitEntry(entry.getKey(), value);
					++curent;
				}
			}

			retval = TasInitializer.callInitialize(clientInfo_, tas_private_init, flags, entries, values_size);
			if ((retval == 0) || (retval == -9)) {
				setRunning(true);

				// The service runs only when neither bit 0x40 nor bit 0x02 is set. For example,
				// flags 0x08 starts it, while 0x02 or 0x42 leads startOrStopService to stop or
				// cancel it instead.
				final boolean start_service_flag = ((flags & 0x40) == 0) &&
					((flags & 2) == 0);

				long jobInterval = getJobInterval(context);
				saveSettings(context, is_log_normal, start_service_flag, jobInterval);
				startOrStopService(context, start_service_flag, true);
			}

			return retval;
		} catch (NullPointerException e) {
			Log.e(TAG, TazStrings.taz_init_problem.get() + e.getMessage());
			return -3;
		} catch (Exception e) {
			Log.e(TAG, TazStrings.taz_init_problem.get() + e.getMessage());
			return -3;
        } 
	}

	private static void startOrStopService(Context context, boolean start, boolean calledFromTAS) {
		context = context.getApplicationContext();
		Intent intent = new Intent(context, TasService.class);
		intent.putExtra(CALLED_FROM_TAS_KEY, calledFromTAS);
		boolean useJobService = TasService.useJobService(context);
		if (start) {
			if (useJobService) {
				long jobInterval = getJobInterval(context);
				TasJobScheduler.schedule(context, TasService.class, jobInterval);
			} else {
				context.startService(intent);
			}
		} else {
			if (useJobService) {
				TasJobScheduler.cancel(context);
			} else {
				context.stopService(intent);
			}
		}
	}

	public static void restartService(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		// Defaults to false, so if no settings were ever saved the service is stopped or
		// cancelled. calledFromTAS is false here, unlike on the init path.
		boolean run = prefs.getBoolean(atasImpl.RUN_SERVICE_KEY, false);
		startOrStopService(context, run, false);
	}

	private static int loadNativeLibrary(final Context context, boolean hasHookingLibrary) {

		try {
			LibraryLoaderHelper.LoadNativeLibrary(context, TazStrings.libname_c_pp_shared.get());
		}
		catch (UnsatisfiedLinkError ex)
		{
			Log.e(TAG, TazStrings.err_load_native_code_lib.get() + ex.getMessage());
			return -2;
		}

		boolean loadFullTaz = false;
		try {
			String taz_full = TazStrings.libname_taz_full.get() + "4.9.0.5";
			// The full library is loaded only if it is present in the APK. If it is absent or
			// fails to load, the four separate libraries below are loaded in the order crypto,
			// ssl, cares, taz, and any failure among them returns -2.
			if (LibraryLoaderHelper.checkLibExistsOnApk(taz_full, context)) {
				LibraryLoaderHelper.LoadNativeLibrary(context, taz_full);
				loadFullTaz = true;
			}
		} catch (UnsatisfiedLinkError e) {
			Log.e(TAG, e.getMessage());
			loadFullTaz = false;
		}

		if (!loadFullTaz) {
			try {
				LibraryLoaderHelper.LoadNativeLibrary(context, TazStrings.libname_crypto.get() + "1.1.0g");
				LibraryLoaderHelper.LoadNativeLibrary(context, TazStrings.libname_ssl.get() + "1.1.0g");
				LibraryLoaderHelper.LoadNativeLibrary(context, TazStrings.libname_cares.get() + "1.13.0");
				LibraryLoaderHelper.LoadNativeLibrary(context, TazStrings.libname_taz.get() + "4.9.0.5");
			} catch (UnsatisfiedLinkError ex) {
				Log.e(TAG, TazStrings.err_load_native_code_lib.get() + ex.getMessage());
				return -2;
			}
		}

		if (!LibraryLoaderHelper.sNativeLibraryHackWasUsed) {
			LibraryLoaderHelper.deleteWorkaroundLibrariesAsynchronously(context);
		}

		// status messages are built but not logged
		new StringBuilder().append(TazStrings.lib_use_native.get()).append(hasHookingLibrary);
		new StringBuilder().append(TazStrings.lib_use_full.get()).append(loadFullTaz);

		return 0;
	}
}
