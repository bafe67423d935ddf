package com.trycatch.mysnackbar;

import android.os.Handler;
import android.os.Looper;

/**
 * Small working replacement for the top snackbar's manager: runs the bars' view work on the main
 * looper and keeps the one bar it shows at a time.
 */
public class SnackbarManager {

    final Handler mHandler = new Handler(Looper.getMainLooper());

    TSnackbar mCurrent;
}
