// Stand-in for the media room SDK's video view (the SDK can't be had): a plain View the call
// layouts hold; nothing is rendered into it.
package com.baidu.rtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class RTCVideoView extends View {

    public RTCVideoView(Context context) {
        super(context);
    }

    public RTCVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
