package com.dalrolio.web.imquit.dto.json.request.forum;

import com.dalrolio.web.imquit.dto.json.request.UserRequest;

/**
 * json data on edit post request
 *
 */
public class EditPostRequest {
    /**
     * Boxed type, so a postId left out of the JSON stays null rather than becoming 0.
     */
    public UserRequest userRequest;
    public Long postId;
    public String content;
}
