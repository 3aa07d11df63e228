/*
 * Hilt module in the activity component that builds an ErrorsHandler around the current Activity.
 */
package de.torralix.fleetbutler.di;

import android.app.Activity;

import dagger.Module;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;

import de.torralix.fleetbutler.data.ErrorsHandler;

/**
 * Gives activities and fragments an ErrorsHandler bound to their activity, which it needs to show
 * dialogs and open screens.
 */
@Module
@InstallIn(ActivityComponent.class)
public final class ErrorsHandlerModule {
    private ErrorsHandlerModule() {
    }

    /**
     * Unscoped, so each injection point gets its own new ErrorsHandler for the same activity.
     */
    @Provides
    static ErrorsHandler provideErrorsHandler(Activity activity) {
        return new ErrorsHandler(activity);
    }
}
