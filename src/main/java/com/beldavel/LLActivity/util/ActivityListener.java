/*
 * Re-declares all five methods of LLInterfaces.ILLActivityListener with identical signatures and
 * adds no members of its own.
 */
package com.beldavel.LLActivity.util;

import android.content.Intent;

// Interface for listening all main LLActivity state.
public interface ActivityListener extends LLInterfaces.ILLActivityListener {
    @Override
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    @Override
    void onResume();

    @Override
    void onPause();

    @Override
    void onStop();

    @Override
    void onDestroy();
}
