/*
 * Shows a chosen forum's topics in a list headed by the forum's image and title. The constructor
 * binds the views, adds the header row to the list and wires a scroll listener that shows a
 * separate title bar only once the header has scrolled far enough. ForumMenu calls showHeader when
 * a forum is tapped and passes the TopicsResponseListener to the topics request. Each response
 * replaces the list adapter while the header row stays.
 */
package com.dalrolio.android.imquit.activity.forum;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.dalrolio.android.common.AppInfo;
import com.dalrolio.android.common.AssetImageLoader;
import com.dalrolio.android.common.container.StorageApplication;
import com.dalrolio.android.imquit.R;
import com.dalrolio.web.imquit.dto.json.model.forum.JsonTopic;

import java.util.List;

/**
 * Class responsible for handling the display of posts in the forum.
 */
class ForumPosts {

    private final StorageApplication app;
    private final Activity activity;

    /**
     * Single instance handed out by getTopicsListener for every topics request.
     */
    private TopicsResponseListener topicsListener;

    /**
     * Title outside the list, visible only once scroll progress reaches 1.
     */
    private TextView titleView;
    private ListView postList;
    private View headerView;
    private ImageView headerBackground;
    private TextView headerText;

    ForumPosts(StorageApplication app, Activity activity) {
        this.app = app;
        this.activity = activity;

        topicsListener = new TopicsResponseListener();

        initViews();
    }

    private void initViews() {
        // Handle scrolling changes in the post list
        titleView = (TextView) activity.findViewById(R.id.txtForumHeaderTitle);
        postList = (ListView) activity.findViewById(R.id.listForumPosts);

        postList.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Only the difference of these two distances is used, so 150dp of scrolling of the
            // first row brings progress to 1.
            private int fadeStartPx = AppInfo.dpToPx(app, 50);
            private int fadeEndPx = AppInfo.dpToPx(app, 200);

            // Progress is 1 whenever the first visible position is past the header. Otherwise it
            // is how far the first child's top lies above the list top, divided by 150dp and
            // capped at 1; for example, a top at -75dp gives 0.5, so the title stays hidden.
            private float scrollProgress(AbsListView view, int firstVisible) {
                return firstVisible <= 0 ?
                        Math.min((float)-view.getChildAt(0).getTop() / (fadeEndPx - fadeStartPx), 1f)
                        : 1f;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Guards getChildAt(0), which has no child to return while the list shows nothing.
                if (view.getChildCount() > 0) {
                    if (scrollProgress(view, firstVisibleItem) == 1f) {
                        titleView.setVisibility(View.VISIBLE);
                    } else {
                        titleView.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Instantiate the header
        headerView = activity.getLayoutInflater().inflate(R.layout.row_forum_header, postList, false);
        headerBackground = (ImageView) headerView.findViewById(R.id.imgRowForumHeaderBackground);
        headerText = (TextView) headerView.findViewById(R.id.txtRowForumHeaderTitle);
        // Added before any adapter is set, so the header sits at position 0 and stays through each
        // adapter replacement.
        postList.addHeaderView(headerView);
    }

    /**
     * Puts the same title on the header row and on the separate title bar.
     */
    void showHeader(Bitmap imgData, String title) {
        headerBackground.setImageBitmap(imgData);
        headerText.setText(title);
        titleView.setText(title);
    }

    TopicsResponseListener getTopicsListener() {
        return topicsListener;
    }

    private class TopicsResponseListener implements Response.Listener<List<JsonTopic>> {
        @Override
        public void onResponse(final List<JsonTopic> topics) {
            // Each response replaces the whole adapter; rows reuse convertView when one is given.
            postList.setAdapter(new ArrayAdapter<JsonTopic>(app, R.layout.row_forum_topic, topics) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = convertView;

                    if (v == null) {
                        v = activity.getLayoutInflater().inflate(R.layout.row_forum_topic, parent, false);
                    }

                    JsonTopic topic = topics.get(position);

                    ImageView avatar = (ImageView) v.findViewById(R.id.imgRowForumTopicAvatar);
                    // Avatars are loaded from bundled assets named after the user's avatar value;
                    // for example, a value of x loads avatar/x.png.
                    AssetImageLoader.loadAsset(app, "avatar/" + topic.getUser().getAvatar() + ".png", avatar);
                    TextView dateView = (TextView) v.findViewById(R.id.txtRowForumTopicDate);
                    // Dates are formatted with the device's locale date format.
                    dateView.setText(DateFormat.getDateFormat(app).format(topic.getCreatedTime().getTime()));
                    TextView contentView = (TextView) v.findViewById(R.id.txtRowForumTopicContent);
                    contentView.setText(topic.getTitle());
                    TextView likesView = (TextView) v.findViewById(R.id.txtRowForumTopicLikeTimes);
                    likesView.setText(String.valueOf(topic.getLikes().intValue()));

                    return v;
                }
            });
        }
    }
}
