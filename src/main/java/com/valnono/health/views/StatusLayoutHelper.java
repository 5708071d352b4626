/*
 * Swaps a target view for a loading, empty, error or blank placeholder, and back to the target for
 * content. Each show call stores the new state and refreshes. The refresh first inflates the three
 * placeholder layouts once and re-applies the configured texts, images, spacing and spacer
 * settings. On the first refresh it also builds one full-size FrameLayout holding them, which is
 * added to the target's parent. Then it toggles visibility: for content the target is shown and
 * the frame hidden, otherwise the target is hidden and the frame shows at most one placeholder.
 * Text and image setters take effect on the next show call, while background color and root top
 * margin are read only when the frame is first built.
 */
package com.valnono.health.views;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnono.health.AppInitializer;
import com.valnono.health.R;
import com.valnono.health.utils.DensityUtils;

/**
 * 管理加载中、空数据、请求失败、空白和内容布局之间切换状态的帮助类。
 */
public class StatusLayoutHelper {

    /**
     * State codes read by refreshState; STATE_CONTENT is the only one that shows the target view.
     */
    public final static int STATE_LOADING = 0x01;
    public final static int STATE_EMPTY = 0x02;
    public final static int STATE_ERROR = 0x03;
    public final static int STATE_CONTENT = 0x04;
    public final static int STATE_BLANK = 0X06;

    private ImageView loadingIcon;
    private FrameLayout rootLayout;
    /**
     * Set once the frame has been built, so later refreshes never create or add a second frame.
     */
    private boolean layoutAttached = false;
    /**
     * Starts as loading, but nothing changes on screen until a show method runs.
     */
    private int state = STATE_LOADING;
    /**
     * Replaced by initDefaults in the constructor, so this resource color is never what the frame
     * gets unless setBackgroundColor repeats it.
     */
    private int backgroundColor = AppInitializer.application.getResources().getColor(R.color.white);
    private Context context;
    private ViewGroup loadingView;
    private TextView loadingStatusText;
    private TextView loadingHintText;
    private ViewGroup emptyView;
    private ImageView emptyImage;
    private TextView emptyDescText;
    private Button emptyButton;
    private ViewGroup errorView;
    private ImageView errorImage;
    private TextView errorDescText;
    private Button errorButton;

    private String loadingText;
    private String emptyText;
    private String errorText;
    /**
     * A resource id of 0 hides the matching image instead of setting one.
     */
    private int emptyImageRes = 0;
    private int errorImageRes = 0;
    private String emptyButtonText;
    private String errorButtonText;
    private View anchorView;
    private View loadingTempView;  // 加载中布局的占位符
    private View emptyTempView;    // 空数据布局的占位符
    private View errorTempView;    // 请求失败布局的占位符
    /**
     * Applied to the three spacer views only when spacers are shown and this is above 0.
     */
    private int tempViewHeight = 0; // 自定义占位符高度 单位 PX
    private boolean hideEmptyButton = false;  // 是否隐藏按钮
    private boolean hideErrorButton = false;
    private boolean showTempViews = false;   // 是否显示占位符
    private View.OnClickListener emptyClickListener;
    private View.OnClickListener errorClickListener;
    private View.OnClickListener extraClickListener;
    private View topLayout;
    /**
     * Fired from the touch listener on the empty layout.
     */
    OnRetryListener retryCallback;
    private LayoutInflater inflater;
    private ImageView emptyActionImage;
    private LinearLayout retryContainer;
    private View placeholderView;

    /**
     * Extra line spacing in px added to the empty description text.
     */
    private float lineSpacing = 0.0F;
    private int rootTopMargin = 0; // 根布局的顶部边距

    /**
     * 修改顶部布局的margin
     *
     * @param topMargin 顶部margin值
     */
    public void setTopLayoutMargin(int topMargin) {
        // topLayout is only found when the empty layout is inflated, so this does nothing before
        // the first show call; the view's layout params must be RelativeLayout params or the cast
        // throws.
        if (topLayout != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
            layoutParams.topMargin = topMargin;
            topLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * 设置背景颜色
     *
     * @param color 颜色值
     */
    public void setBackgroundColor(int color) {
        // Read only when the frame is built, so calling this after the first show call does not
        // recolor it.
        this.backgroundColor = color;
    }

    /**
     * 加载中文本
     */
    public void setLoadingText(String str) {
        // Stored only; pushed into the loading text view on the next refresh.
        loadingText = str;
    }

    /**
     * 空数据显示
     */
    public void setEmptyText(String str) {
        emptyText = str;
    }

    /**
     * 请求异常
     */
    public void setErrorText(String str) {
        errorText = str;
    }

    /**
     * Pass 0 to hide the empty image on the next refresh.
     */
    public void setEmptyImageRes(int res) {
        emptyImageRes = res;
    }

    public void setErrorImageRes(int res) {
        errorImageRes = res;
    }

    /**
     * 空数据描述文本的行间距
     */
    public void setLineSpacing(float spacing) {
        lineSpacing = spacing;
    }

    /**
     * 空数据布局中的按钮文本
     */
    public void setEmptyButtonText(String str) {
        emptyButtonText = str;
    }

    public String getEmptyButtonText() {
        return this.emptyButtonText;
    }

    /**
     * 请求异常布局中的按钮文本
     */
    public void setErrorButtonText(String str) {
        errorButtonText = str;
    }

    public String getErrorButtonText() {
        return this.errorButtonText;
    }

    /**
     * 设置是否隐藏空布局中的按钮（按钮目前总是隐藏）
     *
     * @param toHide true：隐藏
     */
    public void setHideEmptyButton(boolean toHide) {
        hideEmptyButton = toHide;
    }

    /**
     * 设置是否隐藏错误布局中的按钮（按钮目前总是隐藏）
     *
     * @param toHide true：隐藏
     */
    public void setHideErrorButton(boolean toHide) {
        hideErrorButton = toHide;
    }

    /**
     * 设置是否启用占位符
     *
     * @param toUse true：启用 false：不启用
     */
    public void setShowTempViews(boolean toUse) {
        showTempViews = toUse;
    }

    /**
     * The height is in px; 0 or less keeps the spacers' own layout height.
     */
    public void setTempViewsVisible(boolean show, int height) {
        showTempViews = show;
        tempViewHeight = height;
    }

    /**
     * 空数据、请求失败区域点击回调
     */
    public void setRetryListener(View.OnClickListener listener) {
        // Kept so an empty image inflated later also gets it; views that already exist are wired
        // at once.
        emptyClickListener = listener;
        if (emptyImage != null) {
            // 空数据图片点击回调
            emptyImage.setOnClickListener(listener);
        }
        if (errorImage != null) {
            // 加载失败图片点击回调
            errorImage.setOnClickListener(listener);
        }
        if (emptyActionImage != null && retryContainer != null) {
            emptyActionImage.setOnClickListener(listener);
            retryContainer.setOnClickListener(listener);
        }

        // The empty description text is wired only while the blank state is current.
        if (this.state == STATE_BLANK) {
            emptyDescText.setOnClickListener(listener);
        }
    }

    /**
     * 请求失败点击回调
     */
    public void setErrorClickListener(View.OnClickListener listener) {
        // Both images receive this listener; whichever of this and setRetryListener runs last owns
        // the image clicks. The stored listener is applied only to the error image at inflation.
        errorClickListener = listener;
        if (errorImage != null) {
            // 加载失败图片点击回调
            errorImage.setOnClickListener(listener);
        }
        if (emptyImage != null) {
            // 空数据图片点击回调
            emptyImage.setOnClickListener(listener);
        }
    }

    /**
     * 显示加载中状态，需在UI线程调用
     */
    public void showLoading() {
        // Every show call re-runs createStateViews, so settings changed since the last call show
        // up here.
        state = STATE_LOADING;
        refreshState();
    }

    /**
     * 显示空状态
     */
    public void showEmpty() {
        state = STATE_EMPTY;
        refreshState();
    }

    /**
     * 显示列表为空白状态
     */
    public void showBlank() {
        state = STATE_BLANK;
        refreshState();
    }

    /**
     * 显示请求失败状态
     */
    public void showError() {
        state = STATE_ERROR;
        refreshState();
    }

    /**
     * 显示内容状态
     */
    public void showContent() {
        state = STATE_CONTENT;
        refreshState();
    }

    /**
     * 显示请求失败状态，参数未使用
     */
    public void showErrorWithCode(int code) {
        showError();
    }


    /**
     * 设置根布局的顶部边距
     *
     * @param margin 边距值（像素）
     */
    public void setRootTopMargin(int margin) {
        // Read only when the frame is built, so it must be set before the first show call.
        rootTopMargin = margin;
    }

    public interface OnRetryListener {
        void onRetry();
    }

    public void setRetryCallback(OnRetryListener retryCallback) {
        this.retryCallback = retryCallback;
    }

    /**
     * targetLayout may be null, in which case views are built but never attached or toggled; when
     * non-null it must already have a ViewGroup parent by the first show call.
     */
    public StatusLayoutHelper(Context context, View targetLayout) {
        this.context = context;
        anchorView = targetLayout;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initDefaults();
    }

    /**
     * Overrides field initializers: background becomes 0, which as an Android color is fully
     * transparent, and both images default to the same drawable.
     */
    private void initDefaults() {
        backgroundColor = 0;
        emptyImageRes = R.drawable.ic_def_empty;
        errorImageRes = R.drawable.ic_def_empty;
        loadingText = context.getString(R.string.def_data_loading);
        emptyText = context.getString(R.string.def_empty_data_text);
        errorText = context.getString(R.string.def_net_error_text);
        emptyButtonText = context.getString(R.string.def_empty_button_retry);
        errorButtonText = context.getString(R.string.def_empty_button_retry);
        // 5 dp converted to px for the current screen density.
        lineSpacing = DensityUtils.dp2px(context, 5.0F);
        hideEmptyButton = false;
        hideErrorButton = false;
        showTempViews = false;
    }

    /**
     * 视图初始化
     */
    private void createStateViews() {

        // Each layout is inflated once with no parent, so the helper keeps the same view objects
        // for its whole life.
        if (loadingView == null) {
            loadingView = (ViewGroup) inflater.inflate(R.layout.def_loading_layout, null);
            loadingStatusText = (TextView) loadingView.findViewById(R.id.tv_status);
            loadingTempView = loadingView.findViewById(R.id.loading_temp_view);
        }

        if (emptyView == null) {
            emptyView = (ViewGroup) inflater.inflate(R.layout.def_empty_layout, null);
            emptyImage = (ImageView) emptyView.findViewById(R.id.iv_empty);
            emptyDescText = (TextView) emptyView.findViewById(R.id.tv_null_desc);
            emptyButton = (Button) emptyView.findViewById(R.id.btn_null);
            emptyTempView = emptyView.findViewById(R.id.empty_temp_view);
            topLayout = emptyView.findViewById(R.id.toplayout);

            // Only a listener set before this first inflation is attached here; later ones are
            // attached by the setters.
            if (emptyClickListener != null)
                emptyImage.setOnClickListener(emptyClickListener);

            // Runs for every touch event of a gesture, down, move and up alike, so onRetry can
            // fire several times per touch; returning false leaves the event for other handlers.
            emptyView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (retryCallback != null)
                        retryCallback.onRetry();
                    return false;
                }
            });
        }
        if (errorView == null) {
            errorView = (ViewGroup) inflater.inflate(R.layout.def_error_layout, null);
            errorImage = (ImageView) errorView.findViewById(R.id.iv_error);
            errorDescText = (TextView) errorView.findViewById(R.id.tv_error_desc);
            errorButton = (Button) errorView.findViewById(R.id.btn_error);
            errorTempView = errorView.findViewById(R.id.error_temp_view);

            if (errorClickListener != null)
                errorImage.setOnClickListener(errorClickListener);
        }

        // Texts and images are re-applied on each refresh, which is what makes the setters take
        // effect without rebuilding views.
        loadingStatusText.setText(loadingText);

        // 空数据
        if (emptyImageRes == 0) {
            emptyImage.setVisibility(View.GONE);
        } else {
            emptyImage.setVisibility(View.VISIBLE);
            emptyImage.setImageResource(emptyImageRes);
        }
        emptyDescText.setText(emptyText);
        // Adds lineSpacing px per line with a multiplier of 1, keeping the font's normal line
        // height.
        emptyDescText.setLineSpacing(lineSpacing, 1);
        emptyButton.setText(emptyButtonText);

        // 请求失败
        if (errorImageRes == 0) {
            errorImage.setVisibility(View.GONE);
        } else {
            errorImage.setVisibility(View.VISIBLE);
            errorImage.setImageResource(errorImageRes);
        }
        errorDescText.setText(errorText);
        errorButton.setText(errorButtonText);

        // 空数据、请求失败对应布局中的按钮总是隐藏
        if (hideEmptyButton) {
            emptyButton.setVisibility(View.GONE);
        } else {
            emptyButton.setVisibility(View.GONE);
        }
        if (hideErrorButton) {
            errorButton.setVisibility(View.GONE);
        } else {
            errorButton.setVisibility(View.GONE);
        }
        if (showTempViews) {
            // 显示占位符
            loadingTempView.setVisibility(View.VISIBLE);
            emptyTempView.setVisibility(View.VISIBLE);
            errorTempView.setVisibility(View.VISIBLE);
            if (tempViewHeight > 0) {
                // Height is written into the existing layout params in place, for all three
                // spacers at once.
                loadingTempView.getLayoutParams().height = tempViewHeight;
                emptyTempView.getLayoutParams().height = tempViewHeight;
                errorTempView.getLayoutParams().height = tempViewHeight;
            }
        } else {
            // 不显示占位符
            loadingTempView.setVisibility(View.GONE);
            emptyTempView.setVisibility(View.GONE);
            errorTempView.setVisibility(View.GONE);
        }

        // The frame is built and attached once; children go in loading, empty, error order, so
        // later ones draw on top, though refreshState keeps at most one visible.
        if (!layoutAttached) {
            rootLayout = new FrameLayout(context);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.topMargin = rootTopMargin;
            params.gravity = Gravity.CENTER;
            rootLayout.setBackgroundColor(backgroundColor);
            rootLayout.setLayoutParams(params);
            if (loadingView != null)
                rootLayout.addView(loadingView);
            if (emptyView != null)
                rootLayout.addView(emptyView);
            if (errorView != null)
                rootLayout.addView(errorView);
            layoutAttached = true;
            // The frame is added as the last child of the target's parent, so it draws above its
            // siblings; a target with no parent would fail here.
            if (anchorView != null) {
                // 将rootLayout添加到内容区域的父布局
                ((ViewGroup) anchorView.getParent()).addView(rootLayout);
            }
        }
    }

    /**
     * 刷新状态
     */
    private void refreshState() {
        // Views are ensured first so every branch below finds its placeholders, even on the first
        // call.
        createStateViews();
        // Without a target there is nothing to swap, so visibility is left as inflated.
        if (anchorView == null) {
            return;
        }
        switch (state) {
            case STATE_LOADING:
                if (rootLayout != null)
                    rootLayout.setVisibility(View.VISIBLE);

                if (loadingView != null)
                    loadingView.setVisibility(View.VISIBLE);
                if (emptyView != null)
                    emptyView.setVisibility(View.GONE);
                if (errorView != null)
                    errorView.setVisibility(View.GONE);

                anchorView.setVisibility(View.GONE);
                break;
            case STATE_EMPTY:
                if (rootLayout != null)
                    rootLayout.setVisibility(View.VISIBLE);

                if (loadingView != null)
                    loadingView.setVisibility(View.GONE);
                if (emptyView != null)
                    emptyView.setVisibility(View.VISIBLE);
                if (errorView != null)
                    errorView.setVisibility(View.GONE);

                anchorView.setVisibility(View.GONE);
                break;
            case STATE_ERROR:
                if (rootLayout != null)
                    rootLayout.setVisibility(View.VISIBLE);

                if (loadingView != null)
                    loadingView.setVisibility(View.GONE);
                if (emptyView != null)
                    emptyView.setVisibility(View.GONE);
                if (errorView != null)
                    errorView.setVisibility(View.VISIBLE);
                anchorView.setVisibility(View.GONE);
                break;

            // Blank shows the frame with all three placeholders hidden, so only the frame
            // background covers the target's area.
            case STATE_BLANK:
                if (rootLayout != null)
                    rootLayout.setVisibility(View.VISIBLE);

                if (loadingView != null)
                    loadingView.setVisibility(View.GONE);
                if (emptyView != null)
                    emptyView.setVisibility(View.GONE);
                if (errorView != null)
                    errorView.setVisibility(View.GONE);
                anchorView.setVisibility(View.GONE);
                break;
            case STATE_CONTENT:

                // The frame is hidden rather than removed, so the next show call reuses it without
                // re-attaching.
                if (rootLayout != null)
                    rootLayout.setVisibility(View.GONE);
                anchorView.setVisibility(View.VISIBLE);
                break;
        }
    }
}
