/*
 * Shows a voice-recording indicator: it inflates a layout by resource name, binds its child views
 * through ViewInjector, and redraws the elapsed seconds plus a volume bar of up to five images.
 * Callers store the current seconds and volume with setVoiceMessageData. playAudioAnimation makes
 * the view visible and starts a loop that, every 300 ms, sends those two values as a Message to a
 * Handler, which updates the views. stopAudioAnimation hides the view, zeroes both values and
 * clears the Handler's queue. The view consumes every touch that reaches it.
 */
package com.jaldanix.sdk.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldanix.sdk.annotation.Tag;
import com.jaldanix.sdk.common.ResourceUtils;
import com.jaldanix.sdk.util.ViewInjector;

public class CustomVoiceMessageView extends RelativeLayout {

    @Tag(name = "lib_voice_volume_imageview_1", value = "id")
    private ImageView mImageView1;

    @Tag(name = "lib_voice_volume_imageview_2", value = "id")
    private ImageView mImageView2;

    @Tag(name = "lib_voice_volume_imageview_3", value = "id")
    private ImageView mImageView3;

    @Tag(name = "lib_voice_volume_imageview_4", value = "id")
    private ImageView mImageView4;

    @Tag(name = "lib_voice_volume_imageview_5", value = "id")
    private ImageView mImageView5;

    @Tag(name = "lib_speaking_time_textview", value = "id")
    private TextView mSpeakingTimeLengthTextView;

    @Tag(name = "lib_speaking_imageview", value = "id")
    private ImageView mSpeakingImageView;

    @Tag(name = "lib_speaking_time_too_short_imageview", value = "id")
    private ImageView mSpeakingTimeTooShortImageView;

    @Tag(name = "lib_voice_volume_layout", value = "id")
    private LinearLayout mVoiceVolumeLayout;

    /**
     * The five volume images in order, so that index 0 is lit first and index 4 last.
     */
    private ImageView[] mImageViewArray;

    private Context mContext;

    private int mSpeakingTimeLength;

    private int mVolume;

    public CustomVoiceMessageView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public CustomVoiceMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public CustomVoiceMessageView(Context context, AttributeSet attrs,
                                  int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView();
    }

    /**
     * 设置消息数据
     */
    public void setVoiceMessageData(int speakingTimeLength, int volume) {
        // Only stores the values. Nothing is redrawn until the animation loop sends its next
        // message.
        mSpeakingTimeLength = speakingTimeLength;
        mVolume = volume;
    }

    /**
     * 初始化布局
     */
    private void initView() {
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(ResourceUtils.getResourceId(mContext, "lib_voice_message_layout", "layout"), this, true);
        ViewInjector.injectViews(this, view);

        // Must run after injectViews, because the image fields are filled there. Built any
        // earlier, the array would capture their null values.
        mImageViewArray = new ImageView[]{mImageView1, mImageView2, mImageView3, mImageView4, mImageView5};
    }

    /**
     * 获得语音时长
     */
    public int getSpeakingTimeLength() {
        return mSpeakingTimeLength;
    }

    /**
     * 播放语音动画
     */
    public void playAudioAnimation() {
        this.setVisibility(View.VISIBLE);
        sendMessageToHandler();
        // The first frame is sent at once. The delayed runnable then reposts itself, so frames
        // keep coming every 300 ms until stopAudioAnimation empties the queue.
        mAudioAnimationHandler.postDelayed(mRunnable, 300);
    }

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            sendMessageToHandler();
            mAudioAnimationHandler.postDelayed(mRunnable, 300);
        }
    };

    /**
     * 发消息
     */
    private void sendMessageToHandler() {
        Message message = Message.obtain();
        // The values are copied into the message when it is sent, so each frame shows the values
        // current at that moment.
        message.arg1 = mSpeakingTimeLength;
        message.arg2 = mVolume;
        mAudioAnimationHandler.sendMessage(message);
    }

    /**
     * 停止播放语音动画
     */
    public void stopAudioAnimation() {
        this.setVisibility(View.INVISIBLE);
        mVolume = 0;
        mSpeakingTimeLength = 0;
        mAudioAnimationHandler.removeCallbacks(null);
        // With a null token, this removes every pending runnable and message, including mRunnable
        // and any frames not yet handled. That ends the loop.
        mAudioAnimationHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 操作界面
     */
    private Handler mAudioAnimationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A recording under one second (arg1 0 or negative) shows the prompt and the too-short
            // image, and hides the volume bar. For example, arg1 3 shows "3秒" with the speaking
            // image.
            if (msg.arg1 < 1) {
                mSpeakingTimeLengthTextView.setText("请录制1秒以上");
                mVoiceVolumeLayout.setVisibility(View.INVISIBLE);
                mSpeakingImageView.setVisibility(View.GONE);
                mSpeakingTimeTooShortImageView.setVisibility(View.VISIBLE);
            } else {
                mSpeakingTimeLengthTextView.setText(msg.arg1 + "秒");
                mVoiceVolumeLayout.setVisibility(View.VISIBLE);
                mSpeakingImageView.setVisibility(View.VISIBLE);
                mSpeakingTimeTooShortImageView.setVisibility(View.GONE);
            }

            // Every image is hidden first, then the first arg2 are shown. For example, volume 3
            // lights indexes 0–2; volume 7 lights all five, because the bound check skips the
            // extra indexes; 0 lights none.
            for (int i = 0; i < mImageViewArray.length; i++) {
                mImageViewArray[i].setVisibility(View.INVISIBLE);
            }

            for (int i = 0; i < msg.arg2; i++) {
                if (i < mImageViewArray.length) {
                    mImageViewArray[i].setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Returning true consumes every touch, so nothing under the indicator reacts while it is
     * shown.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
