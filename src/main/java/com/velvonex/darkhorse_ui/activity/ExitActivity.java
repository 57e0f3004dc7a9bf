/*
 * Shows an exit dialog with continue and exit buttons, closes it on a tap and passes the choice to
 * the SDK's inner exit callback.
 */
package com.velvonex.darkhorse_ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.velvonex.core.UnionSDK;
import com.velvonex.core.interfaces.ExitCallBack;
import com.velvonex.core.utils.LogUtil;
import com.velvonex.core.utils.UiUtil;
import com.velvonex.darkhorse_res.R;

public class ExitActivity extends BaseActivity implements View.OnClickListener {

    private ExitCallBack mExitCallBack;
    private Button continueGameBtn;
    private Button exitGameBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initVariable() {
        setContentView(R.layout.darkhorse_activity_exit);
    }

    @Override
    protected void initView() {
        mExitCallBack = UnionSDK.sExitInnerCallback;
        continueGameBtn = (Button) findViewById(R.id.darkhorse_btn_continue_game);
        exitGameBtn = (Button) findViewById(R.id.darkhorse_btn_exit_game);
        // The tags are set before any click reaches UiUtil.onClick, which receives the tapped view
        // with its tag.
        continueGameBtn.setTag("sdk_out2_close");
        exitGameBtn.setTag("sdk_out2_out");
    }

    @Override
    protected void initListener() {
        continueGameBtn.setOnClickListener(this);
        exitGameBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Shared click handling in UiUtil runs first; the button id then picks which callback
        // method to call.
        UiUtil.onClick(this, v);

        int id = v.getId();
        if (id == continueGameBtn.getId()) {
            LogUtil.d("UnionSDK exit  继续游戏");
            // The activity finishes before the callback runs, so the game handles the choice while
            // this screen is already closing.
            finish();
            mExitCallBack.onContinueGame();
        } else if (id == exitGameBtn.getId()){
            LogUtil.d("UnionSDK exit 退出游戏");
            finish();
            mExitCallBack.onExitGame();
        }
    }
}
