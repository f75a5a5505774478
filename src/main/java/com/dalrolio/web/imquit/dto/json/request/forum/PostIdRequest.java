package com.dalrolio.web.imquit.dto.json.request.forum;

import com.dalrolio.web.imquit.dto.json.request.UserRequest;

/**
 * json data on a request that names a single post
 *
 */
public class PostIdRequest {
    public UserRequest userRequest;
    /**
     * Boxed, so a request with no postId yields null, not 0.
     */
    public Long postId;
}
