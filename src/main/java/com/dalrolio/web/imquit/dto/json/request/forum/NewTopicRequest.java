package com.dalrolio.web.imquit.dto.json.request.forum;

import com.dalrolio.web.imquit.dto.json.request.UserRequest;

/**
 * json data on create new topic request
 *
 */
public class NewTopicRequest {
    public UserRequest userRequest;
    public Long forumId;
    public String title;
    public String content;
    /**
     * Boolean rather than boolean, so an absent readOnly is null and is distinct from false.
     */
    public Boolean readOnly;
}
