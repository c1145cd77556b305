/*
 * Base activity that screens extend for shared setup and UI helpers. onCreate builds the helpers
 * that subclasses use: the context, toast wrapper, loading dialog, cache, TAG and list footer.
 * These fields are null until super.onCreate has run. The title-bar helpers find views by fixed
 * ids and do nothing when the current layout lacks that id. The empty-view helpers share four view
 * fields set by setEmptyView, so they act on the empty view built last. Touch dispatch can hide
 * the keyboard on taps outside a focused EditText, and onDestroy cancels tagged network requests
 * and clears the context.
 */
package com.beltario.zxhq.base;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltario.zxhq.R;
import com.beltario.zxhq.widget.LoadingDialog;
import com.valravex.library.jlog.JLog;
import com.valravex.library.permission.LPermissionListener;
import com.valravex.library.permission.LPermissionUtils;
import com.valravex.library.recyclerview.BaseQuickAdapter;
import com.valravex.library.recyclerview.util.TransformDipUtil;
import com.valravex.library.util.ACache;
import com.valravex.library.util.Toastor;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.Serializable;
import java.util.Map;

public class BaseActivity extends AppCompatActivity implements ComponentCallbacks2 {

    public Context mContext;
    public LoadingDialog loadingDialog;
    public View mFoot;
    public ACache mCache;
    /**
     * Set in onCreate to the runtime class name, so a subclass logs under its own full name rather
     * than BaseActivity's.
     */
    public String TAG = "";
    /**
     * These four views belong to the empty view from the latest setEmptyView call and stay null
     * before it; EmptyReload is assigned only by a call that passes a listener.
     */
    private ImageView EmptyImage;
    private TextView EmptyTxt;
    private TextView EmptyReload;
    private LinearLayout llEmptyLayout;
    /**
     * Null until onCreate, which is why both showToast overloads check it before use.
     */
    private Toastor mToastor = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned first because the toast wrapper, dialog, cache and inflater below all read
        // mContext.
        mContext = this;
        mToastor = new Toastor(mContext);
        loadingDialog = new LoadingDialog(mContext);
        mCache = ACache.get(mContext);
        TAG = getClass().getName();
        // Inflated without a parent, so the footer is not attached to anything here and keeps no
        // layout params from a parent.
        mFoot = LayoutInflater.from(mContext).inflate(R.layout.footer_more_layout, null);
    }

    /**
     * Shows the title bar's back view and makes a click finish this activity; a layout without
     * default_title_back makes this a no-op.
     */
    public void backActivity(){
        View view=findViewById(R.id.default_title_back);
        if(view!=null){
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * Takes a string resource id; unlike setRightName, the title's visibility is left as the
     * layout sets it.
     */
    public void setTitleName(int s){
        TextView view=findViewById(R.id.default_title_text);
        if(view!=null){
            view.setText(s);
        }
    }

    public void setTitleName(String s){
        TextView view=findViewById(R.id.default_title_text);
        if(view!=null){
            view.setText(s);
        }
    }

    /**
     * Forces the right-hand text visible before setting it, so one call both shows and fills it.
     */
    public void setRightName(int s){
        TextView view=findViewById(R.id.default_right_text);
        if(view!=null){
            view.setVisibility(View.VISIBLE);
            view.setText(s);
        }
    }

    public void setRightName(String s){
        TextView view=findViewById(R.id.default_right_text);
        if(view!=null){
            view.setVisibility(View.VISIBLE);
            view.setText(s);
        }
    }

    public void setRightImage(int s){
        ImageView view=findViewById(R.id.default_right_image);
        if(view!=null){
            view.setVisibility(View.VISIBLE);
            view.setImageResource(s);
        }
    }

    /**
     * Copies each map entry into the intent as an extra under the same key, then starts the
     * activity.
     */
    public void JumpActivity(Class activity,Map<String,Object> bundle){
        Intent intent=new Intent(this,activity);
        if(bundle!=null){
            for (String key : bundle.keySet()) {
                Object o=bundle.get(key);
                // String is tested before Serializable because String is also Serializable; null
                // values and objects that are not Serializable fail every test and are dropped
                // without error.
                if(o instanceof String){
                    intent.putExtra(key,(String)o);
                }else if(o instanceof Serializable){
                    intent.putExtra(key,(Serializable)o);
                }else if(o instanceof Integer){
                    intent.putExtra(key,(Integer)o);
                }else if(o instanceof Double){
                    intent.putExtra(key,(Double)o);
                }else if(o instanceof Boolean){
                    intent.putExtra(key,(Boolean)o);
                }
            }
        }
        startActivity(intent);
    }

    public void JumpActivity(Class activity){
        Intent intent=new Intent(this,activity);
        startActivity(intent);
    }

    /**
     * The result comes back through onActivityResult with this requestCode.
     */
    public void JumpActivity(Class activity,int requestCode){
        Intent intent=new Intent(this,activity);
        startActivityForResult(intent,requestCode);
    }

    public void showToast(int tip) {
        if (mToastor != null)
            mToastor.showSingletonToast(tip);
    }

    /**
     * Null or empty text is ignored; the resource-id overload has no such check.
     */
    public void showToast(String tip) {
        if (mToastor != null && !TextUtils.isEmpty(tip))
            mToastor.showSingletonToast(tip);
    }

    public void hideSoftInputFromWindow() {
        // peekDecorView returns null while the window has no decor view yet, and then nothing is
        // hidden.
        View view = getWindow().peekDecorView();
        if (null != view) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Hook for dispatchTouchEvent: the base returns false, so the keyboard is never hidden here
     * unless a subclass overrides this to return true.
     */
    protected boolean isHideKeyboard() {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is tested, so each gesture is checked once, at its start.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {

            View v = getCurrentFocus();

            // v can be null when nothing has focus; isShouldHideInput returns false then, so
            // v.getWindowToken below is only reached with a real view.
            if (isShouldHideInput(v, ev)) {
                if (isHideKeyboard()) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
            }
            // The down event is still dispatched normally, so the tap reaches its target whether
            // or not the keyboard was hidden.
            return super.dispatchTouchEvent(ev);
        }

        // Other actions follow the same steps Activity uses: the window's views get the event
        // first, and onTouchEvent runs only if none of them consumed it.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }

        return onTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its window
     * bounds; for example, a field at (20,100) of size 200x50 spans x 20..220 and y 100..150, so a
     * tap at (50,120) gives false and one at (50,300) gives true.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};

            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);

            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();

            // The comparisons are strict, so a touch exactly on an edge counts as outside and
            // reports true.
            if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                Log.d("abc", "");
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        JLog.i("父亲activity接收到");
        // Only the request code and grant results are passed on; the permission names are not
        // forwarded.
        new LPermissionUtils().onRequestPermissionsResult(requestCode, grantResults);
    }

    /*** 申请权限 ********/
    public void doPermissions(int requestCode, String[] permission, LPermissionListener listener) {
        // Creates a new LPermissionUtils on each call; the overload below lets the caller pass an
        // instance it keeps.
        new LPermissionUtils().requestPermissions(this, requestCode, permission, listener);
    }

    public void doPermissions(LPermissionUtils utils, int requestCode, String[] permission, LPermissionListener listener) {
        utils.requestPermissions(this, requestCode, permission, listener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the OkHttp requests tagged with this activity.
        OkHttpUtils.getInstance().cancelTag(this);
        // Cleared after super.onDestroy; setEmptyView and setEmptyVisibility read mContext, so
        // they must not be called after this point.
        this.mContext = null;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }


    @Override
    public void onTrimMemory(int level) {
        switch (level) {
            case ComponentCallbacks2.TRIM_MEMORY_BACKGROUND:
                break;
            case ComponentCallbacks2.TRIM_MEMORY_COMPLETE:
                break;
            case ComponentCallbacks2.TRIM_MEMORY_MODERATE:
                break;
            case ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN:
                break;
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL:
                break;
        }
    }

    /**
     * Builds the adapter's empty view. height is passed to TransformDipUtil as the image's top
     * margin. The reload button is bound, and can be controlled later, only when a listener is
     * given.
     */
    public void setEmptyView(BaseQuickAdapter adapter, int height, OnEmptyViewClick listener) {
        // Inflated without a parent; the adapter receives and shows it as its empty view.
        View view = LayoutInflater.from(mContext).inflate(R.layout.list_empty_view_layout, null);
        llEmptyLayout = view.findViewById(R.id.ll_empty);
        EmptyImage = view.findViewById(R.id.empty_image);
        EmptyTxt = view.findViewById(R.id.empty_hint);
        TransformDipUtil.setMarginsTop(mContext, EmptyImage, height);
        adapter.setEmptyView(view);
        // With a null listener EmptyReload keeps its earlier value, so setEmptyViewReload may act
        // on a button from a previous empty view or do nothing.
        if (listener != null ) {
            EmptyReload = view.findViewById(R.id.reload);
            EmptyReload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.reloadData();
                }
            });
        }
    }

    public interface OnEmptyViewClick {
        void reloadData();
    }

    /**
     * true hides the image, hint and reload button and makes the background transparent; false
     * shows all three and paints it white. This includes an image hidden by setEmptyViewStatus(0,
     * ...).
     */
    public void setEmptyVisibility(boolean flag) {
        if (EmptyImage != null) {
            EmptyImage.setVisibility(flag ? View.GONE : View.VISIBLE);
        }
        if (EmptyTxt != null) {
            EmptyTxt.setVisibility(flag ? View.GONE : View.VISIBLE);
        }
        if (EmptyReload != null) {
            EmptyReload.setVisibility(flag ? View.GONE : View.VISIBLE);
        }
        if (llEmptyLayout != null) {
            llEmptyLayout.setBackgroundColor(ContextCompat.getColor(mContext, flag ? R.color.transparent : R.color.white));
        }
    }

    /**
     * An img of 0 hides the image instead of loading it. A nonzero img does not make the image
     * visible again. text must be a valid string resource id, since it goes to setText(int).
     */
    public void setEmptyViewStatus(int img, int text) {
        if (EmptyTxt != null) {
            EmptyTxt.setText(text);
        }
        if (EmptyImage != null) {
            if (img == 0) {
                EmptyImage.setVisibility(View.GONE);
            } else {
                EmptyImage.setImageResource(img);
            }
        }
    }

    /**
     * Sets the text and shows the button; it has an effect only after a setEmptyView call that
     * passed a listener.
     */
    public void setEmptyViewReload(int text) {
        if (EmptyReload != null) {
            EmptyReload.setText(text);
            EmptyReload.setVisibility(View.VISIBLE);
        }
    }

}
