/*
 * Shows a slider captcha: a background image, a puzzle piece that slides over it, and a SeekBar
 * whose progress is counted in source-image pixels. The host calls setUp with both bitmaps to arm
 * the bar and receives the released progress through OnDragListener. It then calls ok or fail to
 * restyle the bar and show a result banner, and reset or clear to start over. The bar disables
 * itself on release, so another drag is only possible after the next setUp. moveBlock turns
 * progress into an on-screen offset from the displayed cover width, and onSizeChanged applies it
 * again after layout.
 */
package cn.com.torromex.verification.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.com.torromex.verification.R;

/**
 * 滑块拼图视图：背景图 + 拼图块 + 拖动条。
 * 拖动条的进度以原图像素为单位（0 ~ 原图宽 - 拼图块宽），进度值就是提交给服务端的 x。
 */
public class DragImageView extends LinearLayout {

    /**
     * 松手回调，x 为拼图块在原图中的横坐标
     */
    public interface OnDragListener {
        void onDragRelease(int x);
    }

    private final ImageView mIvCover;
    private final ImageView mIvBlock;
    private final View mVFlash;
    private final SeekBar mSeekBar;
    private final TextView mTvTips;
    private final TextView mTvTips2;

    private OnDragListener mListener;
    /**
     * Pixel width of the current cover bitmap. It is zero until setUp, and moveBlock treats zero
     * as a 1:1 scale.
     */
    private int mCoverWidth;

    public DragImageView(Context context) {
        this(context, null);
    }

    public DragImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.scca_drag_view, this, true);
        mIvCover = findViewById(R.id.drag_iv_cover);
        mIvBlock = findViewById(R.id.drag_iv_block);
        mVFlash = findViewById(R.id.drag_v_flash);
        mSeekBar = findViewById(R.id.drag_sb);
        mTvTips = findViewById(R.id.drag_tv_tips);
        mTvTips2 = findViewById(R.id.drag_tv_tips2);
        // Stays disabled until setUp supplies a puzzle, so no drag can be reported against an
        // empty view.
        mSeekBar.setEnabled(false);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Also fires for programmatic setProgress, so reset and setProgressStyle
                // reposition the piece and the hint too. The hint shows only at position 0.
                moveBlock(progress);
                mTvTips.setVisibility(progress == 0 ? VISIBLE : INVISIBLE);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mTvTips2.setVisibility(GONE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // 松手后锁定，等待校验结果
                mSeekBar.setEnabled(false);
                if (mListener != null) {
                    // The progress is already in source-image pixels, because setUp set the max
                    // from the two bitmap widths.
                    mListener.onDragRelease(seekBar.getProgress());
                }
            }
        });
        setProgressStyle(R.drawable.scca_drag_seek_progress, R.drawable.scca_drag_btn_n);
    }

    public void setOnDragListener(OnDragListener listener) {
        this.mListener = listener;
    }

    /**
     * 显示新的拼图，滑块回到起点并可拖动
     */
    public void setUp(Bitmap cover, Bitmap block) {
        mCoverWidth = cover.getWidth();
        mIvCover.setImageBitmap(cover);
        mIvBlock.setImageBitmap(block);
        mIvBlock.setVisibility(VISIBLE);
        // The range is cover width minus piece width, so the piece stops at the right edge: 310
        // and 50 give 0..260. The floor of 1 keeps the max positive when the piece is as wide as
        // the cover or wider.
        mSeekBar.setMax(Math.max(1, cover.getWidth() - block.getWidth()));
        // reset runs before the bar is enabled, so the new puzzle starts at zero with the default
        // style and no leftover result banner.
        reset();
        mSeekBar.setEnabled(true);
    }

    /**
     * 滑块回到起点，拖动条恢复默认样式（不可拖动，直到 setUp）
     */
    public void reset() {
        setProgressStyle(R.drawable.scca_drag_seek_progress, R.drawable.scca_drag_btn_n);
        mSeekBar.setProgress(0);
        moveBlock(0);
        mTvTips.setVisibility(VISIBLE);
        mTvTips2.setVisibility(GONE);
        mVFlash.setVisibility(GONE);
    }

    /**
     * 加载中/出错时清空拼图
     */
    public void clear(String tips) {
        reset();
        // reset leaves the enabled state alone, so the bar is disabled here explicitly until the
        // next setUp.
        mSeekBar.setEnabled(false);
        mIvCover.setImageResource(R.drawable.scca_bg_default);
        mIvBlock.setImageDrawable(null);
        mIvBlock.setVisibility(INVISIBLE);
        mTvTips.setText(tips);
    }

    public void setTips(String tips) {
        mTvTips.setText(tips);
    }

    /**
     * 校验通过
     */
    public void ok(String msg) {
        setProgressStyle(R.drawable.scca_drag_seek_progress_success, R.drawable.scca_drag_btn_success);
        mVFlash.setVisibility(VISIBLE);
        showResult(msg, Color.parseColor("#CC17CB8E"));
    }

    /**
     * 校验失败
     */
    public void fail(String msg) {
        setProgressStyle(R.drawable.scca_drag_seek_progress_fail, R.drawable.scca_drag_btn_error);
        showResult(msg, Color.parseColor("#CCE53935"));
    }

    public SeekBar getSeekBar() {
        return mSeekBar;
    }

    /**
     * Shared by ok and fail. The banner stays visible until reset hides it.
     */
    private void showResult(String msg, int color) {
        mTvTips2.setBackgroundColor(color);
        mTvTips2.setText(msg);
        mTvTips2.setVisibility(VISIBLE);
    }

    private void setProgressStyle(int progressRes, int thumbRes) {
        // The current position is kept and restored after the drawables are swapped. Setting the
        // same value again is not a change, so the bar goes through 0 to make the clip and the
        // listener update.
        int progress = mSeekBar.getProgress();
        mSeekBar.setProgressDrawable(new ClipDrawable(getContext().getDrawable(progressRes), Gravity.START, ClipDrawable.HORIZONTAL));
        mSeekBar.setThumb(getContext().getDrawable(thumbRes));
        // 更换 drawable 后刷新进度显示
        mSeekBar.setProgress(0);
        mSeekBar.setProgress(progress);
    }

    /**
     * 按显示宽度与原图宽度的比例移动拼图块
     */
    private void moveBlock(int progress) {
        // Example: a 300-pixel cover shown 600 pixels wide gives scale 2, so progress 100 moves
        // the piece 200 pixels. Before layout or setUp, one of the widths is 0 and the scale falls
        // back to 1.
        int width = mIvCover.getWidth();
        float scale = mCoverWidth <= 0 || width <= 0 ? 1f : (float) width / mCoverWidth;
        mIvBlock.setTranslationX(progress * scale);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posted so the move runs after this layout pass, when the cover image reports its new
        // width.
        post(() -> moveBlock(mSeekBar.getProgress()));
    }
}
