/*
 * Lists the kinds of account a user can be bound to, each with the lowercase name sent to the
 * server.
 */
package com.zenratra.auth;

public enum STYPE {
    FACEBOOK("facebook"),

    GOOGLE("google"),

    TWITER("twiter"),

    EMAIL("email"),

    PHONE("phone"),

    ADJUST("adjust"),

    IDFA("idfa"),

    OTHERS("others");

    private final String name;

    private STYPE(String name) {
        this.name = name;
    }

    /**
     * This is the value sent as the "stype" field.
     */
    public String getName() {
        return name;
    }
}
