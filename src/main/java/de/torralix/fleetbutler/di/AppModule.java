/*
 * Hilt module in the singleton component: any injected plain Context resolves to the application
 * context, and any injected CoroutineContext to Dispatchers.IO.
 */
package de.torralix.fleetbutler.di;

import android.content.Context;

import dagger.Module;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.qualifiers.ApplicationContext;
import dagger.hilt.components.SingletonComponent;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.Dispatchers;

/**
 * App-wide bindings: the plain Context the data classes take is the application context, and
 * their flows run on the IO dispatcher.
 */
@Module
@InstallIn(SingletonComponent.class)
public final class AppModule {
    private AppModule() {
    }

    @Provides
    static Context provideContext(@ApplicationContext Context context) {
        return context;
    }

    /**
     * The provider is not scoped, yet every call returns the same Dispatchers.IO object, so all
     * injected users share its thread pool.
     */
    @Provides
    static CoroutineContext provideIoDispatcher() {
        return Dispatchers.getIO();
    }
}
