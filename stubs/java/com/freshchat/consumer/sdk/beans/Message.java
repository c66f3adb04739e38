/*
 * Stand-in for the Freshchat SDK's Message bean (the chat service can't be had here).
 */
package com.freshchat.consumer.sdk.beans;

import com.freshchat.consumer.sdk.beans.fragment.MessageFragment;

import java.util.List;

public class Message {

    private final String messageUserAlias;
    private final boolean userMessage;
    private final List<MessageFragment> messageFragments;
    private final long createdMillis;
    private final int uploadState;

    /**
     * @param messageUserAlias the sending team member's alias (a key of the participants map)
     * @param uploadState 1 once the message has reached the service, anything else while pending
     */
    public Message(String messageUserAlias, boolean userMessage,
                   List<MessageFragment> messageFragments, long createdMillis, int uploadState) {
        this.messageUserAlias = messageUserAlias;
        this.userMessage = userMessage;
        this.messageFragments = messageFragments;
        this.createdMillis = createdMillis;
        this.uploadState = uploadState;
    }

    public String getMessageUserAlias() {
        return messageUserAlias;
    }

    public boolean isUserMessage() {
        return userMessage;
    }

    public List<MessageFragment> getMessageFragments() {
        return messageFragments;
    }

    public long getCreatedMillis() {
        return createdMillis;
    }

    public int getUploadState() {
        return uploadState;
    }
}
