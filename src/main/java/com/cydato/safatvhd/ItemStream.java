/*
 * Holds one stream's id, name, URL, token and agent, all set in the constructor; afterward only
 * the stream URL can be replaced, through setStreamUrl.
 */
package com.cydato.safatvhd;

public class ItemStream {

    private String streamId;
    private String name;
    private String streamUrl;
    private String token;
    private String agent;

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public ItemStream(String streamId, String name, String streamUrl, String token, String agent) {
        this.streamId = streamId;
        this.name = name;
        this.streamUrl = streamUrl;
        this.token = token;
        this.agent = agent;
    }

    public String getStreamId() {
        return streamId;
    }

    public String getName() {
        return name;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public String getToken() {
        return token;
    }

    public String getAgent() {
        return agent;
    }
}
