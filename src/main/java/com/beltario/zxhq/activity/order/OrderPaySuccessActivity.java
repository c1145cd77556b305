/*
 * Shows the result screen after a successful payment, with two ways out. One goes back to the home
 * screen and also posts a BACK_HOME MessageEvent on the default EventBus; the other opens the full
 * order list. Either choice finishes this activity.
 */
package com.beltario.zxhq.activity.order;

import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.beltario.zxhq.MainActivity;
import com.beltario.zxhq.R;
import com.beltario.zxhq.base.BaseActivity;
import com.beltario.zxhq.message.MessageEvent;
import com.beltario.zxhq.message.MessageType;

import org.greenrobot.eventbus.EventBus;

public class OrderPaySuccessActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_pay_success);
        ButterKnife.bind(this);
    }

    @OnClick({R.id.tv_back_home, R.id.tv_back_order})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_back_home:
                JumpActivity(MainActivity.class);
                // The event is posted after MainActivity has been started, for whichever
                // subscribers are registered to handle BACK_HOME.
                EventBus.getDefault().post(new MessageEvent(MessageType.BACK_HOME));
                finish();
                break;
            case R.id.tv_back_order:
                JumpActivity(AllOrderActivity.class);
                finish();
                break;
        }
    }

}
