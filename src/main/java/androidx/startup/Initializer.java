/*
 * Start-up component contract: create builds its value, and dependencies lists the initializer
 * classes created before it.
 */
package androidx.startup;

import android.content.Context;

import java.util.List;

/**
 * A component that AppInitializer creates once at start-up, after the initializers it depends on.
 */
public interface Initializer<T> {

    T create(Context context);

    List<Class<? extends Initializer<?>>> dependencies();
}
