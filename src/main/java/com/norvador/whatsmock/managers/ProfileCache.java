package com.norvador.whatsmock.managers;

/**
 * Holds the path of the user's own profile picture (Profile/my_profile_pic.png) once a screen has
 * loaded it; null after the picture is deleted.
 */
public class ProfileCache {

    private static ProfileCache instance;

    private String profilePath;

    private ProfileCache() {
    }

    public static synchronized ProfileCache getInstance() {
        if (instance == null) {
            instance = new ProfileCache();
        }
        return instance;
    }

    public void setProfilePath(String profilePath) {
        this.profilePath = profilePath;
    }
}
