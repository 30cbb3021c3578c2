/*
 * Checked exception carrying a short description as its message, plus an optional longer
 * description that stays null with the one-argument constructor.
 */
package org.lorvetra.andy.clicksync.domain;

public class AppException extends Exception {
    private String mDescription;

    public AppException(String shortDescription) {
        super(shortDescription);
    }

    public AppException(String shortDescription, String description) {
        super(shortDescription);
        mDescription = description;
    }

    public String getDescription() {
        return mDescription;
    }
}
