package com.beldavel.LLActivity;

import android.content.Context;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.function.Consumer;

// Does what the Unity player does around this library: starts the manifest's launcher activity
// and makes ILLLibSetCallback objects as AndroidJavaProxy does, with java.lang.reflect.Proxy.
public final class UnityGame {
    private UnityGame() {
    }

    @SuppressWarnings("unchecked")
    public static ActivityController<LLActivity> launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class is loaded by the name in the manifest. The cast is unchecked, so a launcher
        // other than LLActivity fails only where a caller takes it as one.
        Class<?> launcher = Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity((Class<LLActivity>) launcher, intent).setup();
    }

    // Each call is handed on as text, e.g. "OnCallback[false]".
    public static ILLLibSetCallback callback(Consumer<String> calls) {
        return (ILLLibSetCallback) Proxy.newProxyInstance(ILLLibSetCallback.class.getClassLoader(),
                new Class<?>[]{ILLLibSetCallback.class}, (proxy, method, args) -> {
                    // args is null for a method with no parameters, so such a call shows as "[]".
                    calls.accept(method.getName() + (args == null ? "[]" : Arrays.toString(args)));
                    // null is returned for every method, so only methods returning void or an
                    // object type can be called.
                    return null;
                });
    }
}
