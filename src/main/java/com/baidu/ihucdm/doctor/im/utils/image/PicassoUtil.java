package com.baidu.ihucdm.doctor.im.utils.image;

import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * 图片加载
 */
public class PicassoUtil {

    /**
     * 用 Picasso 把 url 的图片加载到 imageView，加载完成前显示 placeholderRes
     */
    public static void setImg(String url, int placeholderRes, ImageView imageView) {
        // Picasso cancels an earlier request into the same imageView, so a reused view ends up
        // showing the latest url.
        Picasso.with(imageView.getContext()).load(url).placeholder(placeholderRes).into(imageView);
    }
}
