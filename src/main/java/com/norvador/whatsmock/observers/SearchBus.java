package com.norvador.whatsmock.observers;

import java.util.Observable;

/**
 * Carries the home screen's search query to the list fragments; every new query is published to
 * the registered observers.
 */
public class SearchBus extends Observable {

    private static SearchBus instance;

    private String query = "";

    private SearchBus() {
    }

    public static synchronized SearchBus getInstance() {
        if (instance == null) {
            instance = new SearchBus();
        }
        return instance;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
        setChanged();
        notifyObservers(query);
    }
}
