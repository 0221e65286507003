// Host setup (a Robolectric test environment): each test's start of the app as a device starts its process. The
// manifest's content providers are installed before Application.onCreate (lifecycle-process's initializer among
// them), with the state a new process gives them, and the previous test's activities are gone: the process lifecycle
// is back in the background.
package com.android.server;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import org.robolectric.android.internal.AndroidTestEnvironment;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.ShadowProvider;
import org.robolectric.manifest.AndroidManifest;
import org.robolectric.pluginapi.Sdk;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.pluginapi.config.ConfigurationStrategy;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Named;

public class AppProcessEnvironment extends AndroidTestEnvironment {
    public AppProcessEnvironment(@Named("runtimeSdk") Sdk runtimeSdk, @Named("compileSdk") Sdk compileSdk,
                                 ShadowProvider[] shadowProviders, TestEnvironmentLifecyclePlugin[] plugins) {
        super(runtimeSdk, compileSdk, shadowProviders, plugins);
        setInstallContentProviders(true);
    }

    @Override
    public void setUpApplicationState(String tmpDirName, ConfigurationStrategy.Configuration config, AndroidManifest manifest) {
        try {
            toBackground();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.setUpApplicationState(tmpDirName, config, manifest);
    }

    /**
     * The process lifecycle as the last activity's stop leaves it. What the providers keep once per class loader is
     * made again for the new Application: lifecycle-process's activity hook and FileProvider's paths.
     */
    private static void toBackground() throws ReflectiveOperationException {
        Object owner = ProcessLifecycleOwner.get();
        for (String counter : new String[]{"mStartedCounter", "mResumedCounter"}) {
            field(owner.getClass(), counter).setInt(owner, 0);
        }
        if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            for (String dispatch : new String[]{"dispatchPauseIfNeeded", "dispatchStopIfNeeded"}) {
                Method m = owner.getClass().getDeclaredMethod(dispatch);
                m.setAccessible(true);
                m.invoke(owner);
            }
        }
        ((AtomicBoolean) field(Class.forName("androidx.lifecycle.LifecycleDispatcher"), "sInitialized").get(null)).set(false);
        ((java.util.Map<?, ?>) field(androidx.core.content.FileProvider.class, "sCache").get(null)).clear();
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Makes Robolectric use this environment (named in META-INF/services). */
    public static class Spec extends AndroidSandbox.TestEnvironmentSpec {
        public Spec() {
            super(AppProcessEnvironment.class);
        }
    }
}
