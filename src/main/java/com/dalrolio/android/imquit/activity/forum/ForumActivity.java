package com.dalrolio.android.imquit.activity.forum;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.EditText;

import com.dalrolio.android.common.container.StorageApplication;
import com.dalrolio.android.imquit.R;

/**
 * A class holding the forum homescreen.
 */
public class ForumActivity extends Activity {

    private StorageApplication app;

    private EditText postInput;
    private ForumMenu forumMenu;

    @Override
    public void onBackPressed() {
        // First close the menu if it is open before allowing back
        if (forumMenu.isMenuOpen()) {
            forumMenu.closeMenu();
        } else {
            // Then clear the contents of the post text box before exiting
            if (!TextUtils.isEmpty(postInput.getText().toString())) {
                postInput.setText("");
            } else {
                super.onBackPressed();
            }
        }
    }

    @SuppressLint("AppCompatMethod")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_forum);

        app = (StorageApplication) getApplication();

        postInput = (EditText) findViewById(R.id.txtForumNewPost);

        forumMenu = new ForumMenu(app, this);
    }
}
