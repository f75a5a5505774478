/*
 * Callback that CallbackFragment invokes with its content view on every resume.
 */
package com.dalrolio.android.imquit.fragment.callback;

import android.view.View;

public interface ViewShownListener {
    void onViewShown(View shownView);
}
