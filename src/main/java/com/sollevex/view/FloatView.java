/*
 * Base for floating overlays added straight to the window manager as system alert windows. The
 * constructor inflates the layout, then calls init, findViews and initViews in that order. A
 * subclass can therefore adjust mParams in an overridden init and look up views in the inflated
 * root. show attaches a touch listener and adds the root view. Dragging feeds a gesture detector
 * whose scroll callback saves the raw touch point under large or small keys, chosen by a stored
 * view status, and moves the window there.
 */
package com.sollevex.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.sollevex.common.util.LogManager;
import com.sollevex.common.util.PreferenceUtil;

/**
 * Title: FloatView
 * Description:该类为可自由移动的悬浮控件
 */
public abstract class FloatView {

    /**
     * Shared with subclasses. init fills it with defaults, which subclasses may change after
     * calling super.init.
     */
    protected android.view.WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
    private Context mContext;
    private PreferenceUtil mPreferenceUtil;
    private WindowManager mWindowManager;

    private View mRootView;

    private boolean isShowing = false;

    private GestureDetector mGestureDetector;

    /**
     * This runs overridable methods during construction. A subclass field with an initialiser is
     * reassigned after this constructor returns, so values set in findViews belong in fields
     * without one.
     */
    public FloatView(Context context, int resourceId) {
        this.mContext = context;
        mPreferenceUtil = new PreferenceUtil(context);
        mGestureDetector = new GestureDetector(mContext, new FloatButtonGestureListener());
        LayoutInflater inflater = LayoutInflater.from(context);
        mRootView = inflater.inflate(resourceId, null);
        init();
        findViews();
        initViews();
    }

    protected void init() {
        mWindowManager = (WindowManager) mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // TYPE_SYSTEM_ALERT draws above other apps and needs the overlay permission.
        // FLAG_NOT_FOCUSABLE leaves key input to the windows underneath.
        mParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        mParams.gravity = Gravity.LEFT | Gravity.TOP;
        mParams.format = PixelFormat.RGBA_8888;
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    protected View findViewById(int id) {
        return mRootView.findViewById(id);
    }

    protected View getRootView() {
        return mRootView;
    }

    protected abstract void findViews();

    protected abstract void initViews();

    public void addListener() {
        addMoveListener(mRootView);
    }

    /**
     * Must alternate with hidden, because adding a root view that is already attached throws.
     */
    public void show() {
        addListener();
        mWindowManager.addView(mRootView, mParams);
        isShowing = true;
    }

    /**
     * removeViewImmediate throws if the view is not attached, so call this only after show.
     */
    public void hidden() {
        mWindowManager.removeViewImmediate(mRootView);
        isShowing = false;
    }

    public boolean isShowing() {
        return isShowing;
    }

    /**
     * x and y are screen coordinates; under a subclass's centre gravity they become offsets from
     * the screen's centre. Fractions are truncated, e.g. 120.7 becomes 120.
     */
    public void setPosition(float x, float y) {
        mParams.x = (int) x;
        mParams.y = (int) y;
        if (mParams.gravity == Gravity.CENTER) {
            mParams.x -= mContext.getResources().getDisplayMetrics().widthPixels / 2;
            mParams.y -= mContext.getResources().getDisplayMetrics().heightPixels / 2;
        }
        LogManager.i("FloatView", "setPositionmParamsX:" + mParams.x + ",ParamsY:" + mParams.y);
        // Failures, such as updating a view that is not attached, are logged and ignored.
        try {
            mWindowManager.updateViewLayout(mRootView, mParams);
        } catch (Exception e) {
            LogManager.printStackTrace(e);
        }
    }

    protected void addMoveListener(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                mGestureDetector.onTouchEvent(event);
                // Returning false leaves the touch unconsumed, so the view's own handling still
                // runs.
                return false;
            }
        });
    }

    public Context getContext() {
        return mContext;
    }

    public PreferenceUtil getPreferenceUtil() {
        return mPreferenceUtil;
    }

    private class FloatButtonGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Positions are saved separately for each view size, and the status defaults to small.
            // Each scroll event saves the raw touch point, so the window's origin follows the
            // finger.
            if (mPreferenceUtil.getString("PKEY_RECORD_VIEW_STATUS", "small").equals("large")) {
                mPreferenceUtil.setPrefrence("PKEY_INT_LARGE_PARAMS_X", (int) e2.getRawX());
                mPreferenceUtil.setPrefrence("PKEY_INT_LARGE_PARAMS_Y", (int) e2.getRawY());
            } else {
                mPreferenceUtil.setPrefrence("PKEY_INT_SMALL_PARAMS_X", (int) e2.getRawX());
                mPreferenceUtil.setPrefrence("PKEY_INT_SMALL_PARAMS_Y", (int) e2.getRawY());
            }
            setPosition(e2.getRawX(), e2.getRawY());
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }
}
