package com.talratia.tas;

import android.content.Context;

import com.talratia.taz.overlay.OverlayChecker;

import java.util.Map;

/**
 * Static entry point. Callbacks live in static fields, so each initialization call replaces the
 * callbacks set by an earlier one.
 */
public class atas {

	// tas exception callbacks
	private static ExceptionCallbackInterface exceptionCallback = null;

	public interface ExceptionCallbackInterface {
		void ExceptionNotice(final String mess);
	}
	
	// native context callback
	private static void notifyException(final String mess) {
		// Reads the field once, so a concurrent reassignment cannot null it between the check and
		// the call.
		final ExceptionCallbackInterface callback = exceptionCallback;
		if (callback != null) {
			callback.ExceptionNotice(mess);
		}
	}

	/**
	 * Initializes the mobile library.
	 *
	 * @param application_context The context needed for initializing TAS. Its application context is used
	 * for loading the native libraries, saving SharedPreferences and starting the background work.
	 * @param clientInfo A TAS_CLIENT_INFO object that identifies the TAS client using this library.
	 * @param flags A bitmask that sets different initialization options.
	 * @return Returns a TAS status code, among them:
	 * <OL>
	 * 	<LI>0: TAS is initialized successfully.
	 * 	<LI>-1: The native initialization failed.
	 * 	<LI>-2: Failed loading the necessary libraries.
	 * 	<LI>-3: A missing argument or another initialization problem.
	 * 	<LI>-10: The device architecture is not supported.
	 * </OL>
	 */
	public static int TasInitialize(final Context application_context, final TAS_CLIENT_INFO clientInfo, final int flags) {

		// No callback map is passed, so native initialization receives zero entries.
		return atasImpl.TasInitializeImpl(application_context, clientInfo, flags, false, null);
	}

	public static int TasInitializeWithCallback(final Context application_context, final TAS_CLIENT_INFO clientInfo, final int flags,
			final ExceptionCallbackInterface exceptionCallback) {

		// Stored before initialization so notices raised during it can reach the callback. A null
		// argument clears an earlier callback.
		atas.exceptionCallback = exceptionCallback;
		// Passes key 0x01 only when a callback is given. With 0, no entries are sent to native
		// code.
		return atasImpl.initializeWithFlag(application_context, clientInfo, flags, false, null, exceptionCallback != null ? TAS_EXCEPTION_CALLBACK_KEY : 0);
	}

	/**
	 * Keys of the map given to TasInitializeWithCallbacks. Each key is also sent to native
	 * initialization as an entry key.
	 */
	public static final int TAS_EXCEPTION_CALLBACK_KEY = 0x01;
	public static final int TAS_OVERLAY_CALLBACK_KEY = 0x02;
	public static final int TAS_EXTERNAL_NET_CALLBACK_KEY = 0x03;

	// tas overlay callback
	public interface OverlayFoundCallbackInterface {
		void OverlayFoundCallback(final String val1,final String val2,final String val3);
	}
	private static OverlayFoundCallbackInterface overlayCallback = null;
	// native context callback
	private static void notifyOverlay(final String val1,final String val2,final String val3) {
		final OverlayFoundCallbackInterface callback = overlayCallback;
		if (callback != null) {
			callback.OverlayFoundCallback(val1,val2,val3);
		}
	}
	// set overlay callback
	private static void setOverlayCallback(final OverlayFoundCallbackInterface cb) {
		overlayCallback = cb;
	}
	public static int TasInitializeWithCallbacks(final Context application_context, final TAS_CLIENT_INFO clientInfo, final int flags,
			final Map<Integer, Object> values) {
		// A null or empty map leaves previously stored callbacks unchanged.
		if (values != null) {
			if (values.size() > 0) {
				// A value of the wrong type throws ClassCastException here, outside the try block
				// in atasImpl, so it reaches the caller instead of becoming -3. A missing key sets
				// that callback to null.
				exceptionCallback = (ExceptionCallbackInterface) values.get(TAS_EXCEPTION_CALLBACK_KEY);
				overlayCallback = (OverlayFoundCallbackInterface) values.get(TAS_OVERLAY_CALLBACK_KEY);
				externalNetCallback = (ExternalNetCallbackInterface) values.get(TAS_EXTERNAL_NET_CALLBACK_KEY);
			}
		}
		return atasImpl.initializeWithMap(application_context, clientInfo, flags, false, null, values);
	}

	public static void CheckOverlay(final Context context) {
		OverlayChecker.check(context);
	}


	// external net callback
	public interface ExternalNetCallbackInterface {
		TAS_EXTERNAL_NET_CALLBACK_OUTPUTS ExternalNetCallback(final TAS_EXTERNAL_NET_CALLBACK_INPUTS inputs);
	}
	private static ExternalNetCallbackInterface externalNetCallback = null;
	// native net callback
	private static TAS_EXTERNAL_NET_CALLBACK_OUTPUTS notifyExternalNet(final TAS_EXTERNAL_NET_CALLBACK_INPUTS inputs) {
		// Returns null when no callback is set.
		final ExternalNetCallbackInterface callback = externalNetCallback;
		if (callback != null) {
			return callback.ExternalNetCallback(inputs);
		}
		return null;
	}

}
