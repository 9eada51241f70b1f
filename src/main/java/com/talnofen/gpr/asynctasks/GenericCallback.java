/*
 * Result hooks shared by several tasks: completion with a value, cancellation, and an error paired
 * with a value.
 */
package com.talnofen.gpr.asynctasks;

import com.talnofen.gpr.common.exceptions.GPRException;

public interface GenericCallback<T> {
	void onComplete(T result);
	void onCancel();
    void onError(T value, GPRException exception);
}
