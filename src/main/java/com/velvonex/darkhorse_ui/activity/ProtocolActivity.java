/*
 * Shows the user agreement page, reports an agreement event each time it is created, and closes
 * through its close icon.
 */
package com.velvonex.darkhorse_ui.activity;

import android.view.View;
import android.widget.ImageView;

import com.velvonex.core.server.observer.EventMessage;
import com.velvonex.core.server.observer.ObserverManager;
import com.velvonex.darkhorse_res.R;

public class ProtocolActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mDarkhorseIvClose;

    @Override
    protected void initVariable() {
        setContentView(R.layout.darkhorse_activity_protocol);
        mDarkhorseIvClose = findViewById(R.id.darkhorse_iv_close);
        ObserverManager.getInstance().notifyObservers(
                new EventMessage("sdk_agreement_all", this));
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initListener() {
        mDarkhorseIvClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The close icon behaves like the back key, so the page leaves through the normal back
        // handling.
        if (v.getId() == mDarkhorseIvClose.getId()) {
            onBackPressed();
        }
    }
}
