/*
 * Stand-in for the Freshchat SDK's Participant bean, a team member (the chat service can't be had
 * here).
 */
package com.freshchat.consumer.sdk.beans;

public class Participant {

    private final String name;
    private final String profilePicUrl;

    public Participant(String name, String profilePicUrl) {
        this.name = name;
        this.profilePicUrl = profilePicUrl;
    }

    public String getName() {
        return name;
    }

    public String getProfilePicUrl() {
        return profilePicUrl;
    }
}
