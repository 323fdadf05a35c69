// Stand-in for the Facebook SDK's Profile (Facebook sign-in is not rebuilt here): the name of the signed-in
// local user, held in memory.
package com.facebook;

public final class Profile {
    private static Profile current;

    private final String name;

    public Profile(String name) {
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        current = profile;
    }

    public String getName() {
        return name;
    }
}
