/*
 * Carries one forum topic: its title, like count, creation time and author, plus the inherited id,
 * each with a plain getter and setter. The author is a nested forum user, so the avatar name comes
 * with the topic.
 */
package com.dalrolio.web.imquit.dto.json.model.forum;

import java.util.Calendar;

/**
 * Topic of a forum, as listed on the forum page.
 */
public class JsonTopic extends JsonAbstractModel {

    private String title;
    /**
     * Boxed, so it may be null rather than zero.
     */
    private Integer likes;
    private Calendar createdTime;
    private JsonUser user;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getLikes() {
        return likes;
    }

    public void setLikes(Integer likes) {
        this.likes = likes;
    }

    public Calendar getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(Calendar createdTime) {
        this.createdTime = createdTime;
    }

    public JsonUser getUser() {
        return user;
    }

    public void setUser(JsonUser user) {
        this.user = user;
    }
}
