package com.trycatch.mysnackbar;

/**
 * Small working replacement for the top snackbar's prompt kinds, each with its bar colour.
 */
public enum Prompt {
    SUCCESS(0xFF4CAF50), ERROR(0xFFF44336);

    final int mColor;

    Prompt(int color) {
        mColor = color;
    }
}
