/*
 * Lets Robolectric tests play React Native's JavaScript side. It builds a ReactApplicationContext
 * over a proxied CatalystInstance whose queue runs each task at once on the calling thread. Its JS
 * modules record every call made on them. It then makes the native modules from MainApplication's
 * packages. Tests fetch modules with module, call their methods with a recording Promise through
 * call or resolved, and read emitted payloads with events.
 */
package com.evrivex.android;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.queue.MessageQueueThread;
import com.facebook.react.bridge.queue.ReactQueueConfiguration;
import com.facebook.react.shell.MainReactPackage;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Consumer;

/**
 * Test-side stand-in for React Native's JavaScript side: a CatalystInstance that records the
 * events the modules emit, the modules made by MainApplication's packages, and promises.
 */
public class JsSide {
    /** Each emitted event as {name, payload}. */
    public final List<Object[]> events = new ArrayList<>();
    /**
     * The context every module was made with; tests use it to drive host lifecycle calls such as
     * onHostResume.
     */
    public final ReactApplicationContext context;
    /** The modules of MainApplication's packages, each made once as React Native makes them. */
    private final List<NativeModule> modules = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public JsSide() throws Exception {
        context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        // runOnQueue runs the task before returning, so work a module posts to a queue is finished
        // when the call returns. Both runOnQueue and isOnThread answer true, so thread checks
        // pass.
        MessageQueueThread thread = proxy(MessageQueueThread.class, (m, a) -> {
            if (m.getName().equals("runOnQueue")) {
                ((Runnable) a[0]).run();
            }
            return m.getName().equals("runOnQueue") || m.getName().equals("isOnThread") ? true : null;
        });
        // Every queue getter returns the same inline thread.
        ReactQueueConfiguration queues = proxy(ReactQueueConfiguration.class, (m, a) -> thread);
        context.initializeWithInstance(proxy(CatalystInstance.class, (m, a) -> {
            if (m.getName().equals("getReactQueueConfiguration")) {
                return queues;
            }
            if (m.getName().equals("getJSModule")) {
                // Any requested JS module, e.g. the event emitter, becomes a proxy that adds each
                // call's argument array to events; for emit that array is {name, payload}.
                return proxy((Class<?>) a[0], (emit, args) -> events.add(args));
            }
            return null;
        }));

        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // getPackages is protected on ReactNativeHost, hence the reflection; invoke still
        // dispatches to MainApplication's override.
        Method getPackages = ReactNativeHost.class.getDeclaredMethod("getPackages");
        getPackages.setAccessible(true);
        for (ReactPackage reactPackage : (List<ReactPackage>) getPackages.invoke(app.getReactNativeHost())) {
            // React Native's own MainReactPackage makes its modules lazily, by name.
            if (!(reactPackage instanceof MainReactPackage)) {
                modules.addAll(reactPackage.createNativeModules(context));
            }
        }
    }

    /**
     * Returns the first matching module in package order; a type no package makes fails the test.
     */
    public <T extends NativeModule> T module(Class<T> type) {
        for (NativeModule module : modules) {
            if (type.isInstance(module)) {
                return type.cast(module);
            }
        }
        throw new AssertionError("no package makes " + type);
    }

    /** The payloads of the emitted events of that name. */
    public List<Object> events(String name) {
        List<Object> payloads = new ArrayList<>();
        for (Object[] event : events) {
            // Events with other names are skipped; no match gives an empty list.
            if (event[0].equals(name)) {
                payloads.add(event[1]);
            }
        }
        return payloads;
    }

    /** What a promise settled with. */
    public static class Settled {
        public boolean resolved;
        public boolean rejected;
        public Object value;
    }

    /** Calls a module method as JavaScript does, with a promise. */
    public static Settled call(Consumer<Promise> method) {
        // The fields record only the last settle call, and any method other than resolve counts as
        // a rejection. A promise left unsettled when the method returns reads as neither resolved
        // nor rejected.
        Settled settled = new Settled();
        method.accept(proxy(Promise.class, (m, a) -> {
            settled.resolved = m.getName().equals("resolve");
            settled.rejected = !settled.resolved;
            // For a reject the value is its first argument, e.g. the code of reject(code,
            // message).
            settled.value = a.length > 0 ? a[0] : null;
            return null;
        }));
        return settled;
    }

    /** The value a call resolved with. */
    public static Object resolved(Consumer<Promise> method) {
        Settled settled = call(method);
        // A rejection, or a promise that was never settled, fails with the recorded value.
        if (!settled.resolved) {
            throw new AssertionError("not resolved: " + settled.value);
        }
        return settled.value;
    }

    static <T> T proxy(Class<T> type, BiFunction<Method, Object[], Object> answer) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, m, a) -> {
            switch (m.getName()) {
                // Object's own methods are answered here, so proxies work in maps and print
                // readably; answer never sees them.
                case "hashCode": return System.identityHashCode(self);
                case "equals": return self == a[0];
                case "toString": return type.getSimpleName();
                default:
                    Object result = answer.apply(m, a == null ? new Object[0] : a);
                    // A primitive boolean return can't take null, so a null answer becomes false.
                    return result == null && m.getReturnType() == boolean.class ? false : result;
            }
        }));
    }
}
