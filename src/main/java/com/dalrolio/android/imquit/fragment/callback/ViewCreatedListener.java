/*
 * Callback that CallbackFragment invokes with the view it has just inflated.
 */
package com.dalrolio.android.imquit.fragment.callback;

import android.view.View;

public interface ViewCreatedListener {
    void onViewCreated(View createdView);
}
