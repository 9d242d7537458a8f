package com.beldavel.LLActivity.util;

import android.os.Handler;

import com.beldavel.LLActivity.ILLLibSetCallback;
import com.beldavel.LLActivity.LLActivity;

// This wrapper class allow set different modes of handling callback function for ILLLibSetCallback interface.
// Without proxy, always handle callback immediately what can `breaks` the UI, that cause froze if you
// make proxy, you can set your mode for handling callbacks, for example, always in UI thread.
// Callbacks are skipped while no target callback is set.
public class BeldaVelCallbackProxy implements ILLLibSetCallback {
    // Enum for different handler mode.
    public enum HandlerMode {
        // Do not use handler, just dispatch callback immediately where it was called,
        // exactly as with not wrapped callbacks.
        // That means that callback can be called different times from different
        // thread and time , it can breaks the UI,
        // but in some cases it can be helpful, for example for callback OnPause.
        NotControl,
        // Handling callback in the thread where the proxy was set up, using
        // queue for handling it.
        // That means that callback can be called different times from different
        // thread and time, make UI stable,
        // but that also mean that handling need some time, so it take from time for running thread.
        SaveThread,
        // Handling callback in UI thread.
        UiThread
    }

    /**
     * While this is null every callback is dropped, even before it reaches the handler.
     */
    private ILLLibSetCallback callback;
    private HandlerMode handlerMode = HandlerMode.NotControl;
    private Handler handler;

    public BeldaVelCallbackProxy() {
        // With NotControl as default, a proxy created without arguments dispatches on the calling
        // thread.
        setup(null, HandlerMode.NotControl);
    }

    public BeldaVelCallbackProxy(ILLLibSetCallback cb, HandlerMode newMode) {
        setup(cb, newMode);
    }

    @Override
    public void OnCallback() {
        invoke(new Runnable() { @Override public void run() {
            // Checked again at run time because a post may run after setCallback(null) has been
            // called.
            if (callback != null) {
                callback.OnCallback();
            }
        } });
    }

    @Override
    public void OnCallback(final String message) {
        invoke(new Runnable() { @Override public void run() {
            if (callback != null) {
                callback.OnCallback(message);
            }
        } });
    }

    @Override
    public void OnCallback(final String messageString, final boolean messageBool) {
        invoke(new Runnable() { @Override public void run() {
            if (callback != null) {
                callback.OnCallback(messageString, messageBool);
            }
        } });
    }

    @Override
    public void OnCallback(final String messageString, final int messageInt) {
        invoke(new Runnable() { @Override public void run() {
            if (callback != null) {
                callback.OnCallback(messageString, messageInt);
            }
        } });
    }

    @Override
    public void OnCallback(final String messageString1, final String messageString2) {
        invoke(new Runnable() { @Override public void run() {
            if (callback != null) {
                callback.OnCallback(messageString1, messageString2);
            }
        } });
    }


    @Override
    public void OnCallback(final String messageString1, final String messageString2, final int messageInt) {
        invoke(new Runnable() { @Override public void run() {
            if (callback != null) {
                callback.OnCallback(messageString1, messageString2, messageInt);
            }
        } });
    }

    @Override
    public void OnCallback(final String messageString1, final String messageString2, final int messageInt1, final int messageInt2) {
        invoke(new Runnable() { @Override public void run() {
            if (callback != null) {
                callback.OnCallback(messageString1, messageString2, messageInt1, messageInt2);
            }
        } });
    }

    @Override
    public void OnCallback(final String messageString1, final String messageString2, final boolean messageBool1, final boolean messageBool2) {
        invoke(new Runnable() { @Override public void run() {
            if (callback != null) {
                callback.OnCallback(messageString1, messageString2, messageBool1, messageBool2);
            }
        } });
    }

    @Override
    public void OnCallback(final boolean messageBool) {
        invoke(new Runnable() { @Override public void run() {
            if (callback != null) {
                callback.OnCallback(messageBool);
            }
        } });
    }

    @Override
    public void OnCallback(final int messageInt) {
        invoke(new Runnable() { @Override public void run() {
            if (callback != null) {
                callback.OnCallback(messageInt);
            }
        } });
    }

    @Override
    public void OnCallback(final int messageInt, final boolean messageBool) {
        invoke(new Runnable() { @Override public void run() {
            if (callback != null) {
                callback.OnCallback(messageInt, messageBool);
            }
        } });
    }

    @Override
    public void OnCallback(final String[] messageStringArray) {
        invoke(new Runnable() { @Override public void run() {
            if (callback != null) {
                callback.OnCallback(messageStringArray);
            }
        } });
    }

    @Override
    public void OnCallback(final int messageInt, final String messageString1, final String messageString2) {
        invoke(new Runnable() { @Override public void run() {
            if (callback != null) {
                callback.OnCallback(messageInt, messageString1, messageString2);
            }
        } });
    }

    @Override
    public void OnCallback(final int messageInt, final String messageString) {
        invoke(new Runnable() { @Override public void run() {
            if (callback != null) {
                callback.OnCallback(messageInt, messageString);
            }
        } });
    }

    @Override
    public void OnCallback(final int messageInt1, final int messageInt2, final String messageString) {
        invoke(new Runnable() { @Override public void run() {
            if (callback != null) {
                callback.OnCallback(messageInt1, messageInt2, messageString);
            }
        } });
    }

    @Override
    public void OnCallback(final int messageInt1, final int messageInt2, final String messageString1, final String messageString2) {
        invoke(new Runnable() { @Override public void run() {
            if (callback != null) {
                callback.OnCallback(messageInt1, messageInt2, messageString1, messageString2);
            }
        } });
    }

    @Override
    public void OnCallback(final int messageInt1, final int messageInt2, final int messageInt3, final String messageString) {
        invoke(new Runnable() { @Override public void run() {
            if (callback != null) {
                callback.OnCallback(messageInt1, messageInt2, messageInt3, messageString);
            }
        } });
    }

    @Override
    public void OnCallback(final int messageInt1, final int messageInt2, final int messageInt3, final String messageString1, final String messageString2) {
        invoke(new Runnable() { @Override public void run() {
            if (callback != null) {
                callback.OnCallback(messageInt1, messageInt2, messageInt3, messageString1, messageString2);
            }
        } });
    }

    public void setCallback(ILLLibSetCallback newCallback) {
        // Keeps the current mode, but a SaveThread handler is rebuilt on the calling thread's
        // looper.
        setup(newCallback, handlerMode);
    }

    public void setCallback(ILLLibSetCallback newCallback, HandlerMode newMode) {
        setup(newCallback, newMode);
    }

    private void setup(ILLLibSetCallback cb, HandlerMode newMode) {
        // The handler is always reset first, so only SaveThread mode keeps one.
        handler = null;
        callback = cb;
        // A null mode keeps the previous mode, and a SaveThread handler is rebuilt for it.
        if (newMode != null) {
            handlerMode = newMode;
        }
        if (handlerMode == HandlerMode.SaveThread) {
            // new Handler() binds to the calling thread's Looper and throws if that thread has
            // none.
            handler = new Handler();
        }
    }

    private void invoke(Runnable worker) {
        if (callback != null) {
            // A null handlerMode cannot occur here: it starts as NotControl and setup never sets
            // it to null.
            switch (handlerMode) {
                case NotControl:
                    worker.run();
                    break;
                case SaveThread:
                    handler.post(worker);
                    break;
                case UiThread:
                    // Relies on LLActivity.getSelfInstance() being non-null at the moment of
                    // dispatch.
                    LLActivity.getSelfInstance().runOnUiThread(worker);
                    break;
                default:
                    worker.run();
                    break;
            }
        }
    }
}
