/*
 * Request names as string constants. The constant names carry a FORUM_, DASHBOARD_ or USER_
 * prefix, but the values carry none, so only the value text tells requests apart across groups.
 */
package com.dalrolio.web.imquit.dto.json.request;

public interface RequestMappings {
    
    public static final String FORUM_GET_ALL_FORUMS = "getAllForums";

    public static final String FORUM_GET_TOPICS_IN_FORUM = "getTopicsInForum";

    public static final String FORUM_GET_POSTS_IN_TOPIC = "getPostsInTopic";

    public static final String FORUM_GET_MY_TOPICS = "getMyTopics";

    public static final String FORUM_NEW_TOPIC = "newTopic";

    public static final String FORUM_NEW_POST = "newPost";

    public static final String FORUM_DELETE_POST = "deletePost";

    public static final String FORUM_EDIT_POST = "editPost";

    public static final String FORUM_LIKE_POST = "likePost";

    public static final String FORUM_DISLIKE_POST = "dislikePost";

    public static final String DASHBOARD_LOAD_ADDICTION = "loadAddiction";

    public static final String DASHBOARD_LOAD_ADDICTIONS_AND_TIME_UNITS = "loadAddictionsAndTimeUnits";

    public static final String DASHBOARD_CHANGE_TIME_UNIT = "changeTimeUnit";

    public static final String DASHBOARD_CHANGE_NUM_OF_MONTH = "changeNumOfMonth";

    /**
     * The value view is a single bare word; the DASHBOARD_ grouping exists only in the constant
     * name.
     */
    public static final String DASHBOARD_VIEW = "view";

    public static final String USER_NEW_IDENTIFIER = "newIdentifier";

    public static final String USER_GET_LAST_DATA_CHANGE_NUMBER = "getLastDataChangeNumber";

    public static final String USER_SYNC_DATA = "syncData";

    public static final String USER_RESTORE_DATA = "restoreData";

    /**
     * The thetas request is defined in two variants.
     */
    public static final String USER_GET_HOLD_TIME_LR_THETAS = "getHoldTimeLRThetas";
    
    /**
     * The value differs from the first thetas request only by its V2 suffix, and both names stay
     * defined side by side.
     */
    public static final String USER_GET_HOLD_TIME_LR_THETAS_V2 = "getHoldTimeLRThetasV2";

    /**
     * Guest data upload and the combined guest creation plus upload use separate request names.
     */
    public static final String USER_GUEST_UPLOAD_DATA = "guestUploadData";

    public static final String USER_CREATE_GUEST_AND_UPLOAD_DATA = "createGuestAndUploadData";

}
