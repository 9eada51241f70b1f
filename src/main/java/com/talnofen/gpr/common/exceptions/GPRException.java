/*
 * A checked exception that records where a failure happened and what caused it. takeAction is the
 * single place failures are reported: it logs the exception under the tag "className.methodName"
 * and, when given an Activity, shows a toast as well. Because the toast is posted to the UI
 * thread, background tasks can report from doInBackground.
 */
package com.talnofen.gpr.common.exceptions;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * Checked application exception. It keeps the exception it wraps (which may itself be a
 * GPRException) and the class and method where it was raised.
 */
public class GPRException extends Exception {

	private static final long serialVersionUID = 1L;

	public static enum ExceptionType {
		SEVERE
	}

	private final ExceptionType exceptionType;
	/**
	 * The cause is kept here as well as being passed to super, so getOriginalException and
	 * getCause return the same object.
	 */
	private final Exception originalException;
	private final String className;
	private final String methodName;

	/**
	 * The message is the cause's message, or "className.methodName" when the cause has none.
	 */
	public GPRException(ExceptionType exceptionType, Exception originalException, String className,
			String methodName) {
		// For example, a cause whose message is null, raised in
		// JsonPhyDetailServiceTask.doInBackground, gives the message
		// "JsonPhyDetailServiceTask.doInBackground".
		super(originalException != null && originalException.getMessage() != null
				? originalException.getMessage() : className + "." + methodName, originalException);
		this.exceptionType = exceptionType;
		this.originalException = originalException;
		this.className = className;
		this.methodName = methodName;
	}

	public GPRException(ExceptionType exceptionType, String className, String methodName) {
		// With no message given, the message falls back to "className.methodName", the same
		// default the cause constructor uses.
		this(exceptionType, className, methodName, className + "." + methodName);
	}

	public GPRException(ExceptionType exceptionType, String className, String methodName, String message) {
		super(message);
		this.exceptionType = exceptionType;
		this.originalException = null;
		this.className = className;
		this.methodName = methodName;
	}

	public Exception getOriginalException() {
		return originalException;
	}

	public String getMethodName() {
		return methodName;
	}

	/**
	 * Logs the failure. When the context is an Activity the message is also shown as a toast on
	 * its UI thread, so this may be called from a worker thread. With null it only logs.
	 */
	public void takeAction(final String msg, Context context) {
		// The log line reads like "SEVERE: Failed to Load Physician Details! (reason)", and the
		// exception itself is attached for its stack trace.
		Log.e(className + "." + methodName, exceptionType + ": " + msg + " (" + getMessage() + ")", this);
		// Any other Context, including an Application, only gets the log line.
		if (context instanceof Activity) {
			final Activity activity = (Activity) context;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
				}
			});
		}
	}
}
