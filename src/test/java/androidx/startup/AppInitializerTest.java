/*
 * Tests AppInitializer's discovery and on-demand creation with four small initializers: Logger,
 * Store (which depends on Logger), and Left and Right (which depend on each other). Each create
 * appends its name to the shared created list. setUp clears that list and makes a fresh
 * AppInitializer, so the list records creation order and count for each test. Bundles built by
 * metadata mark entries as initializers through their value. The tests cover discovery through the
 * provider, dependency order, caching, and the failures from a cycle or an unknown class.
 */
package androidx.startup;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppInitializerTest {

    /**
     * Static so that initializers, which AppInitializer instantiates by class rather than the
     * test, can record into it; it must be cleared between tests.
     */
    static final List<String> created = new ArrayList<>();

    public static class Logger implements Initializer<Object> {
        public Object create(Context context) {
            created.add("Logger");
            return new Object();
        }

        public List<Class<? extends Initializer<?>>> dependencies() {
            return Collections.emptyList();
        }
    }

    public static class Store implements Initializer<Object> {
        public Object create(Context context) {
            created.add("Store");
            return new Object();
        }

        public List<Class<? extends Initializer<?>>> dependencies() {
            return Collections.singletonList(Logger.class);
        }
    }

    /**
     * Left and Right name each other as dependencies, so discovering either one forms a cycle.
     * Neither logs, because neither create is expected to run.
     */
    public static class Left implements Initializer<Object> {
        public Object create(Context context) {
            return new Object();
        }

        public List<Class<? extends Initializer<?>>> dependencies() {
            return Collections.singletonList(Right.class);
        }
    }

    public static class Right implements Initializer<Object> {
        public Object create(Context context) {
            return new Object();
        }

        public List<Class<? extends Initializer<?>>> dependencies() {
            return Collections.singletonList(Left.class);
        }
    }

    private AppInitializer initializer;

    @Before
    public void setUp() {
        // created is static, so it is cleared before the new AppInitializer is made.
        created.clear();
        initializer = new AppInitializer(RuntimeEnvironment.getApplication());
    }

    @Test
    public void providerRunsDiscoveryFromTheManifestAtStart() {
        // The provider's meta-data names Store as a using app's manifest would.
        Context context = RuntimeEnvironment.getApplication();
        ProviderInfo info = new ProviderInfo();
        info.packageName = context.getPackageName();
        info.name = InitializationProvider.class.getName();
        info.authority = context.getPackageName() + ".androidx-startup";
        // Only Store is listed with the start-up value; Logger is reached only as its dependency.
        info.metaData = metadata(Store.class.getName(), null);
        shadowOf(context.getPackageManager()).addOrUpdateProvider(info);
        // Creating the provider runs its onCreate, which triggers discovery, so the list fills
        // without a direct call.
        Robolectric.setupContentProvider(InitializationProvider.class);
        assertEquals(Arrays.asList("Logger", "Store"), created);
    }

    @Test
    public void discoveredInitializersAreCreatedOnceAfterTheirDependencies() {
        // The entry with a different value is ignored. Only Store is discovered, and Logger is
        // created before it as its dependency.
        initializer.discoverInitializers(metadata(Store.class.getName(), "some.other.Entry"));
        assertEquals(Arrays.asList("Logger", "Store"), created);
        assertTrue(initializer.isDiscovered(Store.class));
        // isDiscovered is true only for classes named in meta-data, not for dependencies pulled in
        // along the way.
        assertFalse(initializer.isDiscovered(Logger.class));
        // Asking for Logger returns the instance made during discovery; the unchanged list below
        // shows that nothing was created again.
        assertSame(initializer.getComponent(Logger.class), initializer.getComponent(Logger.class));
        assertEquals(Arrays.asList("Logger", "Store"), created);
    }

    @Test
    public void getComponentCreatesOnFirstUseAndCaches() {
        // No discovery here. The first request builds Logger and then Store, and the second
        // request returns the cached Store.
        Object store = initializer.getComponent(Store.class);
        assertSame(store, initializer.getComponent(Store.class));
        assertEquals(Arrays.asList("Logger", "Store"), created);
    }

    @Test
    public void aCycleOrAnUnknownClassEndsInStartupException() {
        // Each case pairs a meta-data entry with text expected in the StartupException message: a
        // cycle starting from Left, and a class name that cannot be loaded.
        String[][] cases = {{Left.class.getName(), "Cycle detected"}, {"no.such.Initializer", "ClassNotFoundException"}};
        for (String[] entry : cases) {
            try {
                initializer.discoverInitializers(metadata(entry[0], null));
                fail(entry[0]);
            } catch (StartupException expected) {
                // If the assertion fails, the actual exception message is shown.
                assertTrue(expected.getMessage(), expected.getMessage().contains(entry[1]));
            }
        }
    }

    /** Meta-data naming one initializer with the start-up value, and another entry with some other value. */
    private static Bundle metadata(String initializer, String other) {
        Bundle bundle = new Bundle();
        // The value "androidx.startup" marks a key as an initializer class name.
        bundle.putString(initializer, "androidx.startup");
        if (other != null) {
            bundle.putString(other, "not.startup");
        }
        return bundle;
    }
}
