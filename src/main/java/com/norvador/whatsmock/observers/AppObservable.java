package com.norvador.whatsmock.observers;

import java.util.Observable;

/**
 * App-wide change signal. Screens that show settings-dependent data (app name, 24-hour time,
 * profile picture) register as observers and refresh when notifyChanged() is called.
 */
public class AppObservable extends Observable {

    private static AppObservable instance;

    private AppObservable() {
    }

    public static synchronized AppObservable getInstance() {
        if (instance == null) {
            instance = new AppObservable();
        }
        return instance;
    }

    /**
     * Tells every registered observer that app settings changed.
     */
    public void notifyChanged() {
        setChanged();
        notifyObservers();
    }
}
