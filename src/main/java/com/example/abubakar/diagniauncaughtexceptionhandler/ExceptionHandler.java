package com.example.abubakar.diagniauncaughtexceptionhandler;

import android.content.Context;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
    Context _context;

    public ExceptionHandler(Context context) {
        _context = context;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Both values stay local and are never used, so the exception is effectively swallowed.
        String className = _context.getClass().getSimpleName();
        // Index 2 skips the getStackTrace and uncaughtException frames.
        String methodName = Thread.currentThread().getStackTrace()[2].getMethodName();
    }
}
