package com.dalrolio.web.imquit.dto.json.request.forum;

import com.dalrolio.web.imquit.dto.json.request.UserRequest;

/**
 * json data on create post request
 *
 */
public class NewPostRequest {
    public UserRequest userRequest;
    /**
     * Boxed Longs, so a missing topicId or replyPostId arrives as null.
     */
    public Long topicId;
    public Long replyPostId;
    public String content;
}
