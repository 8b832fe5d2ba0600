/*
 * Each Page reads the registration JSON once, mapping every plug-in name to its class and
 * collecting the hook classes. Modules are created on first use and cached per page; components
 * are built fresh on every request. Calls are dispatched by reflection to @UniJSMethod methods:
 * callback parameters get printing callbacks and the other parameters take the call's args in
 * order. After each step the main looper is idled, so posted answers are printed before the next
 * call starts.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;
import io.dcloud.weex.AppHookProxy;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: plays a uni-app page under Robolectric, doing the uni-app runtime's part. It reads the
 * plug-ins' registration, calls each app hook's onCreate, then runs the calls of the JSON file that
 * -Dcalls=FILE names, printing every answer on a line of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginExample {
    /**
     * A relative path, so the test must run with the project directory as its working directory.
     */
    private static final File REGISTRATION = new File("src/main/assets/dcloud_uniplugins.json");

    @Test
    public void run() throws Exception {
        String calls = System.getProperty("calls");
        if (calls == null) {
            throw new IllegalArgumentException("Name the calls file: -Dcalls=FILE");
        }
        // Sends Android log output to stdout next to the printed answers.
        ShadowLog.stream = System.out;
        Page page = new Page(System.out::println);
        page.startApp();
        // The file holds a JSON array of call objects. Each has either component and attrs, or
        // module, method, args and an optional callbacks flag.
        for (Object call : JSON.parseArray(read(new File(calls)))) {
            page.call((JSONObject) call);
        }
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** A page on an Activity: it creates the registered plug-ins and calls them as JavaScript does. */
    public static class Page {
        /**
         * setup drives the Activity to the resumed, visible state; it is the context every plug-in
         * receives.
         */
        private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        /**
         * Maps each registered name to its plug-in class; filled once, in the constructor.
         */
        private final Map<String, Class<?>> plugins = new HashMap<>();
        private final List<String> hooks = new ArrayList<>();
        /**
         * Cache of created modules, so every call naming the same module reaches the same object
         * and its state.
         */
        private final Map<String, UniModule> modules = new HashMap<>();
        private final Consumer<String> out;
        private final UniSDKInstance instance;

        public Page(Consumer<String> out) throws Exception {
            this.out = out;
            // Each event passed to this listener is printed as its source, an arrow and the data
            // as JSON, e.g. HXRGoogleBannerAd.adLoaded -> {...}.
            this.instance = new UniSDKInstance(activity, (from, data) -> out.accept(from + " -> " + JSON.toJSONString(data)));
            for (Object entry : JSON.parseObject(read(REGISTRATION)).getJSONArray("nativePlugins")) {
                JSONObject nativePlugin = (JSONObject) entry;
                // hooksClass is optional in each entry.
                if (nativePlugin.containsKey("hooksClass")) {
                    hooks.add(nativePlugin.getString("hooksClass"));
                }
                for (Object plugin : nativePlugin.getJSONArray("plugins")) {
                    // Class.forName makes the constructor fail at once on a missing class; a
                    // repeated name keeps the last class read.
                    plugins.put(((JSONObject) plugin).getString("name"), Class.forName(((JSONObject) plugin).getString("class")));
                }
            }
        }

        /** The app process starts: each registered hook is created and told so, once. */
        public void startApp() throws Exception {
            for (String hook : hooks) {
                ((AppHookProxy) Class.forName(hook).getConstructor().newInstance()).onCreate(activity.getApplication());
            }
            // Runs work the hooks posted to the main looper before the first call.
            idle();
        }

        private Class<?> plugin(String name) {
            // An unknown name fails loudly rather than returning a null class.
            if (!plugins.containsKey(name)) {
                throw new IllegalArgumentException("No plug-in is registered as " + name);
            }
            return plugins.get(name);
        }

        /** The page's module of that name, created on first use. */
        @SuppressWarnings("unchecked")
        public <T extends UniModule> T module(String name) throws Exception {
            if (!modules.containsKey(name)) {
                // The plug-in needs a public no-argument constructor, and a class that is not a
                // UniModule fails this cast.
                UniModule module = (UniModule) plugin(name).getConstructor().newInstance();
                module.mUniSDKInstance = instance;
                // Both instance fields get the same instance, so module code works whichever one
                // it reads.
                module.mWXSDKInstance = instance;
                modules.put(name, module);
            }
            return (T) modules.get(name);
        }

        /** A component built from a page tag's attributes, with its view created and its props set. */
        public UniComponent<?> component(String name, Map<String, Object> attrs) throws Exception {
            // Components need the three-argument constructor; the parent container is null because
            // no page tree exists.
            UniComponent<?> component = (UniComponent<?>) plugin(name)
                    .getConstructor(UniSDKInstance.class, AbsVContainer.class, AbsComponentData.class)
                    .newInstance(instance, null, new AbsComponentData(attrs));
            // The view is created before any prop is set, so setters can act on it.
            component.createView();
            // Each public @UniComponentProp method whose name is among the attrs is called with
            // the value as text; getMethods gives no fixed order, so props are set in no set
            // order.
            for (Method method : component.getClass().getMethods()) {
                UniComponentProp prop = method.getAnnotation(UniComponentProp.class);
                if (prop != null && attrs.containsKey(prop.name())) {
                    method.invoke(component, String.valueOf(attrs.get(prop.name())));
                }
            }
            return component;
        }

        /** One call of the calls file; the answers posted on the main looper arrive before it returns. */
        public void call(JSONObject call) throws Exception {
            // Label used in the error line: the component name, or module.method.
            String name = call.containsKey("component") ? call.getString("component")
                    : call.getString("module") + "." + call.getString("method");
            try {
                if (call.containsKey("component")) {
                    component(call.getString("component"), call.getJSONObject("attrs"));
                } else {
                    invoke(call.getString("module"), call.getString("method"), call.getJSONArray("args"),
                            call.getBoolean("callbacks") != Boolean.FALSE);
                }
            } catch (InvocationTargetException e) {
                // A plug-in method that throws is printed as a line, and the run goes on to the
                // next call; other exceptions stop the run.
                out.accept(name + " threw " + e.getCause());
            }
            // Answers posted during the call are printed before the next call starts.
            idle();
        }

        private void invoke(String name, String methodName, JSONArray args, boolean callbacks) throws Exception {
            UniModule module = module(name);
            for (Method method : module.getClass().getMethods()) {
                // The first public method with this name and @UniJSMethod is called; overloads are
                // not told apart.
                if (method.getName().equals(methodName) && method.isAnnotationPresent(UniJSMethod.class)) {
                    Class<?>[] types = method.getParameterTypes();
                    Object[] values = new Object[types.length];
                    int next = 0;
                    // args fill the non-callback parameters in order. For example, (JSONObject,
                    // UniJSCallback) with args [{a:1}] gets {a:1} and a Callback. A missing arg
                    // becomes null, which Method.invoke rejects for a primitive parameter.
                    for (int i = 0; i < types.length; i++) {
                        if (types[i] == UniJSCallback.class) {
                            // When callbacks is false, null is passed, as for a page that gives no
                            // callback.
                            values[i] = callbacks ? new Callback(name + "." + methodName) : null;
                        } else {
                            // getObject converts the JSON value to the parameter's declared type.
                            values[i] = args != null && next < args.size() ? args.getObject(next, types[i]) : null;
                            next++;
                        }
                    }
                    method.invoke(module, values);
                    return;
                }
            }
            // Reached only when no public @UniJSMethod has this name.
            throw new NoSuchMethodException(name + " has no @UniJSMethod " + methodName);
        }

        /**
         * Runs every task due now on the paused main looper; delayed tasks wait until the clock is
         * moved.
         */
        public static void idle() {
            shadowOf(Looper.getMainLooper()).idle();
        }

        /** A JavaScript callback that prints its answers: invoke answers once, and releases it. */
        private class Callback implements UniJSCallback {
            private final String name;
            /**
             * Set by invoke; once set, the callback prints nothing more.
             */
            private boolean released;

            Callback(String name) {
                this.name = name;
            }

            @Override
            public void invoke(Object data) {
                // Prints before releasing, so the answer passed to invoke is itself printed.
                invokeAndKeepAlive(data);
                released = true;
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                if (!released) {
                    out.accept(name + " -> " + JSON.toJSONString(data));
                }
            }
        }
    }
}
