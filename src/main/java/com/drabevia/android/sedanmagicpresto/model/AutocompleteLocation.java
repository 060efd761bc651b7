/*
 * Holds one autocomplete suggestion as a display description paired with a reference string, both
 * public fields.
 */
package com.drabevia.android.sedanmagicpresto.model;

public class AutocompleteLocation {
    public String description;
    public String reference;

    public AutocompleteLocation(String description, String reference) {
        this.description = description;
        this.reference = reference;
    }
}
