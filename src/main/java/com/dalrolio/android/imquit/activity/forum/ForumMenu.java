/*
 * Drives the slide-in forum menu, a list of forums loaded from the server; tapping a forum
 * requests its topics and hands the result to ForumPosts. The constructor creates the ForumPosts
 * helper, hides the menu off-screen and sends the forum request, whose response fills the list and
 * slides the menu in. Open state lives in menuOpen, which openMenu and closeMenu flip as they
 * start the slide animations and which the activity reads to decide how back is handled. Both
 * requests report failures with the same toast.
 */
package com.dalrolio.android.imquit.activity.forum;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.type.TypeReference;
import com.dalrolio.android.common.AppInfo;
import com.dalrolio.android.common.container.StorageApplication;
import com.dalrolio.android.common.net.JacksonRequest;
import com.dalrolio.android.imquit.R;
import com.dalrolio.web.imquit.dto.json.model.forum.JsonForum;
import com.dalrolio.web.imquit.dto.json.model.forum.JsonTopic;

import java.util.List;

/**
 * Class responsible for handling the menu on the forum page.
 */
class ForumMenu {

    private final StorageApplication app;
    private final Activity activity;
    /**
     * Owns the post list; it receives topic responses and the header for the tapped forum.
     */
    private final ForumPosts posts;

    private View menuView;
    /**
     * Menu width in pixels, derived from 250dp; it is also the distance the menu is shifted left
     * to hide it.
     */
    private int menuWidth;
    /**
     * Set as soon as an animation starts, not when it ends.
     */
    private boolean menuOpen;

    /**
     * Caches a row's views and the id of the forum it currently shows, and is stored as the row's
     * tag.
     */
    private static class MenuViewHolder {
        public ImageView avatar;
        public TextView title;
        public TextView description;
        /**
         * Read by the click handler to know which forum's topics to request.
         */
        public Long forumId;
    }

    ForumMenu(StorageApplication app, Activity activity) {
        this.app = app;
        this.activity = activity;
        this.posts = new ForumPosts(app, activity);

        initMenu();
    }

    /**
     * Must run after the activity's content view is set, since every view here is looked up in the
     * activity.
     */
    private void initMenu() {
        menuWidth = AppInfo.dpToPx(app, 250);
        menuView = activity.findViewById(R.id.layoutForumMenu);

        // Hide the menu by default
        menuView.setTranslationX(-menuWidth);
        menuOpen = false;

        final ListView listView = (ListView) activity.findViewById(R.id.listForumMenu);

        // A failed load of the forums or of a forum's topics is told to the user.
        final Response.ErrorListener showError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(activity, R.string.error, Toast.LENGTH_LONG).show();
            }
        };

        // Requests every forum; the response listener builds the list adapter and then opens the
        // menu, so the menu slides in only once data has arrived.
        final JacksonRequest<List<JsonForum>> request = new JacksonRequest<>(
                "https://www.app-server.example:9648/imquit/forum/getAllForums",
                null,
                new TypeReference<List<JsonForum>>() {},
                new Response.Listener<List<JsonForum>>() {
                    @Override
                    public void onResponse(final List<JsonForum> forums) {
                        // Create the adapter and set it on the listView
                        ArrayAdapter<JsonForum> listAdapter = new ArrayAdapter<JsonForum>(app, R.layout.row_forum_menu, forums) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                // Create a view holder for row elements to avoid having to traverse the tree structure
                                // every time we need to access one of the views
                                MenuViewHolder viewHolder;
                                if (convertView == null) {
                                    // If we don't have a view, re-inflate
                                    convertView = activity.getLayoutInflater().inflate(R.layout.row_forum_menu, parent, false);
                                    // A freshly inflated row has no tag yet, so the holder is
                                    // built below, the same way as for a recycled row without one.
                                    viewHolder = null;
                                } else {
                                    // Attempt to retrieve the view holder from the view
                                    viewHolder = (MenuViewHolder) convertView.getTag();
                                }

                                ImageView imageView;
                                TextView title;
                                TextView description;

                                if (viewHolder == null) {
                                    // On null, we need to create the view holder again

                                    imageView = (ImageView) convertView.findViewById(R.id.imgRowForumMenuAvatar);
                                    title = (TextView) convertView.findViewById(R.id.txtRowForumMenuTitle);
                                    description = (TextView) convertView.findViewById(R.id.txtRowForumMenuDescription);

                                    viewHolder = new MenuViewHolder();
                                    viewHolder.avatar = imageView;
                                    viewHolder.title = title;
                                    viewHolder.description = description;

                                    convertView.setTag(viewHolder);
                                } else {
                                    imageView = viewHolder.avatar;
                                    title = viewHolder.title;
                                    description = viewHolder.description;
                                }

                                // Set all the object data on the elements
                                JsonForum forum = forums.get(position);
                                // Updated on every bind because recycled rows move between forums.
                                viewHolder.forumId = forum.getId();

                                // The forum image arrives Base64-encoded and is decoded into a
                                // bitmap on each bind.
                                byte[] decodedString = Base64.decode(forum.getImage(), Base64.DEFAULT);
                                imageView.setImageBitmap(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length));
                                title.setText(forum.getTitle());
                                description.setText(forum.getShortDescription());

                                return convertView;
                            }
                        };
                        listView.setAdapter(listAdapter);
                        openMenu();

                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The holder set in getView carries the forum id and the already
                                // decoded avatar, so no lookup in the forum list is needed.
                                MenuViewHolder vh = (MenuViewHolder) view.getTag();

                                // Request the topics in this forum
                                JacksonRequest<List<JsonTopic>> topicsRequest = new JacksonRequest<>(
                                        "https://www.app-server.example:9648/imquit/forum/getTopicsInForum",
                                        vh.forumId,
                                        new TypeReference<List<JsonTopic>>() {},
                                        posts.getTopicsListener(),
                                        showError
                                );
                                // Topic results go to the ForumPosts listener, and errors go to
                                // the shared toast.
                                app.getRequestQueue().add(topicsRequest);

                                // Show the header while we're waiting for the data load to complete
                                posts.showHeader(((BitmapDrawable)vh.avatar.getDrawable()).getBitmap(), vh.title.getText().toString());

                                closeMenu();
                            }
                        });
                    }
                },
                showError
        );

        app.getRequestQueue().add(request);
    }

    /**
     * Read by the activity's back handling: an open menu is closed before back does anything else.
     */
    boolean isMenuOpen() {
        return menuOpen;
    }

    /**
     * Slides the menu back to its untranslated position with an accelerating animation.
     */
    void openMenu() {
        menuView.animate().setInterpolator(new AccelerateInterpolator()).translationX(0);
        menuOpen = true;
    }

    /**
     * Shifts the menu left by its full width so it sits off-screen.
     */
    void closeMenu() {
        menuView.animate().setInterpolator(new AccelerateInterpolator()).translationX(-menuWidth);
        menuOpen = false;
    }
}
