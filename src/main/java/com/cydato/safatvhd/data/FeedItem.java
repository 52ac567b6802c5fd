/*
 * Plain holder for one channel's fields, filled through its setters and read by FeedAdapter.
 * FeedAdapter shows the name and picture and passes most other fields on to the channel screens as
 * intent extras. Until it is set, id is 0 and each string is null, and such nulls are handed on
 * unchanged.
 */
package com.cydato.safatvhd.data;

/**
 * One channel of the feed, as AfghanFragment parses it.
 */
public class FeedItem {
    /**
     * FeedAdapter returns this value from getItemId.
     */
    private int id;
    /**
     * toget chooses the screen that a tap opens, status travels as nameen and menuview as
     * showHide, and url and embed carry the addresses in the encoded form that the screens decode.
     */
    private String name, status, profilePic, url, embed, action, toget, menuview, code, token;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getEmbed() {
        return embed;
    }

    public void setEmbed(String embed) {
        this.embed = embed;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getToget() {
        return toget;
    }

    public void setToget(String toget) {
        this.toget = toget;
    }

    public String getMenuview() {
        return menuview;
    }

    public void setMenuview(String menuview) {
        this.menuview = menuview;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
