package com.beldavel.LLActivity.util;

import android.content.Intent;

// This file contains collection of all interfaces for LLActivity library.
public class LLInterfaces {
    // Interface for listening all main LLActivity state.
    public interface ILLActivityListener {
        /**
         * Returns a boolean so the activity can tell whether a listener handled the result.
         */
        boolean onActivityResult(int requestCode, int resultCode, Intent data);

        void onResume();

        void onPause();

        void onStop();

        void onDestroy();
    }
}
