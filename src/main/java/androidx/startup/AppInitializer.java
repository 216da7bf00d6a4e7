/*
 * Runs the app's startup initializers once each and caches what they produce.
 * discoverAndInitialize reads the meta-data of the InitializationProvider manifest entry.
 * discoverInitializers turns the matching keys into Initializer classes, and initializeComponent
 * builds each class after its dependencies, depth first, storing each result in
 * initializedComponents. Later, getComponent returns a stored result or initializes a class on
 * demand under the shared lock.
 */
package androidx.startup;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.tracing.Trace;

public final class AppInitializer {
   /**
    * Guards creation of the single instance and on-demand resolution in resolveComponent;
    * discoverInitializers runs without it.
    */
   private static final Object lock = new Object();
   private static volatile AppInitializer instance;
   final Context appContext;
   final Set discoveredClasses;
   /**
    * Maps each class to the value its create returned. Lookups use containsKey, so a null result
    * still marks the class as done.
    */
   final Map initializedComponents;

   AppInitializer(Context context) {
      this.appContext = context.getApplicationContext();
      this.discoveredClasses = new HashSet();
      this.initializedComponents = new HashMap();
   }

   /**
    * Each dependency not yet in initializedComponents is built before this component's create
    * runs, and initializing holds the classes on the current path. If A needs B and B needs A, A
    * joins the set, then B joins, then B asks for A, finds it already there, and an
    * IllegalStateException is thrown.
    */
   private Object initializeComponent(Class component, Set initializing) {
      boolean tracing = Trace.isEnabled();
      Object result;
      try {
         if (tracing) {
            Trace.beginSection(component.getSimpleName());
         }
         // A component already being initialized higher up the chain means a dependency cycle
         if (initializing.contains(component)) {
            String message = String.format("Cannot initialize %s. Cycle detected.", component.getName());
            throw new IllegalStateException(message);
         }
         if (!this.initializedComponents.containsKey(component)) {
            initializing.add(component);
            try {
               Initializer initializer = (Initializer) component.getDeclaredConstructor().newInstance();
               List dependencies = initializer.dependencies();
               if (!dependencies.isEmpty()) {
                  for (Class dependency : (List<Class>) dependencies) {
                     if (!this.initializedComponents.containsKey(dependency)) {
                        this.initializeComponent(dependency, initializing);
                     }
                  }
               }
               result = initializer.create(this.appContext);
               initializing.remove(component);
               this.initializedComponents.put(component, result);
            } catch (Throwable throwable) {
               // This also catches nested failures, so the cycle above surfaces from A as a
               // StartupException wrapping B's StartupException, which wraps the
               // IllegalStateException.
               throw new StartupException(throwable);
            }
         } else {
            result = this.initializedComponents.get(component);
         }
      } finally {
         Trace.endSection();
      }
      return result;
   }

   public static AppInitializer getInstance(Context context) {
      // Double-checked locking: volatile lets threads that skip the lock see the fully built
      // instance. Later calls ignore their context argument.
      if (instance == null) {
         synchronized (lock) {
            if (instance == null) {
               instance = new AppInitializer(context);
            }
         }
      }
      return instance;
   }

   void discoverAndInitialize() {
      try {
         Trace.beginSection("Startup");
         ComponentName provider = new ComponentName(this.appContext.getPackageName(), InitializationProvider.class.getName());
         // Without GET_META_DATA, metaData is null and nothing is discovered.
         this.discoverInitializers(this.appContext.getPackageManager().getProviderInfo(provider, PackageManager.GET_META_DATA).metaData);
      } catch (PackageManager.NameNotFoundException e) {
         throw new StartupException(e);
      } finally {
         Trace.endSection();
      }
   }

   void discoverInitializers(Bundle metadata) {
      String startupValue = this.appContext.getString(R.string.androidx_startup);
      if (metadata != null) {
         try {
            HashSet initializing = new HashSet();
            // Initializers are declared as meta-data entries whose value is the startup key
            for (String key : metadata.keySet()) {
               if (startupValue.equals(metadata.getString(key, null))) {
                  // Each matching key must be a fully qualified class name. An unknown name aborts
                  // with StartupException, while a class that exists but is not an Initializer is
                  // skipped.
                  Class initializerClass = Class.forName(key);
                  if (Initializer.class.isAssignableFrom(initializerClass)) {
                     this.discoveredClasses.add(initializerClass);
                  }
               }
            }
            for (Class component : (Set<Class>) this.discoveredClasses) {
               this.initializeComponent(component, initializing);
            }
         } catch (ClassNotFoundException e) {
            throw new StartupException(e);
         }
      }
   }

   Object resolveComponent(Class component) {
      Object result;
      synchronized (lock) {
         result = this.initializedComponents.get(component);
         // This runs when no value or a null value is stored. A stored null is then returned again
         // by initializeComponent without running create.
         if (result == null) {
            result = this.initializeComponent(component, new HashSet());
         }
      }
      return result;
   }

   public Object getComponent(Class component) {
      return this.resolveComponent(component);
   }

   /**
    * True only for classes listed in the meta-data, not for ones created as dependencies or
    * through getComponent.
    */
   public boolean isDiscovered(Class component) {
      return this.discoveredClasses.contains(component);
   }
}
