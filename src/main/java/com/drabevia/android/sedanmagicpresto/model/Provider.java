/*
 * Immutable value holding a provider's display name, code and server ID. toString renders the name
 * followed by the code in parentheses, for example Sedan (SDN).
 */
package com.drabevia.android.sedanmagicpresto.model;

public class Provider {
    private String name;
    private String code;
    private int serverId;

    /**
     * Unavailable
     */
    private Provider() {

    }

    public Provider(String name, String code, int id) {
        this.name = name;
        this.code = code;
        this.serverId = id;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public int getServerId() {
        return serverId;
    }

    @Override
    public String toString() {
        return String.format("%s (%s)", name, code);
    }
}
