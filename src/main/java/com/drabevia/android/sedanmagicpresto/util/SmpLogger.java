/*
 * Wraps android.util.Log, prefixing each tag with PROJECT_TAG. The string overloads split long
 * messages into consecutive chunks, each logged as its own entry by recursing on the remainder. A
 * null message throws at message.length() when debug logging is on.
 */
package com.drabevia.android.sedanmagicpresto.util;

import android.util.Log;

import com.drabevia.android.sedanmagicpresto.AppProperties;

/**
 * Logger Wrapper Class.
 * Will only print to the android log if AppProperties.isDebugLog() is true
 */
public class SmpLogger {

    /**
     * Chunk size for splitting; a 9000-character message is logged as 4000, 4000 and 1000
     * characters over three calls.
     */
    private static final int MAX_MESSAGE_LENGTH = 4000;

    private static final String PROJECT_TAG = "com.drabevia.android.sedanmagicpresto:";

    public static void v(String TAG,String message){

        if (AppProperties.isDebugLog()){

            // Nothing is logged, and no recursion happens, when isDebugLog() is false.
            if (message.length() > MAX_MESSAGE_LENGTH) {
                Log.v(PROJECT_TAG + TAG, message.substring(0,MAX_MESSAGE_LENGTH));
                v(TAG, message.substring(MAX_MESSAGE_LENGTH)); // recursive call to finish the log message
            } else
                Log.v(PROJECT_TAG + TAG, message);
        }

    }

	public static void i(String TAG,String message){

		if (AppProperties.isDebugLog()){

            if (message.length() > MAX_MESSAGE_LENGTH) {
                Log.i(PROJECT_TAG + TAG, message.substring(0,MAX_MESSAGE_LENGTH));
                i(TAG, message.substring(MAX_MESSAGE_LENGTH)); // recursive call to finish the log message
            } else
                Log.i(PROJECT_TAG + TAG, message);
		}

	}

    public static void d(String TAG,String message){

        if (AppProperties.isDebugLog()){

            if (message.length() > MAX_MESSAGE_LENGTH) {
                Log.d(PROJECT_TAG + TAG, message.substring(0,MAX_MESSAGE_LENGTH));
                d(TAG, message.substring(MAX_MESSAGE_LENGTH)); // recursive call to finish the log message
            } else
                Log.d(PROJECT_TAG + TAG, message);
        }

    }

	public static void w(String TAG,String message){

		if (AppProperties.isDebugLog()){

            if (message.length() > MAX_MESSAGE_LENGTH) {
                Log.w(PROJECT_TAG + TAG, message.substring(0,MAX_MESSAGE_LENGTH));
                w(TAG, message.substring(MAX_MESSAGE_LENGTH)); // recursive call to finish the log message
            } else
                Log.w(PROJECT_TAG + TAG, message);

		}

	}

	/**
	 * The whole stack trace string is logged as one entry, with no splitting.
	 */
	public static void e(String TAG,Throwable throwable){

		if (AppProperties.isDebugLog()){
			Log.e(PROJECT_TAG + TAG, Log.getStackTraceString(throwable));
		}

	}

	/**
	 * Message and throwable go to Log.e together, with no splitting.
	 */
	public static void e(String TAG,String message, Throwable throwable ){

		if (AppProperties.isDebugLog()){
            Log.e(PROJECT_TAG + TAG, message,throwable);
		}

	}


    public static void e(String TAG,String message ){

        if (AppProperties.isDebugLog()){

            if (message.length() > MAX_MESSAGE_LENGTH) {
                Log.e(PROJECT_TAG + TAG, message.substring(0, MAX_MESSAGE_LENGTH));
                e(TAG, message.substring(MAX_MESSAGE_LENGTH)); // recursive call to finish the log message
            } else
                Log.e(PROJECT_TAG + TAG, message);

        }

    }
}
