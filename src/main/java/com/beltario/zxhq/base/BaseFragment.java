/*
 * Fragment counterpart of BaseActivity's helpers, with the same toast, empty-view and permission
 * helpers. onAttach builds the shared helpers from the attaching context, so mContext, the toast
 * wrapper, cache, dialog and footer are null until the fragment is attached. The empty-view
 * helpers share four view fields that the latest setEmptyView call assigns. Permission requests go
 * through LPermissionUtils with mContext, and results are forwarded to a new instance.
 */
package com.beltario.zxhq.base;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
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

public class BaseFragment extends Fragment {


    /**
     * The context given to onAttach; null before attachment.
     */
    public Context mContext;
    public LoadingDialog loadingDialog;
    public View mFoot;
    private Toastor mToastor = null;
    public String TAG = "";
    public ACache mCache;
    private ImageView EmptyImage;
    private TextView EmptyTxt;
    private TextView EmptyReload;
    private LinearLayout llEmptyLayout;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        TAG=getClass().getName();
        mCache = ACache.get(context);
        mToastor = new Toastor(context);
        // mContext is assigned before the inflate and LoadingDialog lines because both read it;
        // the lines above use the parameter directly.
        mContext = context;
        mFoot= LayoutInflater.from(mContext).inflate(R.layout.footer_more_layout,null);
        loadingDialog = new LoadingDialog(mContext);
    }

    public void showToast(int tip) {
        if (mToastor != null)
            mToastor.showSingletonToast(tip);
    }

    /**
     * Null or empty text is ignored, and nothing is shown before onAttach because mToastor is
     * still null then.
     */
    public void showToast(String tip) {
        if (mToastor != null && !TextUtils.isEmpty(tip))
            mToastor.showSingletonToast(tip);
    }

    public void JumpActivity(Class activity) {
        // getContext() is null while the fragment is detached, so this is meant for an attached
        // fragment.
        Intent intent = new Intent(getContext(), activity);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        JLog.i("父亲activity接收到");
        // Only the request code and grant results reach LPermissionUtils; the permission names are
        // not passed.
        new LPermissionUtils().onRequestPermissionsResult(requestCode, grantResults);
    }

    /*** 申请权限 ********/
    public void doPermissions(int requestCode, String[] permission, LPermissionListener listener) {
        // Uses mContext, so it must be called after onAttach.
        new LPermissionUtils().requestPermissions(mContext , requestCode, permission, listener );
    }

    /**
     * paddingTop is applied through TransformDipUtil as the image's top margin, and the reload
     * button is bound only when a listener is given; otherwise EmptyReload keeps its earlier
     * value.
     */
    public void setEmptyView(BaseQuickAdapter adapter, int paddingTop, OnEmptyViewClick listener) {
        View view= LayoutInflater.from(mContext).inflate(R.layout.list_empty_view_layout,null);
        llEmptyLayout = view.findViewById(R.id.ll_empty);
        EmptyImage = view.findViewById(R.id.empty_image);
        EmptyTxt = view.findViewById(R.id.empty_hint);
        TransformDipUtil.setMarginsTop(mContext,EmptyImage,paddingTop);
        adapter.setEmptyView(view);
        if(listener!=null){
            EmptyReload = view.findViewById(R.id.reload);
            EmptyReload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.reloadData();
                }
            });
        }
    }

    public interface OnEmptyViewClick{
        void reloadData();
    }

    /**
     * true hides the image, hint and reload button with a transparent background; false shows them
     * on white.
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
        if (llEmptyLayout!=null){
            llEmptyLayout.setBackgroundColor(ContextCompat.getColor(mContext, flag ? R.color.transparent : R.color.white));
        }
    }

    /**
     * img goes straight to setImageResource with no special case for 0, and text must be a valid
     * string resource id.
     */
    public void setEmptyViewStatus(int img, int text) {
        if (EmptyTxt != null) {
            EmptyTxt.setText(text);
        }
        if (EmptyImage != null) {
           EmptyImage.setImageResource(img);
        }
    }

    /**
     * Reapplies the image's top margin after setEmptyView; it is a no-op before attachment or
     * before any empty view is built.
     */
    public void setEmptyViewHeight(int height) {
        if (mContext !=null && EmptyImage != null) {
            TransformDipUtil.setMarginsTop(mContext,EmptyImage,height);
        }
    }

    /**
     * Has an effect only after a setEmptyView call that passed a listener.
     */
    public void setEmptyViewReload(int text) {
        if (EmptyReload != null) {
            EmptyReload.setText(text);
            EmptyReload.setVisibility(View.VISIBLE);
        }
    }

}
