/*
 * Forum post model holding content, like count, creation time and author, plus optional details of
 * the post it replies to. The id goes to the JsonAbstractModel superclass through super(id), and
 * the getters and setters expose every field of this class.
 */
package com.dalrolio.web.imquit.dto.json.model.forum;

import java.util.Calendar;

public class JsonPost extends JsonAbstractModel {
    
    private String content;
    private Integer likes;
    private Calendar createdTime;

    private JsonUser user;

    private Long replyToPostId;
    private String replyToPostUserDisplayName;

    /**
     * Sets no fields here; they can be filled later through the setters.
     */
    public JsonPost() {
    }

    /**
     * Post that is not a reply: replyToPostId and replyToPostUserDisplayName stay null.
     */
    public JsonPost(Long id, String content, Integer likes, Calendar createdTime, JsonUser user) {
        super(id);

        this.content = content;
        this.likes = likes;
        this.createdTime = createdTime;

        this.user = user;
    }

    /**
     * Reply post: also records the replied-to post's id and that post's author display name.
     */
    public JsonPost(Long id, String content, Integer likes, Calendar createdTime, JsonUser user,
            Long replyToPostId, String replyToPostUserDisplayName) {
        super(id);

        this.content = content;
        this.likes = likes;
        this.createdTime = createdTime;

        this.user = user;

        this.replyToPostId = replyToPostId;
        this.replyToPostUserDisplayName = replyToPostUserDisplayName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Integer getLikes() {
        return likes;
    }

    public void setLikes(Integer likes) {
        this.likes = likes;
    }

    /**
     * Returns the stored Calendar object itself, so changing it also changes this post's creation
     * time.
     */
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

    public Long getReplyToPostId() {
        return replyToPostId;
    }

    public void setReplyToPostId(Long replyToPostId) {
        this.replyToPostId = replyToPostId;
    }

    public String getReplyToPostUserDisplayName() {
        return replyToPostUserDisplayName;
    }

    public void setReplyToPostUserDisplayName(String replyToPostUserDisplayName) {
        this.replyToPostUserDisplayName = replyToPostUserDisplayName;
    }
}
