package com.example.abubakar.diagniauncaughtexceptionhandler;

import android.content.Context;
import android.util.Log;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
    Context _context;
    // The platform's handler, kept once even though every new activity installs its own handler.
    Thread.UncaughtExceptionHandler _defaultHandler;

    public ExceptionHandler(Context context) {
        _context = context;
        _defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        if (_defaultHandler instanceof ExceptionHandler)
            _defaultHandler = ((ExceptionHandler) _defaultHandler)._defaultHandler;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // The exception is logged under the screen's name, then handed on to the platform's
        // handler, which ends the process as usual.
        String className = _context.getClass().getSimpleName();
        // Index 2 skips the getStackTrace and uncaughtException frames.
        String methodName = Thread.currentThread().getStackTrace()[2].getMethodName();
        Log.e(className, methodName + " Uncaught exception: ", e);
        if (_defaultHandler != null)
            _defaultHandler.uncaughtException(t, e);
    }
}
